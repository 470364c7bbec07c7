/*
 * Sets a push alias from the page: params is read as a string and passed to JPushHelper.alias,
 * whose result goes to a JssdkAliasCallback built from this action.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.dratavia.ideallife.helper.JPushHelper
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil

/**
 * 推送别名
 */
internal class JssdkAliasAction(val baseWebView: BaseWebView, val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        val alias = GsonUtil.getString(body["params"])
        JPushHelper.alias(baseWebView.mActivity!!, alias, CallbackManager.build(JssdkAliasCallback(this)))
    }
}
