/*
 * Robolectric tests of the main activity against a backend started once per class and announced
 * through gt.server. Before each test the shared NavRouter gets an engine that only records extras
 * by path into routes, so navigations are asserted rather than performed. end destroys whatever
 * activity start built. agreed gets past the privacy dialog, answer and login reply to the web
 * view's bridge requests, and points reads the backend's points.
 */
package com.dratavia.ideallife.activity

import org.robolectric.shadows.ShadowLog
import org.robolectric.RuntimeEnvironment
import com.tencent.tauth.Tencent
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.ideallife.helper.LocationHelper
import android.location.LocationManager
import android.app.Activity
import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.dratavia.backend.Backend
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.R
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.ideallife.view.PrivacyDialog
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.view.TabIndicatorView
import com.dratavia.platform.router.NavRouter
import com.dratavia.platform.router.RouterEngine
import com.google.gson.JsonParser
import org.junit.After
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainNativeActivityTest {
    companion object {
        @BeforeClass @JvmStatic
        fun server() { System.setProperty("gt.server", Backend.start()) }
    }

    /**
     * Last extras seen per navigation path. Bundle(extras) keeps a copy, and a second navigation
     * to the same path replaces it.
     */
    private val routes = HashMap<String, Bundle>()
    private var ctl: ActivityController<MainNativeActivity>? = null
    /**
     * Fails at the !! if the app has not created this view yet.
     */
    private val web get() = GtFutureLife.getInstance().virtualWeb!!

    @Before
    fun engine() {
        NavRouter.getInstance().setRouterEngine(object : RouterEngine {
            override fun navigate(context: Context, path: String, extras: Bundle) { routes[path] = Bundle(extras) }
        })
    }

    @After
    fun end() { ctl?.destroy() }

    private fun idle(ms: Long = 10000, until: () -> Boolean = { false }) {
        val end = System.currentTimeMillis() + ms
        // Sleeps 20 ms so worker threads progress, then runs what they posted to the main looper.
        // It runs at least once and stops when until() holds or ms has passed, so the default
        // waits the full 10 s and idle(100) takes about five rounds.
        do { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() } while (!until() && System.currentTimeMillis() < end)
    }

    private fun start(): MainNativeActivity {
        ctl = Robolectric.buildActivity(MainNativeActivity::class.java).setup()
        return ctl!!.get()
    }

    private fun agreed(a: MainNativeActivity = start()) = a.also {
        // Clicks agree only when the latest dialog is the privacy one, so starts without that
        // dialog work too; then waits up to 10 s for the tabs.
        if (ShadowDialog.getLatestDialog() is PrivacyDialog) ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_privacy_agree).performClick()
        idle { it.tabs.isNotEmpty() }
    }

    /**
     * Collects TabIndicatorViews depth-first in child order without looking inside them, so index
     * 1 is the second tab.
     */
    private fun titles(v: View): List<View> = if (v is TabIndicatorView) listOf(v) else if (v is ViewGroup) (0 until v.childCount).flatMap { titles(v.getChildAt(it)) } else listOf()

    private fun answer(action: String, json: String) {
        // The id is the first number after onRequest(, e.g. 7 from
        // MrSdk.onRequest(7,"user.token",...). It goes back through the MrNative bridge with true
        // and the JSON text, and idle(100) lets the answer take effect.
        val js = shadowOf(web).lastEvaluatedJavascript
        // The script is the failure message, so a wrong request shows what was actually sent.
        assertTrue(js, js.contains("\"$action\""))
        (shadowOf(web).getJavascriptInterface("MrNative") as BaseWebView.Bridge).answer(Regex("onRequest\\((\\d+),").find(js)!!.groupValues[1].toInt(), true, json)
        idle(100)
    }

    private fun login(a: MainNativeActivity): Dialog {
        (shadowOf(web).getJavascriptInterface("MrNative") as BaseWebView.Bridge).ready()
        // answer reads only the latest evaluated script, so each answer must follow the request it
        // matches; the token is answered before the project.
        answer("user.token", "\"tok-owner\"")
        answer("user.project", """{"id":1,"areaName":"东城雅苑","areaId":"12","user":{"accountType":"OWNER"}}""")
        // A dialog without txt_dialog_title, such as the privacy one, does not end the wait.
        idle { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.txt_dialog_title) != null }
        assertTrue(a.isLogin() && AppConfig.isLogin())
        return ShadowDialog.getLatestDialog()
    }

    private fun points() = (URL(System.getProperty("gt.server") + "points/add").openConnection() as HttpURLConnection).run {
        requestMethod = "POST"; doOutput = true; setRequestProperty("access-token", "tok-owner"); outputStream.write("{}".toByteArray())
        // POSTs an empty JSON object with the owner token to points/add and returns the reply's
        // data as an int.
        JsonParser.parseString(inputStream.reader().readText()).asJsonObject["data"].asInt
    }

    @Test
    fun privacyOnceThenTabsAndHomepage() {
        start()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        val text = dialog.findViewById<TextView>(R.id.txt_agreement).text as Spanned
        // The two link titles are 8 and 5 characters long, at 61-69 and 70-75, with one character
        // between them that the expected string writes as a space.
        assertEquals("《用户服务协议》 《隐私权》", "${text.substring(61, 69)} ${text.substring(70, 75)}")
        text.getSpans(70, 75, ClickableSpan::class.java)[0].onClick(dialog.findViewById(R.id.txt_agreement))
        // Clicking the second link must navigate to /gt/link with extras naming userPrivacy.
        assertTrue(routes["/gt/link"]!!.getString("EXTRA_PARAMS")!!.contains("userPrivacy"))
        agreed(ctl!!.get())
        val a = ctl!!.get()
        assertEquals(a.tabs.size, titles(a.findViewById(R.id.main_tabs)).size)
        assertTrue(a.supportFragmentManager.fragments.any { it is MainHomepageFragment })
        ctl!!.destroy()
        start()
        // After destroying and starting again, the latest dialog is still the first one, so no new
        // privacy dialog was shown.
        assertSame(dialog, ShadowDialog.getLatestDialog())
    }

    @Test
    fun tabClickSwitchesPage() {
        val a = agreed()
        titles(a.findViewById(R.id.main_tabs))[1].performClick()
        // Selecting the second tab hides the native page and asks the web view for /square.
        assertEquals(View.GONE, a.findViewById<View>(R.id.main_page).visibility)
        assertTrue(shadowOf(web).lastEvaluatedJavascript.contains("\"/square\""))
    }

    @Test
    fun tokenSetsLoginAndSendsPointsAndRoomCheck() {
        val a = agreed()
        val before = points()
        val dialog = login(a)
        assertEquals("欢迎来到东城雅苑", dialog.findViewById<TextView>(R.id.txt_dialog_title).text)
        val list = a.findViewById<RecyclerView>(R.id.rw_main)
        idle { (list.adapter?.itemCount ?: 0) > 1 }
        assertTrue(list.adapter!!.itemCount > 1)
        assertEquals(4, titles(a.findViewById(R.id.main_tabs)).size)
        assertEquals("东城雅苑", a.findViewById<TextView>(R.id.txt_area_name).text)
        // Gives the points request sent after login time to reach the backend before the second
        // read, which must be 20 higher.
        idle(500)
        assertEquals(before + 20, points())
    }

    @Test
    fun projectDialogOncePerArea() {
        val a = agreed()
        val first = login(a)
        // Asking again for the same area 12 must not show another dialog; the first stays the
        // latest.
        a.showProjectChooseDialog("12")
        idle(800)
        assertSame(first, ShadowDialog.getLatestDialog())
        first.findViewById<View>(R.id.btn_dialog_ensure).performClick()
        // Confirming routes to /common/choose/block with the area id 12 from the project answer.
        assertEquals("12", routes["/common/choose/block"]!!.getString("areaId"))
    }

    @Test
    fun shakeOpensAlarm() {
        val a = agreed()
        login(a)
        val sm = shadowOf(a.getSystemService(Context.SENSOR_SERVICE) as SensorManager)
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        sm.addSensor(sensor)
        // Pausing and resuming lets listeners registered on resume see the added accelerometer.
        ctl!!.pause().resume()
        // One accelerometer reading of 30 on the x axis must be enough to route to
        // /safeguard/alarm with code SOS1.
        sm.sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, floatArrayOf(30f, 0f, 0f)).build())
        idle { routes.containsKey("/safeguard/alarm") }
        assertEquals("SOS1", routes["/safeguard/alarm"]!!.getString("code"))
    }

    @Test
    fun loadingFollowsPage() {
        val a = agreed()
        val client = shadowOf(web).webViewClient
        client.onPageStarted(web, "file:///x", null)
        // idleFor advances the looper clock and runs delayed work due in that window. 400 ms after
        // the page starts, the loading view is opaque and _go is off; 1000 ms after it finishes,
        // the view is transparent, _go is on and the window takes touches again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400))
        assertEquals(1f, a.findViewById<View>(R.id._loading).alpha)
        assertFalse(a.findViewById<View>(R.id._go).isEnabled)
        client.onPageFinished(web, "file:///x")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000))
        assertEquals(0f, a.findViewById<View>(R.id._loading).alpha)
        assertTrue(a.findViewById<View>(R.id._go).isEnabled)
        assertEquals(0, a.window.attributes.flags and WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
    }

    @Test
    fun locationFollowsPermissionAndForeground() {
        val app = RuntimeEnvironment.getApplication()
        val lm = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        // Stored agreement plus granted permissions let location updates start during start().
        UserInfoHelper.putBoolean("privacy_agreed", true)
        start()
        assertTrue(LocationHelper in lm.requestLocationUpdateListeners)
        // Stopping must remove LocationHelper; initPermission then registers it again.
        ctl!!.pause().stop()
        assertFalse(LocationHelper in lm.requestLocationUpdateListeners)
        GtFutureLife.getInstance().initPermission()
        assertTrue(LocationHelper in lm.requestLocationUpdateListeners)
    }

    @Test
    fun tencentResultsReachListener() {
        agreed()
        // With no data, a cancelled login result must log onCancel; an OK result carrying
        // errorCode and errorMessage logs them as a UiError.
        web.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_CANCELED, null)
        assertEquals("TencentListener onCancel", ShadowLog.getLogsForTag(BaseWebView.TAG).last().msg)
        web.onActivityResult(Tencent.REQUEST_LOGIN, Activity.RESULT_OK, Intent().putExtra("errorCode", 100044).putExtra("errorMessage", "denied"))
        assertEquals("TencentListener onError UiError 100044 denied", ShadowLog.getLogsForTag(BaseWebView.TAG).last().msg)
    }
}
