/*
 * Forwards a named action from a web view to the main app held in WebViewManager.main. The call
 * carries the view's group name as context and only the body's "params" member. The result or
 * error returns to the view under the same sessionId. The class is a function object, so the
 * request runs only when it is invoked.
 */
package com.dratavia.ideallife.view

import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.manager.WebViewManager

/**
 * @param body 请求数据 参数位于 params {"params":{}}
 * @param action 方法名
 */

internal class MainRequest(private val view: BaseWebView,
                           private val action: String,
                           private val body: JsonObject,
                           private val sessionId: Int) : () -> Unit {
    override fun invoke() {
        val main = WebViewManager.main
        if (main != null) {
            // Gson's get returns null when "params" is absent, and that null is passed on to
            // requestExec unchanged.
            main.requestExec(action, jsonObject("group" to view.mGroup.name), body.get("params"), object : CallbackManager.Callback {
                override fun onSuccess(result: Any?) {
                    view.sendResolveResult(sessionId, result)
                }

                override fun onFailed(code: String, message: String) {
                    view.sendRejectResult(sessionId, code, message)
                }
            })
        } else {
            // If there is no main app, the request is rejected at once with ERR_SYSTEM and a fixed
            // message, so the page's pending session is still answered.
            view.sendRejectResult(sessionId, "ERR_SYSTEM", "\u4e3b\u5e94\u7528\u5f53\u524d\u4e0d\u53ef\u7528")
        }
    }
}
