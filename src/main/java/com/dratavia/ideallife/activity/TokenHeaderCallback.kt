/*
 * Handles the JSON describing the chosen town. It stores the town id, area name and area id in
 * AppConfig and in the Shop-townId and Shop-areaId network headers, then sets up the session by
 * login state. Logged-in users get SIP handling, message receiving and points, and visitors are
 * sent back to the first tab.
 */
package com.dratavia.ideallife.activity

import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.config.AppConfig
import com.sollenia.sdk.manager.CallbackManager

class TokenHeaderCallback(private val activity: MainNativeActivity, private val needRefresh: Boolean) : CallbackManager.Callback {
    override fun onSuccess(result: Any?) {
        val params = GsonUtils.fromJson2<JsonObject>(result.toString(), JsonObject::class.java)
        GTNetworkManager.getInstance().addHeader("Shop-townId", params.get("id").toString())
        AppConfig.setCurrentTownId(params.get("id").toString())
        AppConfig.setCurrentAreaName(params.get("areaName").asString)
        activity.setLastTownId(AppConfig.getCurrentTownId())
        AppConfig.setCurrentAreaId(params.get("areaId").asString)
        // A null area id sends an empty Shop-areaId header.
        GTNetworkManager.getInstance().addHeader("Shop-areaId", AppConfig.getCurrentAreaId() ?: "")
        //根据账号类型判断是否是登录的用户
        activity.setLogin("VISITOR" != activity.mUser?.accountType)
        // AppConfig copies the flag just set on the activity. A null mUser counts as logged in,
        // because null is not equal to "VISITOR".
        AppConfig.setLogin(activity.isLogin())
        activity.showProjectChooseDialog(AppConfig.getCurrentAreaId())
        //已登录 则处理sip登录
        if (activity.isLogin()) {
            activity.dealWithSip()
            //开始监听消息
            activity.dealWithReceiver()
            //添加积分
            activity.addUserPoints()
        } else {
            activity.switchTabBack(0)
        }
        // loadCache runs last, after the town, headers and login state are all updated.
        if (needRefresh) {
            activity.loadCache()
        }
    }
}
