package com.dratavia.ideallife.helper

import android.app.Activity
import android.content.Intent
import com.dratavia.ideallife.view.BaseWebView
import com.sollenia.sdk.manager.WebViewManager
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory

object WechatHelper {
    private const val APP_ID = "YOUR_WX_APP_ID"

    /** Lets the WeChat SDK read the intent and call the activity's onReq/onResp. */
    fun handle(activity: Activity, intent: Intent) {
        WXAPIFactory.createWXAPI(activity, APP_ID).handleIntent(intent, activity as IWXAPIEventHandler)
    }

    /** A pay response answers the page's pending callWeiXinPay with its errCode. */
    fun onResp(resp: BaseResp?) {
        if (resp?.type == ConstantsAPI.COMMAND_PAY_BY_WX) {
            (WebViewManager.main as? BaseWebView)?.asyncCallback?.remove("callWeiXinPay")?.onCallBack("${resp.errCode}")
        }
    }
}
