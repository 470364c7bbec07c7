/*
 * Returns the image decode outcome to the page under the action's sessionId, resolving on success
 * and rejecting with code and message on failure.
 */
package com.dratavia.ideallife.view

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.LogUtil

/**
 * 二维码图片识别 - 回调
 */
class JssdkImageCallback internal constructor(private val action: JssdkImageAction) : CallbackManager.Callback {
    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }

    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "qrcode.image success ${Gson().toJson(result)}")
        // Round-trips the result through Gson into a JsonObject so the page gets a JSON object;
        // this relies on the result serializing as one.
        action.baseWebView.sendResolveResult(action.sessionId, Gson().fromJson(Gson().toJson(result), JsonObject::class.java))
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "qrcode.image fail code: $code message: $message")
        action.baseWebView.sendRejectResult(action.sessionId, code, message)
    }
}
