/*
 * Handles a camera request in the same shape as the album handler, but calls AlbumHelper.camera.
 * Its params are read from the body as a JsonObject, and its outcome goes back to the view by
 * sessionId. Success resolves, failure rejects and progress is relayed through sendProgress. Each
 * event is also logged under the view's TAG.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.sdk.helper.AlbumHelper
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil
import com.sollenia.sdk.util.LogUtil

/**
 * 打开系统相机拍照
 */
internal class PhotoCamera(private val view: BaseWebView,
                           private val body: JsonObject,
                           private val sessionId: Int) : () -> Unit {
    override fun invoke() {
        // Needs a non-null mActivity; otherwise the !! throws before any callback can answer the
        // session.
        AlbumHelper.camera(view.mActivity!!, GsonUtil.getJsonObject(body.get("params")), CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.i(BaseWebView.TAG, "photo.camera success " + result?.toString())
                view.sendResolveResult(sessionId, result)
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.camera fail code: $code message: $message")
                view.sendRejectResult(sessionId, code, message)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.camera progress progress: $progress\" code: $code message: $message")
                view.sendProgress(sessionId, progress, code, message)
            }
        }))
    }
}
