/*
 * Reacts to a phone shake by asking the server whether the current town allows a shake alarm, and
 * opens the alarm page if it does. A shake is ignored when the activity reports no login or when
 * MrActivityManager.isSafeGuard() is true. The request goes through the activity's startRequest
 * with a CommSubscriber, so the reply arrives in onResponse.
 */
package com.dratavia.ideallife.activity

import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.ShakeOptionEntity
import com.dratavia.module_common_business.utils.ShakeUtils
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter

internal class ShakeListener(private val activity: MainNativeActivity) : ShakeUtils.OnShakeListener {
    override fun onShake() {
        if (!activity.isLogin()){
            return
        }
        if (MrActivityManager.isSafeGuard()){
            return
        }
        // A null town id skips the request entirely. Otherwise the id is sent in the body together
        // with applyPublishType "EXIST".
        AppConfig.getCurrentTownId()?.let {
            val apiService = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
            val params = RequestParamsBuilder()
                    .putString("applyPublishType", "EXIST")
                    .putString("townId", it)
                    .buildRequestBody()
            val flowable = apiService.judgeShake(params)
            activity.startRequest(flowable, object : CommSubscriber<BaseResponse<ShakeOptionEntity>>(activity, "") {
                override fun onResponse(response: BaseResponse<ShakeOptionEntity>) {
                    // When status is true, the reply's code and appId are passed to the
                    // "/safeguard/alarm" route. A false status does nothing.
                    response.data.apply {
                        if (status) {
                            NavRouter.getInstance().withString("code", code)
                                    .withString("appId", appId)
                                    .toUri(activity, "/safeguard/alarm")
                        }
                    }
                }
            })
        }
    }
}
