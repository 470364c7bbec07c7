/*
 * Bridges WebView chrome events to the BaseWebView it was built for. JavaScript alerts and
 * geolocation prompts become dialogs in that view's context. Fullscreen video, page title, load
 * progress and file chooser events go to listeners stored on the view. Each listener is read from
 * baseWebView when the event arrives, so one set later still applies, and an unset listener turns
 * the event into a no-op.
 */
package com.dratavia.ideallife.view

import android.graphics.Bitmap
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView

/**
 * The basic [WebChromeClient].
 */
class BaseWebChromeClient(private val baseWebView: BaseWebView) : WebChromeClient() {

    /**
     * The alert is confirmed before the dialog appears, so the script resumes at once and the
     * dialog only informs; returning true keeps WebView from showing its own alert.
     */
    override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
        if (null != result) result.confirm()
        AlertDialog.Builder(baseWebView.context).setTitle(url).setMessage(message).create().show()
        return true
    }

    /**
     * A 10x10 ARGB_8888 bitmap is returned as the poster shown before a video starts.
     */
    override fun getDefaultVideoPoster(): Bitmap? = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)

    override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
        // The user decides for each origin that asks; backing out of the dialog denies.
        AlertDialog.Builder(baseWebView.context).setTitle(origin).setMessage("请求获取您的位置")
            .setPositiveButton("允许") { _, _ -> callback.invoke(origin, true, false) }
            .setNegativeButton("拒绝") { _, _ -> callback.invoke(origin, false, false) }
            .setOnCancelListener { callback.invoke(origin, false, false) }
            .create().show()
        super.onGeolocationPermissionsShowPrompt(origin, callback)
    }

    /**
     * Notifies the listener that the element is shown in fullscreen.
     */
    override fun onShowCustomView(view: View, customViewCallback: CustomViewCallback) {
        // The listener gets true on entering fullscreen and false in onHideCustomView, in each
        // case before the default handling runs.
        baseWebView.mVideoScreenChangeListener?.onVideoScreenChange(true)
        super.onShowCustomView(view, customViewCallback)
    }

    /**
     * Hides custom view
     */
    override fun onHideCustomView() {
        baseWebView.mVideoScreenChangeListener?.onVideoScreenChange(false)
        super.onHideCustomView()
    }

    /**
     * Get the title of web.
     */
    override fun onReceivedTitle(view: WebView?, title: String?) {
        // Passes the view itself, not the webView argument.
        baseWebView.callback?.onReceivedTitle(baseWebView, title)
    }

    /**
     * Opens file
     */
    fun openFileChooser(filePathCallback: ValueCallback<Uri>) {
        // All three overloads feed one listener method, passing null for the accept type or
        // capture they lack.
        baseWebView.mOnWebFileUploadListener?.openFileChooser(filePathCallback, null, null)
    }

    /**
     * Opens file
     */
    fun openFileChooser(filePathCallback: ValueCallback<Uri>, acceptType: String) {
        baseWebView.mOnWebFileUploadListener?.openFileChooser(filePathCallback, acceptType, null)
    }

    /**
     * Opens file
     */
    override fun openFileChooser(filePathCallback: ValueCallback<Uri>, acceptType: String, capture: String) {
        baseWebView.mOnWebFileUploadListener?.openFileChooser(filePathCallback, acceptType, capture)
    }

    /**
     * Callback from webview to notify the progress
     * of loading process.
     */
    override fun onProgressChanged(webView: WebView?, progress: Int) {
        super.onProgressChanged(webView, progress)
        // Default handling runs first, then the progress goes to the listener with the BaseWebView
        // as source.
        baseWebView.mOnProgressChangedListener?.onProgressChanged(baseWebView, progress)
    }

    /**
     * Callback from webview to notify file upload
     */
    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean =
            baseWebView.mOnWebFileUploadListener?.onShowFileChooser(webView, filePathCallback, fileChooserParams) ?: false

}
