/*
 * Sends the outcome of an AI recognition back to the page under the action's sessionId: success
 * resolves with the result as received, failure rejects with the code and message. Both paths are
 * logged, and progress only uses the default handling.
 */
package com.dratavia.ideallife.view

import com.google.gson.Gson
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.LogUtil

/**
 * AI识别 - 回调
 */
class JssdkAiCallback internal constructor(private val action: JssdkAiAction) : CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "ai.qrcode success ${Gson().toJson(result)}")
        action.baseWebView.sendResolveResult(action.sessionId, result)
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "ai.qrcode fail code: $code message: $message")
        action.baseWebView.sendRejectResult(action.sessionId, code, message)
    }
}
