/*
 * Receives the outcome of a download run through CallbackManager, where only a failure produces
 * output: an info log under BaseWebView's tag giving the code and message.
 */
package com.dratavia.ideallife.activity

import com.dratavia.ideallife.view.BaseWebView
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.LogUtil

class AdvDownloadCallback : CallbackManager.Callback {
    override fun onSuccess(result: Any?) {

    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "http.download fail code: $code message: $message")
    }

    override fun onProgress(progress: Int, code: String, message: String) {

    }
}
