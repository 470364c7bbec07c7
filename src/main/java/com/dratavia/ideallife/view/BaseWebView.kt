/*
 * Web view that bridges page JavaScript and native code through the MrNative interface. call runs
 * a named action whose result returns through MrSdk.resolve, reject or progress by session id;
 * answer completes a CallbackManager callback by id; handler runs a registered native handler and
 * replies through MrSdk.onHandler. Each bridge call is posted to the main looper first.
 * onActivityResult finishes crops for photo.picker and the file chooser's upload callbacks.
 */
package com.dratavia.ideallife.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.event.MainWebInitedEvent
import com.dratavia.ideallife.func.registerRuxinJsHandler
import com.dratavia.ideallife.helper.LocationHelper
import com.dratavia.module_common_business.jsbridge.BridgeHandler
import com.dratavia.module_common_business.jsbridge.CallBackFunction
import com.github.salomonbrys.kotson.jsonArray
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.util.GsonUtil
import com.sollenia.sdk.view.MrWebView
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import org.greenrobot.eventbus.EventBus
import java.io.File

/** The app's web view: runs the page's JS-SDK actions and handlers through the "MrNative" bridge. */
class BaseWebView(activity: Activity) : MrWebView(activity) {
    companion object {
        const val TAG = "BaseWebView"
        const val REQUEST_CROP = 121
    }

    interface OnVideoScreenChangeListener { fun onVideoScreenChange(isFullScreen: Boolean) }
    interface OnProgressChangedListener { fun onProgressChanged(view: BaseWebView, progress: Int) }
    interface OnWebFileUploadListener {
        fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String?, capture: String?)
        fun onShowFileChooser(webView: WebView, callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean
    }

    var mActivity: Activity? = activity
    val mContext: Context = activity
    /**
     * Pending page callbacks by name; e.g. a WeChat pay result removes "callWeiXinPay" here.
     */
    val asyncCallback = HashMap<String, CallBackFunction>()
    /**
     * Session ids of actions awaiting an activity result, by action name; a second photo.picker
     * replaces the first.
     */
    val mActionSessionIdMap = HashMap<String, Int>()
    var mVideoScreenChangeListener: OnVideoScreenChangeListener? = null
    var mOnProgressChangedListener: OnProgressChangedListener? = null
    /**
     * Stores the page's callback on the shared app instance and opens the system chooser;
     * onActivityResult answers it.
     */
    var mOnWebFileUploadListener: OnWebFileUploadListener? = object : OnWebFileUploadListener {
        override fun openFileChooser(callback: ValueCallback<Uri>, acceptType: String?, capture: String?) {
            GtFutureLife.getInstance().mUploadMessage = callback
            chooseFile()
        }

        override fun onShowFileChooser(webView: WebView, callback: ValueCallback<Array<Uri>>, params: WebChromeClient.FileChooserParams): Boolean {
            GtFutureLife.getInstance().mUploadCallbackAboveL = callback
            chooseFile()
            return true
        }
    }
    private val handlers = HashMap<String, BridgeHandler>()
    /**
     * Bridge methods post here because JavaScript interface calls arrive off the UI thread.
     */
    private val ui = Handler(Looper.getMainLooper())
    private val gson = Gson()
    private var tencentListener: IUiListener? = null
    private var cropPath = ""
    /**
     * Held in a field so destroy removes the same instance it added.
     */
    private val locationUpdate = LocationUpdateAction(this)

    init {
        settings.domStorageEnabled = true
        webChromeClient = BaseWebChromeClient(this)
        addJavascriptInterface(Bridge(), "MrNative")
        registerRuxinJsHandler(activity)
        LocationHelper.addListener(locationUpdate)
    }

    override fun destroy() {
        // Removed before super.destroy so the LocationHelper singleton stops holding this view.
        LocationHelper.removeListener(locationUpdate)
        super.destroy()
    }

    inner class Bridge {
        @JavascriptInterface
        fun call(action: String, body: String, sessionId: Int) {
            // body must be the text of a JSON object, or parsing throws on the main thread.
            ui.post { exec(action, JsonParser.parseString(body).asJsonObject, sessionId) }
        }

        @JavascriptInterface
        fun answer(id: Int, ok: Boolean, json: String) {
            ui.post {
                val e = JsonParser.parseString(json)
                // ok true resolves with the parsed element; false fails with its code and message
                // fields.
                if (ok) CallbackManager.success(id, e)
                else CallbackManager.fail(id, GsonUtil.getString(e.asJsonObject["code"], ""), GsonUtil.getString(e.asJsonObject["message"], ""))
            }
        }

        @JavascriptInterface
        fun handler(module: String, name: String, data: String, callbackId: Int) {
            ui.post {
                // Unregistered module.name pairs are ignored; e.g. onCallBack("a","b") with id 7
                // runs MrSdk.onHandler(7,["a","b"]).
                handlers["$module.$name"]?.handler(data, object : CallBackFunction {
                    override fun onCallBack(vararg data: String) = js("MrSdk.onHandler($callbackId,${gson.toJson(data)})")
                })
            }
        }

        @JavascriptInterface
        fun ready() {
            EventBus.getDefault().post(MainWebInitedEvent())
        }
    }

