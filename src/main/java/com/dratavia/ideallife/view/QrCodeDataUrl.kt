/*
 * Creates a QR code data URL from the request's "params", which are turned into a string and
 * passed to QRCode.dataUrl. On success the result is serialized with Gson and resolved to the view
 * as JSON text. Failure is logged and rejected under the same sessionId. Progress is left to the
 * Callback default.
 */
package com.dratavia.ideallife.view

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.qrcode.QRCode
import com.sollenia.sdk.util.GsonUtil
import com.sollenia.sdk.util.LogUtil

/**
 * 创建二维码
 */
class QrCodeDataUrl(private val view: BaseWebView,
                    private val body: JsonObject,
                    private val sessionId: Int) : () -> Unit {

    override fun invoke() {
        val params = GsonUtil.getString(body.get("params"))
        QRCode.dataUrl(params, CallbackManager.build(object : CallbackManager.Callback {

            override fun onProgress(progress: Int, code: String, message: String) {
                super.onProgress(progress, code, message)
            }

            override fun onSuccess(result: Any?) {
                LogUtil.i(BaseWebView.TAG, "qrcode.base64 success " + Gson().toJson(result))
                // Unlike the other handlers, this one resolves with the JSON text of the result
                // rather than the object itself. A null result becomes the string "null".
                view.sendResolveResult(sessionId, Gson().toJson(result))
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "qrcode.base64 fail code: $code message: $message")
                view.sendRejectResult(sessionId, code, message)
            }
        }))
    }
}
