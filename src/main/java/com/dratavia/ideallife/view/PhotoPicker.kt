/*
 * Handles a picker request through AlbumHelper.picker and adds an optional crop step before
 * answering. On success it checks the request's "params" for a true "allowEdit". If that is set
 * and the result is a JsonObject with a non-empty "list", it sends no answer. Instead it records
 * the sessionId in the view's mActionSessionIdMap under "photo.picker" and calls goToCrop with the
 * first entry's "img" path. In every other success case the result is resolved as is. Failure and
 * progress are relayed like the other photo handlers.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.sdk.helper.AlbumHelper
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil
import com.sollenia.sdk.util.LogUtil

/**
 * 从手机相册选择文件
 */
internal class PhotoPicker(private val view: BaseWebView,
                           private val body: JsonObject,
                           private val sessionId: Int) : () -> Unit {
    override fun invoke() {
        AlbumHelper.picker(view.mActivity!!, GsonUtil.getJsonObject(body.get("params")), CallbackManager.build(object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                // Any parse failure in this block is caught below and becomes an ERR_SYSTEM
                // rejection. This covers "params" missing or not an object, a missing "list", or
                // an "img" that is not a string.
                val params = body["params"].asJsonObject
                try {
                    if (params.has("allowEdit")) {
                        if (params.get("allowEdit").asBoolean) {
                            // 需要裁剪时取第一张图片进入裁剪页
                            if (result is JsonObject) {
                                val picList = result["list"].asJsonArray
                                if (!picList.isJsonArray) {
                                    return
                                }
                                val arr = picList.asJsonArray
                                if (arr.isJsonNull) {
                                    return
                                }
                                // Example: params {"allowEdit":true} with result
                                // {"list":[{"img":"a.jpg"},{"img":"b.jpg"}]} stores the sessionId
                                // and crops only "a.jpg". "b.jpg" is ignored.
                                if (arr.size() > 0) {
                                    val filePath = arr[0].asJsonObject["img"].asString
                                    // The sessionId is stored before goToCrop because this path
                                    // sends no reply to the page itself.
                                    view.mActionSessionIdMap["photo.picker"] = sessionId
                                    view.goToCrop(filePath)
                                } else {
                                    // Nothing to crop: the empty list is the answer.
                                    view.sendResolveResult(sessionId, result)
                                }
                            } else {
                                view.sendResolveResult(sessionId, result)
                            }
                        } else {
                            // Only this branch logs the success; the other resolving branches send
                            // silently.
                            LogUtil.i(BaseWebView.TAG, "photo.picker success " + result?.toString())
                            view.sendResolveResult(sessionId, result)
                        }
                    } else {
                        view.sendResolveResult(sessionId, result)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    view.sendRejectResult(sessionId, "ERR_SYSTEM", e.toString())
                }
            }

            override fun onFailed(code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.picker fail code: $code message: $message")
                view.sendRejectResult(sessionId, code, message)
            }

            override fun onProgress(progress: Int, code: String, message: String) {
                LogUtil.i(BaseWebView.TAG, "photo.picker progress progress: $progress\" code: $code message: $message")
                view.sendProgress(sessionId, progress, code, message)
            }
        }))
    }
}
