// Stand-in for utilcode (com.blankj.utilcode.util.Utils, support-era form): the Application, found as utilcode finds it, and its foreground/background state.
package com.blankj.utilcode.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

class Utils {
    interface OnAppStatusChangedListener {
        fun onForeground()
        fun onBackground()
    }

    companion object : Application.ActivityLifecycleCallbacks {
        private var watched: Application? = null
        private var started = 0
        internal val listeners = LinkedHashMap<Any, OnAppStatusChangedListener>()
        @JvmStatic
        fun getApp(): Application = (Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Application).also {
            if (it !== watched) {
                watched = it
                started = 0
                it.registerActivityLifecycleCallbacks(this)
            }
        }

        override fun onActivityStarted(a: Activity) {
            if (started++ == 0) listeners.values.toList().forEach { it.onForeground() }
        }

        override fun onActivityStopped(a: Activity) {
            // A stop for a configuration change counts here too, so rotating the only visible
            // activity reports background then foreground; utilcode skips such stops.
            if (--started == 0) listeners.values.toList().forEach { it.onBackground() }
        }

        override fun onActivityCreated(a: Activity, b: Bundle?) {}
        override fun onActivityResumed(a: Activity) {}
        override fun onActivityPaused(a: Activity) {}
        override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
        override fun onActivityDestroyed(a: Activity) {}
    }
}
