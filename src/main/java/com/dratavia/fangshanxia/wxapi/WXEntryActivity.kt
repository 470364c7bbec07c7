/*
 * Receives WeChat SDK callbacks: onCreate passes itself and the launching intent to
 * WechatHelper.handle, responses are logged and forwarded to WechatHelper.onResp, requests are
 * only logged, and the activity finishes after either callback.
 */
package com.dratavia.fangshanxia.wxapi

import android.os.Bundle
import com.dratavia.fangshanxia.R
import com.dratavia.ideallife.helper.WechatHelper
import com.sollenia.sdk.activity.BaseActivity
import com.sollenia.sdk.util.LogUtil
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

/**
 * 微信回调页
 */
class WXEntryActivity : BaseActivity(),
    IWXAPIEventHandler {
    companion object {
        val TAG = WXEntryActivity::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // AppTheme is applied before super.onCreate and Translucent right after, so the base
        // activity is created under AppTheme.
        setTheme(R.style.AppTheme)
        super.onCreate(savedInstanceState)
        setTheme(R.style.Translucent)
        WechatHelper.handle(this, intent)
    }

    override fun onReq(req: BaseReq?) {
        LogUtil.i(TAG, "onReq ${req?.type}")
        finish()
    }

    override fun onResp(resp: BaseResp?) {
        LogUtil.i(TAG, "onResp ${resp?.type} ${resp?.errCode} ${resp?.errStr}")
        WechatHelper.onResp(resp)
        finish()
    }

}
