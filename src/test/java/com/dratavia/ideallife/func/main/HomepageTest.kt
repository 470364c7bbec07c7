/*
 * Robolectric tests for the main homepage fragment, run against a backend started once per class.
 * Each test opens the fragment in a new host activity for a town id. It then drives the fragment
 * through clicks, bus events and pull-to-refresh, and uses until() to wait for the list, header,
 * badge or recorded routes to match. Navigation is never performed: setUp installs a router engine
 * that only appends to routes. Shared settings live in AppConfig and in the network manager's
 * access-token header, which tests change mid-run to steer what the backend returns.
 */
package com.dratavia.ideallife.func.main

import android.Manifest
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dratavia.HomepageImpl
import com.dratavia.backend.Backend
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.AiManageDialogActivity
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.router.NavRouter
import com.dratavia.platform.router.RouterEngine
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollenia.sdk.activity.NewCameraActivity
import org.junit.Assert.*
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.io.File
import io.reactivex.Flowable
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.CommSubscriber
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HomepageTest {
    /**
     * Backend.start() runs once for the class, and its return value goes into the gt.server
     * property before any test builds a fragment.
     */
    companion object { @BeforeClass @JvmStatic fun server() { System.setProperty("gt.server", Backend.start()) } }

    /**
     * Each navigation is recorded as the path followed by the EXTRA_PARAMS string, so one entry
     * shows both target and payload. JUnit builds a new instance per test, so the list starts
     * empty each time.
     */
    private val routes = ArrayList<String>()
    /**
     * The activity holding the fragment under test; open() destroys the previous one before
     * building the next.
     */
    private var host: ActivityController<FragmentActivity>? = null

    @Before fun setUp() {
        // This engine replaces real navigation: nothing is started and the target is only recorded
        // into routes.
        NavRouter.getInstance().setRouterEngine(object : RouterEngine {
            override fun navigate(context: Context, path: String, extras: Bundle) { routes.add(path + extras.getString("EXTRA_PARAMS")) }
        })
        // The backend sees tok-owner on every request until a test swaps the header for tok-busy
        // or tok-nobody.
        GTNetworkManager.getInstance().addHeader("access-token", "tok-owner")
        AppConfig.isLogin = true
        AppConfig.currentAreaName = "东城花园"
        // Permissions are granted on the application before any activity is built, so permission
        // checks made by the fragment, camera and assistant screens find them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
    }

    /**
     * The town id is set before the activity and fragment exist, so the first load uses it.
     * commitNow attaches the fragment synchronously, so its view is there when open returns.
     */
    private fun open(town: String): MainHomepageFragment {
        host?.destroy()
        AppConfig.currentTownId = town
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        return MainHomepageFragment().also { host!!.get().supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow() }
    }

    /**
     * Polls at most 151 times. Each round advances the main looper by 100 ms of virtual time,
     * checks the condition, then sleeps 30 ms of real time so background network work can deliver.
     * That gives about 15 s virtual and 4.5 s real before fail().
     */
    private fun until(what: () -> Boolean) {
        for (i in 0..150) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); if (what()) return; Thread.sleep(30) }
        fail()
    }

    private fun <T : View> MainHomepageFragment.v(id: Int) = view!!.findViewById<T>(id)
    /**
     * Item 0 is dropped and every later item must be a SingleWidgetEntity, or the cast throws. For
     * example, [header, NEW2021_010 widget, WLF002 widget] gives ["NEW2021_010", "WLF002"].
     */
    private fun codes(page: MainHomepageFragment) = page.mItems.drop(1).map { (it as SingleWidgetEntity).templateCode }
    /**
     * Draws img_new onto an 80x80 bitmap through a Canvas whose drawText only records its text, so
     * the result is the strings the badge paints. An empty list means no text was drawn.
     */
    private fun badge(page: MainHomepageFragment) = ArrayList<String>().also { drawn ->
        page.v<View>(R.id.img_new).draw(object : Canvas(Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888)) {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) { drawn.add(text) }
        })
    }

    @Test fun homepage() {
        // open is called inside the condition, so each poll builds a new fragment for town 2 until
        // one shows the two-widget list.
        until { codes(open("2")) == listOf("NEW2021_010", "WLF002") }
        val page = open("1")
        // Right after open("1") and before any wait, the new fragment already lists the codes from
        // the town-2 load, not the town-1 response.
        assertEquals(listOf("NEW2021_010", "WLF002"), codes(page))
        // Town 1 then fills in: 22 widgets after item 0, three applets, a banner and the bg1 image
        // URL.
        until { codes(page).size == 22 && page.mHeader.applet?.size == 3 && page.mHeader.banner != null && page.mHeader.bannerImgUrl == "http://127.0.0.1/bg1.png" }
        until { page.v<View>(R.id.img_new).visibility == View.VISIBLE }
        // The unread count is drawn as text on the badge, "2" for tok-owner at this point.
        assertEquals(listOf("2"), badge(page))
        // The header is the first child of rw_main and shows the area name set in setUp.
        val header = page.v<ViewGroup>(R.id.rw_main).getChildAt(0)
        assertEquals("东城花园", header.findViewById<TextView>(R.id.txt_home_area).text)
        assertEquals(3, header.findViewById<RecyclerView>(R.id.rw_home_applet).adapter!!.itemCount)
        // The banner click goes through the recording router, so routes[0] is the only evidence of
        // navigation.
        header.findViewById<View>(R.id.img_home_banner).performClick()
        assertTrue(routes[0].startsWith("/gt/link") && "market" in routes[0])

        // Changing the town id alone reloads nothing; the refresh-applet event makes the fragment
        // fetch applets again, and town 2 has one.
        AppConfig.currentTownId = "2"
        RxBusHelper.post(BaseEvent.withType("commonquery_refresh_applet"))
        until { page.mHeader.applet.size == 1 }
        AppConfig.currentAreaName = "西城公寓"
        // autoRefresh reloads the whole page, picking up the new area name and town 2's widgets
        // and bg2 banner.
        page.v<SmartRefreshLayout>(R.id._refresh).autoRefresh()
        until { codes(page) == listOf("NEW2021_010", "WLF002") && page.mHeader.bannerImgUrl == "http://127.0.0.1/bg2.png" }
        assertEquals("西城公寓", page.v<TextView>(R.id.txt_area_name).text)

        // After ids 1 and 2 are marked read, the count query is reposted on every poll, so a query
        // that ran before the saves landed is followed by a later one.
        for (id in 1..2) RxBusHelper.post(BaseEvent.withType("commonsave_msg_read").apply { params["id"] = id })
        until {
            RxBusHelper.post(BaseEvent.withType("commonquery_message_count").apply { params["from"] = "test" })
            page.v<View>(R.id.img_new).visibility == View.GONE
        }
        assertEquals(listOf<String>(), badge(page))
        // The count is queried under tok-busy, and the badge must then paint "99+".
        GTNetworkManager.getInstance().addHeader("access-token", "tok-busy")
        until {
            RxBusHelper.post(BaseEvent.withType("commonquery_message_count").apply { params["from"] = "test" })
            badge(page) == listOf("99+")
        }
        // With the town id back to 1, commonrefresh_tab must restore the 22-widget list.
        AppConfig.currentTownId = "1"
        RxBusHelper.post(BaseEvent.withType("commonrefresh_tab"))
        until { codes(page).size == 22 }
    }

    /**
     * Each widget's view type must resolve to a binder named after its template code; for example,
     * WLF002 maps to MainHomepageCommonWLF002Binder. Item i matches codes[i - 1] because codes
     * drops item 0.
     */
    @Test fun templates() {
        val page = open("1")
        until { codes(page).size == 22 }
        for (i in 1 until page.mItems.size) {
            val binder = page.mAdapter.typePool.getItemViewBinder(page.mAdapter.getItemViewType(i))
            assertEquals("MainHomepageCommon${codes(page)[i - 1]}Binder", binder.javaClass.simpleName)
        }
    }

    /**
     * Runs the scan flow twice: first with an image holding a QR code of a widget cell JSON, then
     * with a plain white image.
     */
    @Test fun scan() {
        val page = open("1")
        val cell = """{"title":"door","url":"http://127.0.0.1/door","jumpType":"1"}"""
        val m = QRCodeWriter().encode(cell, BarcodeFormat.QR_CODE, 240, 240)
        for (qr in listOf(true, false)) {
            // Pixels are row-major: index it maps to x = it % 240 and y = it / 240, so 241 is (1,
            // 1). When qr is false every pixel is white.
            val pixels = IntArray(240 * 240) { if (qr && m[it % 240, it / 240]) Color.BLACK else Color.WHITE }
            val png = ByteArrayOutputStream().also { Bitmap.createBitmap(pixels, 240, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
            val file = File.createTempFile("scan", ".png").apply { writeBytes(png.toByteArray()) }
            // camerakit.image carries this round's PNG path and is cleared after both rounds.
            System.setProperty("camerakit.image", file.path)
            page.v<View>(R.id.img_scan).performClick()
            // The camera activity is built from the intent that the scan click started on the host
            // activity.
            val camera = Robolectric.buildActivity(NewCameraActivity::class.java, shadowOf(host!!.get()).nextStartedActivity).setup().get()
            camera.findViewById<View>(com.sollenia.sdk.R.id._capture).performClick()
            until { camera.findViewById<View>(com.sollenia.sdk.R.id._preview).visibility == View.VISIBLE }
            camera.findViewById<View>(com.sollenia.sdk.R.id._ok).performClick()
            // A decoded cell navigates to /gt/link with its door URL, while the blank image only
            // shows the failure toast.
            if (qr) until { routes.any { it.startsWith("/gt/link") && "door" in it } }
            else until { ShadowToast.getTextOfLatestToast() == "识别失败" }
        }
        System.clearProperty("camerakit.image")
    }

    @Test fun assistant() {
        val tones = ArrayList<Any>()
        // Each media source the player is given is added to tones, so its size counts the sounds
        // played.
        ShadowMediaPlayer.setMediaInfoProvider { tones.add(it); ShadowMediaPlayer.MediaInfo() }
        System.setProperty("aiui.utterance", "OPEN_DOOR")
        val events = ArrayList<BaseEvent>()
        // Subscribed before the fragment exists so no assistant event is missed; the subscription
        // is disposed at the end.
        val bus = RxBusHelper.toObservable(BaseEvent::class.java).subscribe { events.add(it) }
        val page = open("1")
        val content = host!!.get().findViewById<ViewGroup>(android.R.id.content)
        // The first tap on img_ai adds a guide overlay as the second child of content. Tapping the
        // guide removes it, leaving one child.
        page.v<View>(R.id.img_ai).performClick()
        val guide = content.getChildAt(1) as ViewGroup
        assertEquals("点击这里唤醒智能助手", (guide.getChildAt(0) as TextView).text)
        guide.performClick()
        assertEquals(1, content.childCount)

        // Two seconds of virtual time pass before the second tap, which must play exactly one
        // sound and start AiManageDialogActivity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        page.v<View>(R.id.img_ai).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(1, tones.size)
        val started = shadowOf(host!!.get()).nextStartedActivity
        assertEquals(AiManageDialogActivity::class.java.name, started.component!!.className)
        val dialog = Robolectric.buildActivity(AiManageDialogActivity::class.java, started).setup().get()
        // The dialog posts commonai_input while listening, then commonai_result carrying the
        // matched CellWidgetEntity. After that the dialog is finishing and a door route is
        // recorded.
        until { events.any { it.type == "commonai_input" } }
        assertEquals("正在聆听…", dialog.findViewById<TextView>(R.id.txt_home_ai_tip).text)
        until { events.any { it.type == "commonai_result" } }
        assertEquals("开门", (events.first { it.type == "commonai_result" }.params["result"] as CellWidgetEntity).title)
        assertTrue(dialog.isFinishing && routes.any { "door" in it })
        System.clearProperty("aiui.utterance")
        bus.dispose()
    }

    /**
     * HomepageImpl hands back null when asked for the fragment.
     */
    @Test fun provider() = assertNull(HomepageImpl().getMainHomepageFragment())

    /**
     * Two requests sent under tok-nobody through the page's startRequest must both end in onError
     * and never reach onResponse.
     */
    @Test fun badRequestsReachOnError() {
        val page = open("1")
        val errors = ArrayList<String?>()
        val api = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
        GTNetworkManager.getInstance().addHeader("access-token", "tok-nobody")
        fun <T> expectError(request: Flowable<T>) = page.startRequest(request, object : CommSubscriber<T>(page.mActivityCtx, "") {
            override fun onResponse(response: T) = fail()
            override fun onError(t: Throwable?) { errors.add(t?.message) }
        })
        expectError(api.queryBanner(RequestParamsBuilder().build()))
        expectError(api.queryMessageCount(RequestParamsBuilder().build()))
        until { errors.size == 2 }
        // Only the text before the first space is kept, and the list is sorted because the two
        // answers can arrive in either order. Between them, the banner and message-count requests
        // must give one 400 and one 401.
        assertEquals(listOf("400", "401"), errors.map { it!!.substringBefore(' ') }.sorted())
    }
}
