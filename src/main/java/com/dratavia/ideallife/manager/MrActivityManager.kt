/*
 * Once initialize registers it, tracks created but not yet destroyed activities in creation order;
 * isSafeGuard checks the newest one's class name for "safeguard", ignoring case.
 */
package com.dratavia.ideallife.manager

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** Keeps the stack of live activities; tells whether a safeguard page is on top. */
object MrActivityManager : Application.ActivityLifecycleCallbacks {
    private val stack = ArrayList<Activity>()

    /**
     * Activities created before this call are never tracked.
     */
    fun initialize(app: Application) = app.registerActivityLifecycleCallbacks(this)

    /**
     * An empty stack gives false; e.g. a class named SafeGuardActivity gives true.
     */
    fun isSafeGuard() = stack.lastOrNull()?.javaClass?.name?.contains("safeguard", true) == true

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        stack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        stack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
