// Stand-in for utilcode's DeviceUtils: the Settings.Secure ANDROID_ID ("" when there is none).
package com.blankj.utilcode.util

import android.provider.Settings

object DeviceUtils {
    fun getAndroidID(): String = Settings.Secure.getString(Utils.getApp().contentResolver, Settings.Secure.ANDROID_ID) ?: ""
}