    private fun exec(action: String, body: JsonObject, id: Int) {
        // An unknown name gives null and rejects; e.g. "foo" sends
        // MrSdk.reject(id,"ERR_ACTION","unknown action: foo").
        when (action) {
            "main.request" -> MainRequest(this, action, body, id)
            "photo.album" -> PhotoAlbum(this, body, id)
            "photo.camera" -> PhotoCamera(this, body, id)
            "photo.picker" -> PhotoPicker(this, body, id)
            "qrcode.base64" -> QrCodeDataUrl(this, body, id)
            "qrcode.image" -> JssdkImageAction(this, body, id)
            "qrcode.camera" -> JssdkCameraAction(this, id)
            "ai.qrcode" -> JssdkAiAction(this, body, id)
            "alias" -> JssdkAliasAction(this, body, id)
            "unzip" -> Unzip(this, body, id)
            "http.upload" -> HttpUpload(this, body, id)
            else -> null
        }?.invoke() ?: sendRejectResult(id, "ERR_ACTION", "unknown action: $action")
    }

    private fun js(script: String) {
        // Posted even from the main thread, so scripts run in the order sent.
        ui.post { evaluateJavascript(script, null) }
    }

    /**
     * Gson turns result into a JS literal; e.g. session 3 with null gives MrSdk.resolve(3,null).
     */
    fun sendResolveResult(sessionId: Int, result: Any?) = js("MrSdk.resolve($sessionId,${gson.toJson(result)})")

    /**
     * code and message are JSON-quoted and escaped, so their text cannot end the string early.
     */
    fun sendRejectResult(sessionId: Int, code: String, message: String) =
        js("MrSdk.reject($sessionId,${gson.toJson(code)},${gson.toJson(message)})")

    fun sendProgress(sessionId: Int, progress: Int, code: String, message: String) =
        js("MrSdk.progress($sessionId,$progress,${gson.toJson(code)},${gson.toJson(message)})")

    fun registerHandler(module: String, name: String, handler: BridgeHandler) {
        handlers["$module.$name"] = handler
    }

    /**
     * Accepts params as an object or as a string holding one; e.g. "{\"a\":1}" becomes {"a":1}.
     */
    fun fixJsonObjectParams(e: JsonElement?): JsonObject? =
        if (e != null && e.isJsonPrimitive) JsonParser.parseString(e.asString).asJsonObject else GsonUtil.getJsonObject(e)

    fun setStatusBarHeight(height: Int) {
        settings.userAgentString = "${settings.userAgentString} statusBarHeight/$height"
    }

    fun registerTencentSdk(appId: String, activity: Activity) {
        Tencent.createInstance(appId, activity)
        tencentListener = TencentListener()
    }

    private fun chooseFile() {
        // Any openable file type; the request code comes from the shared instance and is matched
        // in onActivityResult.
        mActivity?.startActivityForResult(Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*"),
            GtFutureLife.getInstance().FILECHOOSER_RESULTCODE)
    }

    fun goToCrop(path: String) {
        // A fresh, time-stamped file in the cache dir per crop; photo.picker resolves with this
        // path.
        cropPath = File(mContext.cacheDir, "crop_${System.currentTimeMillis()}.jpg").path
        val intent = Intent("com.android.camera.action.CROP").setDataAndType(Uri.fromFile(File(path)), "image/*")
            .putExtra("crop", "true").putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(File(cropPath)))
        mActivity?.startActivityForResult(intent, REQUEST_CROP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Tencent.onActivityResultData(requestCode, resultCode, data, tencentListener)
        val gt = GtFutureLife.getInstance()
        when (requestCode) {
            // Answers only a waiting photo.picker, once, since the entry is removed; success sends
            // {"list":[{"img":cropPath}]}.
            REQUEST_CROP -> mActionSessionIdMap.remove("photo.picker")?.let {
                if (resultCode == Activity.RESULT_OK) sendResolveResult(it, jsonObject("list" to jsonArray(jsonObject("img" to cropPath))))
                else sendRejectResult(it, "CANCEL", "crop cancelled")
            }
            gt.FILECHOOSER_RESULTCODE -> {
                // A cancelled or empty result sends null, which releases the page's chooser.
                val uri = if (resultCode == Activity.RESULT_OK) data?.data else null
                gt.mUploadMessage?.onReceiveValue(uri)
                // The newer-style callback takes an array, so one uri becomes a one-element array
                // and null stays null.
                gt.mUploadCallbackAboveL?.onReceiveValue(uri?.let { arrayOf(it) })
                gt.mUploadMessage = null
                gt.mUploadCallbackAboveL = null
            }
        }
    }
}
