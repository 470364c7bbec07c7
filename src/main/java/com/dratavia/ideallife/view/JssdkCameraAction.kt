/*
 * Opens the QR code camera scan for a page request; mActivity must be non-null, and the sessionId
 * travels to JssdkCameraCallback.
 */
package com.dratavia.ideallife.view

import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.qrcode.QRCode

/**
 * 扫一扫
 */
internal class JssdkCameraAction(val baseWebView: BaseWebView, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        QRCode.camera(baseWebView.mActivity!!, CallbackManager.build(JssdkCameraCallback(this)))
    }
}
