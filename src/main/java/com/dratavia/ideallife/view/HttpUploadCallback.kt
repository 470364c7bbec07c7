/*
 * Relays the outcome of an HttpUpload back to the web view that issued it. Success resolves and
 * failure rejects the owner's sessionId, and both are logged. Progress falls through to the
 * Callback interface's default, so nothing is sent to the page from here.
 */
package com.dratavia.ideallife.view

import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.LogUtil

/**
 * @param owner 发起上传的请求
 */

class HttpUploadCallback(private val owner: HttpUpload) : CallbackManager.Callback {

    /**
     * Reads view and sessionId from the owner on each call, so they must already be set by the
     * time the upload reports back.
     */
    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "http.upload success " + result?.toString())
        owner.view.sendResolveResult(owner.sessionId, result)
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "http.upload fail code: $code message: $message")
        owner.view.sendRejectResult(owner.sessionId, code, message)
    }

    override fun onProgress(progress: Int, code: String, message: String) {
        super.onProgress(progress, code, message)
    }
}
