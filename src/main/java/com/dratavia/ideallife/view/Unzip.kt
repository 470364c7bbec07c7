/*
 * Unpacks an archive by passing the request's "params" through the view's fixJsonObjectParams and
 * then to ZipUtil.unzip. The result or error is reported back to the web view under the caller's
 * sessionId, and both outcomes are logged. Progress is handled only by the Callback default, so no
 * progress reaches the page from this handler.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.LogUtil
import com.sollenia.sdk.util.ZipUtil

/**
 * @param body 请求数据 参数位于 params
 */

internal class Unzip(private val view: BaseWebView,
                     private val body: JsonObject,
                     private val sessionId: Int) : () -> Unit {
    override fun invoke() {
        // ZipUtil receives the output of fixJsonObjectParams rather than the raw "params" element.
        val params = view.fixJsonObjectParams(body["params"])
        ZipUtil.unzip(params, CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.i(BaseWebView.TAG, "unzip success " + result?.toString())
                view.sendResolveResult(sessionId, result)
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "unzip fail code: $code message: $message")
                view.sendRejectResult(sessionId, code, message)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }
        }))
    }
}
