/*
 * Receives results from Tencent SDK UI calls and only logs them under BaseWebView.TAG: completion
 * with its response, cancellation, and errors. Nothing is passed on to the page.
 */
package com.dratavia.ideallife.view

import com.sollenia.sdk.util.LogUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * 腾讯SDK - 回调
 */
class TencentListener : IUiListener {

    override fun onComplete(response: Any?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onComplete $response")
    }

    override fun onCancel() {
        LogUtil.i(BaseWebView.TAG, "TencentListener onCancel")
    }

    override fun onError(error: UiError?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onError $error")
    }

}
