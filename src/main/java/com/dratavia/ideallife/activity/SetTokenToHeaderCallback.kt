/*
 * Installs a non-empty token as the access-token network header and requests the user's projects,
 * or marks the activity and AppConfig as logged out. The later login check then runs the logged-in
 * setup on the activity or switches back to the first tab.
 */
package com.dratavia.ideallife.activity

import com.google.gson.JsonElement
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil

class SetTokenToHeaderCallback(internal val activity: MainNativeActivity, internal val needRefresh: Boolean) : CallbackManager.Callback {
    override fun onSuccess(result: Any?) {
        val tokenResult = GsonUtil.getString(result as JsonElement?, "")
        if (!tokenResult.isNullOrEmpty()) {
            GTNetworkManager.getInstance().addHeader("access-token", tokenResult)
            // UserProjectCallback receives this callback, giving it the activity and needRefresh.
            CommonBusinessUtils.getUserProject(UserProjectCallback(this))
        } else {
            activity.setLogin(false)
            AppConfig.setLogin(false)
        }
        // This reads the login state after the branch above may have cleared it, so an empty token
        // leads to switchTabBack(0).
        if (activity.isLogin()) {
            // Points, SIP and receiver setup run only when logged in, in this order.
            activity.addUserPoints()
            activity.dealWithSip()
            activity.dealWithReceiver()
        } else {
            activity.switchTabBack(0)
        }
    }

    /**
     * Failures and progress go to the interface's default handling with nothing added here.
     */
    override fun onFailed(code: String, message: String) {
        super.onFailed(code, message)
    }

    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }
}
