/*
 * Decodes a QR code from an image: params is read as a URL string and given to QRCode.image,
 * which, unlike the other actions, needs no activity.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.qrcode.QRCode
import com.sollenia.sdk.util.GsonUtil

/**
 * 二维码图片识别
 */
internal class JssdkImageAction(val baseWebView: BaseWebView, val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        val url = GsonUtil.getString(body["params"])
        QRCode.image(url, CallbackManager.build(JssdkImageCallback(this)))
    }
}
