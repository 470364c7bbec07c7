/*
 * Handles an album request by passing the body's "params", as a JsonObject, to AlbumHelper.album
 * together with the view's activity. The callback is wrapped by CallbackManager.build. It routes
 * success to sendResolveResult, failure to sendRejectResult and progress to sendProgress, all
 * under one sessionId and each logged. Nothing is sent until AlbumHelper reports back.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.sdk.helper.AlbumHelper
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil
import com.sollenia.sdk.util.LogUtil

/**
 * 通过 AlbumHelper.album 处理 photo.album 请求
 */
internal class PhotoAlbum(private val view: BaseWebView,
                          private val body: JsonObject,
                          private val sessionId: Int) : () -> Unit {
    override fun invoke() {
        // The !! throws if the view has no activity. invoke then fails before a callback is
        // registered, and no result is sent from here.
        AlbumHelper.album(view.mActivity!!, GsonUtil.getJsonObject(body.get("params")), CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                LogUtil.i(BaseWebView.TAG, "photo.album success " + result?.toString())
                view.sendResolveResult(sessionId, result)
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.album fail code: $code message: $message")
                view.sendRejectResult(sessionId, code, message)
            }

            // Each progress report reaches the page under the same sessionId as the final answer.
            override fun onProgress(progress: Int, code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.album progress progress: $progress\" code: $code message: $message")
                view.sendProgress(sessionId, progress, code, message)
            }
        }))
    }
}
