/*
 * One LocationListener for the app's GPS: register seeds the last fix from the provider's cached
 * one and asks for updates no more often than every 5 s and only after a 10 m move. Each fix is
 * stored and handed, in adding order, to every listener; getLastLocationJsonObject gives the last
 * as longitude/latitude JSON, or null before any fix.
 */
package com.dratavia.ideallife.helper

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import com.dratavia.ideallife.GtFutureLife
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject

/** GPS fixes for the app: keeps the last one and hands each to the listeners. */
@SuppressLint("MissingPermission")
object LocationHelper : LocationListener {
    private val listeners = ArrayList<(Location) -> Unit>()
    private var last: Location? = null
    private val manager get() = GtFutureLife.default.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    fun register() {
        // Without location permission the SecurityException is swallowed and no updates arrive.
        try {
            // A null cached fix keeps whatever fix was already stored.
            last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER) ?: last
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 5000L, 10f, this)
        } catch (e: SecurityException) {
        }
    }

    fun unregister() = manager.removeUpdates(this)

    fun addListener(listener: (Location) -> Unit) {
        listeners.add(listener)
    }

    fun removeListener(listener: (Location) -> Unit) {
        listeners.remove(listener)
    }

    fun getLastLocationJsonObject(): JsonObject? = last?.let(::toJsonObject)

    fun toJsonObject(l: Location) = jsonObject("longitude" to l.longitude, "latitude" to l.latitude)

    override fun onLocationChanged(location: Location) {
        last = location
        listeners.forEach { it(location) }
    }
}
