/*
 * Runs an AI recognition request from the page: the JSON params go to Ai.start, and the sessionId
 * lets JssdkAiCallback answer the matching request.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.ideallife.ai.Ai
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil

/**
 * AI识别
 */
internal class JssdkAiAction(val baseWebView: BaseWebView, val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        val params = GsonUtil.getJsonObject(body["params"])
        Ai.start(baseWebView.mActivity!!, params, CallbackManager.build(JssdkAiCallback(this)))
    }
}
