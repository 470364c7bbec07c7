package com.dratavia.ideallife.ai

import android.content.Context
import android.net.wifi.WifiManager

object XunFeiUtils {
    /** The Wi-Fi MAC address, the assistant's device serial; "" when there is none. */
    fun getWifiMac(ctx: Context): String =
            (ctx.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).connectionInfo?.macAddress ?: ""
}
