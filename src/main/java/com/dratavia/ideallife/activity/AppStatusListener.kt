/*
 * Ties location tracking to app visibility, registering LocationHelper when the app comes to the
 * foreground and unregistering it on going to the background.
 */
package com.dratavia.ideallife.activity

import com.blankj.utilcode.util.Utils
import com.dratavia.ideallife.helper.LocationHelper

class AppStatusListener : Utils.OnAppStatusChangedListener {
    override fun onForeground() {
        LocationHelper.register()
    }

    override fun onBackground() {
        LocationHelper.unregister()
    }
}
