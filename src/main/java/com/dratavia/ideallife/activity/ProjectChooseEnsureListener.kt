/*
 * Handles the dialog's confirm button by routing to the block chooser, passing the current area
 * name, the subscriber's area id and a type of 1.
 */
package com.dratavia.ideallife.activity

import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.view.GTDialog
import com.dratavia.platform.router.NavRouter

internal class ProjectChooseEnsureListener(private val subscriber: ProjectChooseSubscriber) : GTDialog.OnEnsureListener {
    override fun onEnsure() {
        NavRouter.getInstance().withString("roomFullName", AppConfig.getCurrentAreaName())
                .withString("areaId", subscriber.areaId)
                .withInt("type", 1)
                .toUri(subscriber.activity, "/common/choose/block")
    }
}
