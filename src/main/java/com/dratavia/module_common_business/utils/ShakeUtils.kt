/*
 * Turns accelerometer readings into shake callbacks while registered; the owner calls onResume and
 * onPause to start and stop listening. Each reading's squared magnitude is compared with 19 × 19 =
 * 361, which avoids a square root. A shake also needs 1000 ms to have passed since the last one.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.SystemClock

/** Hears the accelerometer between onResume and onPause; an acceleration over about 2 g is a shake (one a second at most). */
class ShakeUtils(context: Context) : SensorEventListener {
    interface OnShakeListener { fun onShake() }

    private val manager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var listener: OnShakeListener? = null
    /**
     * Starts at -1000 so the first shake passes: elapsedRealtime is not negative, so now - last is
     * at least 1000.
     */
    private var last = -1000L

    fun setOnShakeListener(l: OnShakeListener) { listener = l }

    fun onResume() {
        manager.registerListener(this, manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI)
    }

    fun onPause() = manager.unregisterListener(this)

    override fun onSensorChanged(event: SensorEvent) {
        val (x, y, z) = event.values
        val now = SystemClock.elapsedRealtime()
        if (x * x + y * y + z * z > 19f * 19f && now - last >= 1000) {
            last = now
            listener?.onShake()
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}
}
