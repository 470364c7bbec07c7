/*
 * Relays a CallbackManager outcome to the page that started the JssdkAliasAction: after a log
 * line, success resolves and failure rejects that page call under the action's sessionId.
 */
package com.dratavia.ideallife.view

import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.LogUtil

/**
 * 推送别名 - 回调
 */
class JssdkAliasCallback internal constructor(private val action: JssdkAliasAction) : CallbackManager.Callback {
    override fun onSuccess(result: Any?) {
        LogUtil.i(BaseWebView.TAG, "alias success $result")
        action.baseWebView.sendResolveResult(action.sessionId, result)
    }

    override fun onFailed(code: String, message: String) {
        LogUtil.i(BaseWebView.TAG, "alias fail code: $code message: $message")
        action.baseWebView.sendRejectResult(action.sessionId, code, message)
    }
}
