/*
 * Robolectric tests for BaseWebView's JavaScript bridge and the helpers behind its actions. Tests
 * act as the page: they call the MrNative bridge object with an action, JSON params and a
 * page-side id. They then read the last script the view evaluated, where answers appear as
 * MrSdk.resolve, reject, progress or onHandler with that id. Actions that finish on other threads
 * are polled with await. Actions waiting on callbacks or activities are completed by hand through
 * CallbackManager, onActivityResult or a built activity. A loopback HTTP server, an installed
 * package record with a content provider, and a simulated location feed the actions that need
 * them.
 */
package com.dratavia.ideallife.view

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import com.dratavia.fangshanxia.wxapi.WXEntryActivity
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.ai.AiActivity
import com.dratavia.ideallife.helper.LocationHelper
import com.google.gson.Gson
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.manager.WebViewManager
import com.sollenia.sdk.view.MrWebView
import com.sun.net.httpserver.HttpServer
import com.tencent.mm.opensdk.modelpay.PayResp
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowContentResolver
import org.robolectric.shadows.ShadowDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.net.*
import java.util.zip.*
import com.tencent.mm.opensdk.channel.a.a as WxMessage

@RunWith(RobolectricTestRunner::class)
class BaseWebViewTest {
    /**
     * The AppCompat theme is set before setup because AppCompat widgets and AlertDialogs require
     * one.
     */
    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java)
        .apply { get().setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat) }.setup().get()
    /**
     * Created lazily, so a test working on another BaseWebView never builds this one.
     */
    private val web by lazy { BaseWebView(activity) }

    /**
     * The object the page reaches under the name MrNative.
     */
    private fun bridge(v: BaseWebView = web) = shadowOf(v).getJavascriptInterface("MrNative") as BaseWebView.Bridge
    /**
     * Runs pending main-looper work first so posted scripts land, then returns the last one as
     * text, or "null" if none ran.
     */
    private fun js(v: BaseWebView = web): String {
        shadowOf(Looper.getMainLooper()).idle()
        return "${shadowOf(v).lastEvaluatedJavascript}"
    }
    /**
     * Polls up to 100 times, 50 ms apart, for work on other threads. It returns the last script
     * even if part never shows, so the caller's assertion reports the mismatch.
     */
    private fun await(part: String): String {
        repeat(100) { if (js().contains(part)) return js(); Thread.sleep(50) }
        return js()
    }
    /**
     * Sends the action as a page would: params wrapped as {"params": ...}, and sid as the id that
     * resolve and reject carry back.
     */
    private fun call(action: String, params: Any?, sid: Int) {
        bridge().call(action, Gson().toJson(mapOf("params" to params)), sid)
        js()
    }
    /**
     * Registers a throwaway callback and adds one to its id, predicting the id the action under
     * test will register next. This relies on ids rising by one.
     */
    private fun nextCallbackId() = CallbackManager.build(object : CallbackManager.Callback { override fun onSuccess(result: Any?) {} }) + 1

    @Test
    fun actionsRunTheirHelpersAndAnswerThePage() {
        val main = BaseWebView(activity)
        WebViewManager.setMain(main)
        // With a main view set, main.request is passed to it as an onRequest call with a new id.
        // Answering that id on the main bridge resolves sid 1 on this page.
        call("main.request", mapOf("k" to 1), 1)
        val id = Regex("onRequest\\((\\d+),\"main.request\"").find(js(main))!!.groupValues[1].toInt()
        bridge(main).answer(id, true, "{\"ok\":2}")
        assertEquals("MrSdk.resolve(1,{\"ok\":2})", js())

        // alias resolves with its params unchanged.
        call("alias", "u1", 2)
        assertEquals("MrSdk.resolve(2,\"u1\")", js())

        // The archive holds one entry, x.txt, with one byte. The target name includes nanoTime so
        // the directory does not already exist.
        val zip = File.createTempFile("arc", ".zip")
        ZipOutputStream(zip.outputStream()).use { it.putNextEntry(ZipEntry("x.txt")); it.write(1) }
        val dir = File(zip.parent, "unzip" + System.nanoTime())
        call("unzip", mapOf("path" to zip.path, "target" to dir.path), 3)
        // unzip resolves with the target path, JSON-encoded as Gson writes it.
        assertEquals("MrSdk.resolve(3,${Gson().toJson(dir.path)})", await("(3,"))

        // A data URL holding no code rejects with NOT_FOUND; a missing file path rejects with
        // ERR_SYSTEM.
        call("qrcode.base64", "data:image/png;base64,AAAA", 4)
        assertTrue(await("(4,").startsWith("MrSdk.reject(4,\"NOT_FOUND\""))
        call("qrcode.image", "/no/such.png", 5)
        assertTrue(await("(5,").startsWith("MrSdk.reject(5,\"ERR_SYSTEM\""))

        var sent = ""
        // Port 0 lets the system pick a free loopback port, which is read back from
        // server.address.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        val qr = QRCodeWriter().encode("hello", BarcodeFormat.QR_CODE, 200, 200)
        // A set module qr[x, y] becomes a black pixel, so the PNG holds the code for "hello".
        val png = ByteArrayOutputStream().also { out -> Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)
            .apply { for (x in 0 until 200) for (y in 0 until 200) setPixel(x, y, if (qr[x, y]) Color.BLACK else Color.WHITE) }
            .compress(Bitmap.CompressFormat.PNG, 100, out) }.toByteArray()
        // /qr.png serves that PNG. Every other path stores the request body in sent and answers
        // "ok".
        server.createContext("/qr.png") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.use { o -> o.write(png) } }
        server.createContext("/") { sent = String(it.requestBody.readBytes()); it.sendResponseHeaders(200, 2); it.responseBody.use { o -> o.write("ok".toByteArray()) } }
        server.start()
        val file = File.createTempFile("upl", ".txt").apply { writeText("hello") }
        // The upload resolves with the server's body "ok", and the file text "hello" must appear
        // in what the server received.
        call("http.upload", mapOf("url" to "http://${server.address.hostString}:${server.address.port}/", "filePath" to file.path), 6)
        assertEquals("MrSdk.resolve(6,\"ok\")", await("(6,"))
        // qrcode.image also accepts an http URL; the downloaded image decodes to {"text":"hello"}.
        call("qrcode.image", "http://${server.address.hostString}:${server.address.port}/qr.png", 8)
        assertEquals("MrSdk.resolve(8,{\"text\":\"hello\"})", await("(8,"))
        server.stop(0)
        assertTrue(sent.contains("hello"))

        // An unknown action rejects with ERR_ACTION.
        call("nope", null, 7)
        assertTrue(js().startsWith("MrSdk.reject(7,\"ERR_ACTION\""))
    }

    @Test
    fun deviceActionsAnswerThroughTheirCallbacks() {
        // ai.qrcode with type FACE starts AiActivity, which is already finishing after setup, and
        // the page gets ERR_TYPE.
        call("ai.qrcode", mapOf("type" to "FACE"), 9)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(AiActivity::class.java.name, started.component!!.className)
        assertTrue(Robolectric.buildActivity(AiActivity::class.java, started).setup().get().isFinishing)
        assertTrue(js().startsWith("MrSdk.reject(9,\"ERR_TYPE\""))

        // Each action registers one callback, and progress and success on that id reach the page
        // under sid 10 + i. For example, qrcode.camera at i = 3 resolves sid 13. Only the first
        // action's progress script is checked.
        listOf("photo.album", "photo.camera", "photo.picker", "qrcode.camera").forEachIndexed { i, action ->
            val id = nextCallbackId()
            call(action, emptyMap<String, Any>(), 10 + i)
            CallbackManager.progress(id, 50, "P", "m")
            if (i == 0) assertEquals("MrSdk.progress(10,50,\"P\",\"m\")", js())
            CallbackManager.success(id, mapOf("text" to "t"))
            assertEquals("MrSdk.resolve(${10 + i},{\"text\":\"t\"})", js())
        }
    }

    @Test
    fun pickerWithEditAnswersTheCroppedImage() {
        // With allowEdit, a picked image leads to a crop intent, and the page is answered only
        // after the crop result. Even with null data, that answer is a path ending in
        // crop_<digits>.jpg.
        val id = nextCallbackId()
        call("photo.picker", mapOf("allowEdit" to true), 20)
        CallbackManager.success(id, Gson().toJsonTree(mapOf("list" to listOf(mapOf("img" to "/a.jpg")))))
        js()
        assertEquals("com.android.camera.action.CROP", shadowOf(activity).nextStartedActivityForResult.intent.action)
        web.onActivityResult(BaseWebView.REQUEST_CROP, Activity.RESULT_OK, null)
        assertTrue(Regex("MrSdk.resolve\\(20,\\{\"list\":\\[\\{\"img\":\".*crop_\\d+.jpg\"}]}\\)").matches(js()))
        // nothing to crop: the page still gets its answer
        for ((sid, picked) in listOf(21 to Gson().toJsonTree(mapOf("list" to emptyList<Any>())), 22 to "none")) {
            val next = nextCallbackId()
            call("photo.picker", mapOf("allowEdit" to true), sid)
            // picked is either an empty list or a plain string that is not a list; both still
            // resolve their sid.
            CallbackManager.success(next, picked)
            assertTrue(js().startsWith("MrSdk.resolve($sid,"))
        }
    }

    @Test
    fun appHandlersAndLocationReachThePage() {
        val b = bridge()
        // The permission is granted before LocationHelper registers. The simulated fix reaches the
        // page as event.location.update with group APPLET.
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        LocationHelper.register()
        shadowOf(activity.application.getSystemService(LocationManager::class.java))
            .simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { longitude = 120.5; latitude = 30.25 })
        assertTrue(js().contains("\"event.location.update\",{\"group\":\"APPLET\"},{\"longitude\":120.5,\"latitude\":30.25}"))

        // Handler answers come back as MrSdk.onHandler with the sid and an array of strings, so
        // 120.5 arrives as "120.5".
        b.handler("Home", "getAppLocation", "{}", 1)
        assertEquals("MrSdk.onHandler(1,[\"120.5\",\"30.25\"])", js())
        b.handler("Home", "getAppVersions", "{}", 2)
        assertEquals("MrSdk.onHandler(2,[\"1.0.2\"])", js())
        // callGaoDeMap answers with an empty string and starts an activity whose URI host is
        // uri.amap.com.
        b.handler("", "callGaoDeMap", "{\"dlat\":30.2,\"dlon\":120.1,\"dname\":\"X\"}", 3)
        assertEquals("MrSdk.onHandler(3,[\"\"])", js())
        assertEquals("uri.amap.com", shadowOf(activity).nextStartedActivity.data!!.host)
        // WeChat as its SDK finds it: the package with its signature and pay entry, and the provider that takes mini program launches
        val sign = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE").apply { isAccessible = true }.get(null) as String
        shadowOf(activity.packageManager).installPackage(PackageInfo().apply {
            packageName = "com.tencent.mm"; signatures = arrayOf(Signature(sign))
            applicationInfo = ApplicationInfo().apply { packageName = "com.tencent.mm"; metaData = Bundle().apply { putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "Pay") } }
        })
        val launched = ArrayList<String>()
        // Only launchWXMiniprogram queries are recorded, keeping args[2]; no cursor is returned.
        ShadowContentResolver.registerProviderInternal("com.tencent.mm.sdk.comm.provider", object : ContentProvider() {
            override fun onCreate() = true
            override fun query(uri: Uri, p: Array<String>?, s: String?, args: Array<String>?, o: String?): Cursor? {
                if (uri.path == "/launchWXMiniprogram") launched += args!![2]
                return null
            }
            override fun getType(uri: Uri): String? = null
            override fun insert(uri: Uri, values: ContentValues?): Uri? = null
            override fun delete(uri: Uri, s: String?, args: Array<String>?) = 0
            override fun update(uri: Uri, values: ContentValues?, s: String?, args: Array<String>?) = 0
        })
        // One order JSON goes to all four pay handlers under sid 4; mch_id is a number in it.
        val order = "{\"order\":\"a%3Db\",\"partnerid\":\"p1\",\"prepayid\":\"w1\",\"noncestr\":\"n1\",\"timestamp\":1412000000,\"package\":\"Sign=WXPay\",\"sign\":\"s1\",\"mch_id\":1230000109}"
        for (name in listOf("callAliPay", "updataNosencePay", "openwxNopassPay", "callWeiXinPay")) b.handler("", name, order, 4)
        // None of the four answers sid 4 at once; the answer arrives later through
        // WXEntryActivity.
        assertFalse(js().contains("(4,"))
        // The started pay request carries the order timestamp as the string "1412000000".
        assertEquals("1412000000", shadowOf(activity.application).nextStartedActivity.getStringExtra("_wxapi_payreq_timestamp"))
        // Exactly two launches are recorded, and each argument carries mch_id as the string
        // "1230000109".
        assertTrue(launched.size == 2 && launched.all { it.contains("\"mch_id\":\"1230000109\"") })

        // web becomes the main view so the pay result reaches it.
        WebViewManager.setMain(web)
        val content = "weixin://pay"
        // The intent carries a PayResp with errCode -2 plus the message fields and checksum the
        // entry activity checks. The activity finishes, and handler 4 is answered with "-2".
        val intent = Intent(activity, WXEntryActivity::class.java).putExtras(Bundle().also { PayResp().apply { errCode = -2 }.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token").putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", WxMessage.a(content, 1, "com.tencent.mm")).putExtra("_wxapi_command_type", 5)
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java, intent).setup().get().isFinishing)
        assertEquals("MrSdk.onHandler(4,[\"-2\"])", js())

        // popAppWebPage finishes the hosting activity.
        b.handler("Home", "popAppWebPage", "{}", 5)
        js()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun chromeClientReachesListeners() {
        // The chrome client installed by BaseWebView; each callback is driven directly and checked
        // against the listener it feeds.
        val client = shadowOf(web).webChromeClient as BaseWebChromeClient
        var full: Boolean? = null
        var progress = 0
        var title: String? = null
        web.mVideoScreenChangeListener = object : BaseWebView.OnVideoScreenChangeListener {
            override fun onVideoScreenChange(isFullScreen: Boolean) { full = isFullScreen }
        }
        web.mOnProgressChangedListener = object : BaseWebView.OnProgressChangedListener {
            override fun onProgressChanged(view: BaseWebView, p: Int) { progress = p }
        }
        web.callback = object : MrWebView.Callback {
            override fun onPageStarted(v: MrWebView?, url: String?, favicon: android.graphics.Bitmap?) {}
            override fun onPageFinished(v: MrWebView?, url: String?) {}
            override fun onReceivedTitle(v: MrWebView?, t: String?) { title = t }
        }
        // Showing a custom view reports full screen as true, and hiding it reports false.
        client.onShowCustomView(View(activity), object : WebChromeClient.CustomViewCallback { override fun onCustomViewHidden() {} })
        assertEquals(true, full)
        client.onHideCustomView()
        assertEquals(false, full)
        client.onProgressChanged(web, 60)
        assertEquals(60, progress)
        client.onReceivedTitle(web, "T")
        assertEquals("T", title)
        var allowed: Boolean? = null
        // The geolocation callback is not called until the dialog's positive button is clicked,
        // and then it receives allow true.
        client.onGeolocationPermissionsShowPrompt("o") { _, allow, _ -> allowed = allow }
        assertNull(allowed)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        js()
        assertEquals(true, allowed)
        // onJsAlert returns true and shows a dialog of its own.
        assertTrue(client.onJsAlert(web, "u", "m", null) && ShadowDialog.getLatestDialog().isShowing)

        var picked: Uri? = null
        // openFileChooser starts a GET_CONTENT request. The data passed to web.onActivityResult
        // with that request code reaches the callback as the chosen URI.
        client.openFileChooser(ValueCallback { picked = it })
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        web.onActivityResult(request.requestCode, Activity.RESULT_OK, Intent().setData(Uri.parse("content://f/1")))
        assertEquals(Uri.parse("content://f/1"), picked)
    }

    @Test
    fun readyCallLetsOpenAppletThrough() {
        val gt = GtFutureLife.getInstance()
        // initGtView is called twice; afterwards the virtual web's last loaded URL is the main
        // index page.
        gt.initGtView(activity)
        gt.initGtView(activity)
        val main = gt.virtualWeb!!
        assertEquals("file:///android_asset/main/index.html", shadowOf(main).lastLoadedUrl)
        // Before ready(), no router.push script reaches the main view.
        gt.openApplet()
        assertFalse(js(main).contains("router.push"))
        bridge(main).ready()
        // After ready(), openApplet is retried every 50 ms, up to 100 times, until router.push
        // shows up with id -1 and group MAIN.
        repeat(100) { if (!js(main).contains("router.push")) { Thread.sleep(50); gt.openApplet() } }
        assertTrue(js(main).contains("MrSdk.onRequest(-1,\"router.push\",{\"group\":\"MAIN\"}"))
        // onDestroy clears both the activity context and the main web view.
        gt.onDestroy()
        assertNull(gt.mActivityCtx)
        assertNull(WebViewManager.main)
    }
}
