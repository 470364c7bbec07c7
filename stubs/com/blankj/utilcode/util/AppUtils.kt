// Stand-in for utilcode's AppUtils: app status listeners kept per owner object.
package com.blankj.utilcode.util

object AppUtils {
    fun registerAppStatusChangedListener(obj: Any, l: Utils.OnAppStatusChangedListener) {
        Utils.getApp()
        Utils.listeners[obj] = l
    }

    fun unregisterAppStatusChangedListener(obj: Any) {
        Utils.listeners.remove(obj)
    }
}
