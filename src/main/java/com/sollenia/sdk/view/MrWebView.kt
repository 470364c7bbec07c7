/*
 * WebView with JavaScript on that relays page start and finish to a settable Callback and sends
 * requests into the page. register only records a name and a group; a new view is APPLET with no
 * name.
 */
package com.sollenia.sdk.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager

@SuppressLint("SetJavaScriptEnabled")
open class MrWebView(context: Context) : WebView(context) {
    enum class Group { MAIN, APPLET }

    interface Callback {
        fun onPageStarted(webView: MrWebView?, url: String?, favicon: Bitmap?)
        fun onPageFinished(webView: MrWebView?, url: String?)
        fun onReceivedTitle(webView: MrWebView?, title: String?) {}
    }

    var mGroup = Group.APPLET
    var mName: String? = null
    var callback: Callback? = null

    init {
        settings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                callback?.onPageStarted(this@MrWebView, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                callback?.onPageFinished(this@MrWebView, url)
            }
        }
    }

    fun register(activity: Activity, name: String, group: Group) {
        mName = name
        mGroup = group
    }

    // Asks the page (window.MrSdk.onRequest); its answer reaches the callback through CallbackManager.
    open fun requestExec(action: String, from: JsonObject, params: JsonElement?, callback: CallbackManager.Callback? = null) {
        // Without a callback the page gets id -1 and nothing is registered.
        val id = callback?.let(CallbackManager::build) ?: -1
        // Builds e.g. window.MrSdk&&MrSdk.onRequest(3,"user.token",{"a":1},null). Gson quotes and
        // escapes the action, from and params go in as their JSON text, and the && guard skips the
        // call when the page has no MrSdk.
        val run = Runnable { evaluateJavascript("window.MrSdk&&MrSdk.onRequest($id,${Gson().toJson(action)},$from,${params ?: "null"})", null) }
        // evaluateJavascript must run on the main thread, so calls from other threads are posted
        // there.
        if (Looper.myLooper() == Looper.getMainLooper()) run.run() else Handler(Looper.getMainLooper()).post(run)
    }
}
