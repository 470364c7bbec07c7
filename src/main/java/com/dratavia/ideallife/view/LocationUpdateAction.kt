/*
 * Pushes each location fix to the page as an event.location.update request, tagged with the view's
 * group name and carrying the location as JSON, with no session id involved.
 */
package com.dratavia.ideallife.view

import android.location.Location
import com.github.salomonbrys.kotson.jsonObject
import com.dratavia.ideallife.helper.LocationHelper

/**
 * 更新定位信息
 */
internal class LocationUpdateAction(private val baseWebView: BaseWebView) : (Location) -> Unit {
    override fun invoke(location: Location) {
        val from = jsonObject("group" to baseWebView.mGroup.name)
        baseWebView.requestExec("event.location.update", from, LocationHelper.toJsonObject(location))
    }
}
