// Stand-in for utilcode's VibrateUtils: vibrates for the given milliseconds.
package com.blankj.utilcode.util

import android.content.Context
import android.os.Vibrator

object VibrateUtils {
    fun vibrate(ms: Long) = (Utils.getApp().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator).vibrate(ms)
}
