/*
 * Holds one MrWebView reference for the process; null until setMain.
 */
package com.sollenia.sdk.manager

import com.sollenia.sdk.view.MrWebView

object WebViewManager {
    private var mMain: MrWebView? = null
    val main: MrWebView? get() = mMain

    fun setMain(view: MrWebView?) { mMain = view }
}
