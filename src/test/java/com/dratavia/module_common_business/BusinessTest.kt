/*
 * Robolectric tests that drive the common-business views inside a bare FragmentActivity: the
 * homepage widget binders, the applet and feedback-history adapters, a wrapping pager adapter with
 * tab title views, and the shake detector. setUp swaps in a router engine and a main web view that
 * only append the requested path to seen. Each test then checks navigation by comparing seen with
 * the list of paths it expects. Lists go through show, which measures and lays out a RecyclerView
 * at a fixed size so rows exist and are bound before any assertion, and find and text read the
 * views that result. Tests that rebind a holder call onBindViewHolder directly to imitate
 * recycling.
 */
package com.dratavia.module_common_business

import android.content.Context
import android.graphics.Color
import android.hardware.Sensor
import android.hardware.SensorManager
import android.os.Bundle
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v4.view.ViewPager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.FeedHistoryEntity
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.AppletEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.utils.ShakeUtils
import com.dratavia.module_common_business.view.EasyPagerAdapter
import com.dratavia.module_common_business.view.FeedHistoryBackAdapter
import com.dratavia.module_common_business.view.ListTabIndicatorTitleView
import com.dratavia.module_common_business.view.adapter.AppletAdapter
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_010Binder
import com.dratavia.platform.router.NavRouter
import com.dratavia.platform.router.RouterEngine
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.manager.WebViewManager
import com.sollenia.sdk.view.MrWebView
import me.drakeet.multitype.ItemViewBinder
import me.drakeet.multitype.MultiTypeAdapter
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class BusinessTest {
    /**
     * Built anew in every setUp; every view in the tests uses it as context, and show replaces its
     * content view.
     */
    private lateinit var act: FragmentActivity
    /**
     * Paths handed to either fake in setUp, in call order; tests clear it or compare it whole, so
     * an extra or missing navigation fails.
     */
    private val seen = ArrayList<String>()

    @Before fun setUp() {
        act = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // Every router navigation is reduced to its path; context and extras are dropped.
        NavRouter.getInstance().setRouterEngine(object : RouterEngine {
            override fun navigate(context: Context, path: String, extras: Bundle) { seen += path }
        })
        WebViewManager.setMain(object : MrWebView(act) {
            // Web-view actions count as navigation through the path field of params; a call with
            // null params or no path string throws and fails the test.
            override fun requestExec(action: String, from: JsonObject, params: JsonElement?, callback: CallbackManager.Callback?) {
                seen += params!!.asJsonObject["path"].asString
            }
        })
        // Cleared for every test, so applet clicks start with no applicationUser, which the /login
        // step of the applet test expects.
        AppConfig.applicationUser = null
    }

    /**
     * Measuring and laying out at exactly 1080 by 6000 pixels makes the RecyclerView create and
     * bind its rows at once, without waiting for a frame; the tall height fits every item used
     * here, so getChildAt(i) is item i.
     */
    private fun show(adapter: RecyclerView.Adapter<*>) = RecyclerView(act).apply {
        layoutManager = LinearLayoutManager(act)
        this.adapter = adapter
        act.setContentView(this)
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 6000)
    }

    /**
     * Depth-first, parent before children, returning the first view the predicate accepts or null;
     * the sequence is lazy, so the search stops at the first hit.
     */
    private fun find(v: View, p: (View) -> Boolean): View? = if (p(v)) v else
        (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it), p) }.firstOrNull() }

    private fun text(v: View, id: Int) = v.findViewById<TextView>(id).text.toString()

    /**
     * A cell with url page-name, urlType H5 and jumpType 1; the binder test expects a click on
     * such a cell to end in exactly one navigation to /gt/link.
     */
    private fun cell(name: String) = CellWidgetEntity().apply { title = name; url = "page-$name"; urlType = "H5"; jumpType = "1" }

    @Suppress("UNCHECKED_CAST")
    @Test fun everyBinderShowsItsWidgetAndOpensACell() {
        // 22 template codes: WLF001 to WLF009, then WLF0010 to WLF0012 because the number is
        // appended unpadded, and NEW2021_001 to NEW2021_010, padded to three digits by %03d.
        for (code in (1..12).map { "WLF00$it" } + (1..10).map { "NEW2021_%03d".format(it) }) {
            // Each binder class is looked up by name and built through its first constructor, so a
            // missing class or a differently shaped first constructor fails here.
            val c = Class.forName("com.dratavia.module_common_business.viewbinder.MainHomepageCommon${code}Binder").constructors[0]
            // A two-parameter constructor gets the activity and a fresh Fragment, any other only
            // the activity; the unchecked cast to ItemViewBinder is why the warning is suppressed.
            val binder = (if (c.parameterTypes.size == 2) c.newInstance(act, Fragment()) else c.newInstance(act)) as ItemViewBinder<SingleWidgetEntity, *>
            val widget = SingleWidgetEntity().apply {
                // Two cells, so binders that lay out more than one cell still have one to click.
                templateCode = code; locationDescription = "title $code"; recommendationContentResponseDTOList = listOf(cell("a"), cell("b"))
            }
            val root = show(MultiTypeAdapter(listOf(widget)).apply { register(SingleWidgetEntity::class.java, binder) }).getChildAt(0)
            // The code is the assertion message, so a failure names the binder; the title must
            // appear as the text of some TextView.
            assertNotNull(code, find(root) { it is TextView && it.text == "title $code" })
            // Anything recorded while the row was bound is dropped, so only the click below
            // counts.
            seen.clear()
            // Clicks the first clickable view in depth-first order, skipping the more link by its
            // id; !! fails the test when a binder has no clickable view.
            find(root) { it.hasOnClickListeners() && it.id != R.id.txt_more }!!.performClick()
            assertEquals(code, listOf("/gt/link"), seen)
        }
    }

    @Test fun appletsOpenThroughAuthOrTheAppletList() {
        val applet = AppletEntity().apply { applyName = "门禁"; applyImgBackground = "#1677ff"; appId = "a1" }
        // The second entity is the isOther entry, shown as the all-apps item.
        val rv = show(AppletAdapter(act, mutableListOf(applet, AppletEntity().apply { isOther = true }), R.layout.common_item_applet))
        assertEquals("门禁", text(rv.getChildAt(0), R.id.txt_applet_name))
        assertEquals("全部应用", text(rv.getChildAt(1), R.id.txt_applet_name))
        // The colour string must produce a drawable on the background image.
        assertNotNull(rv.getChildAt(0).findViewById<ImageView>(R.id.img_background).drawable)
        // Four clicks give three paths: the isOther item opens /miniAppList, the applet with no
        // applicationUser opens /login, and of the two clicks made after user OWNER is set, around
        // the two-second idle, only one adds /applet.
        rv.getChildAt(1).performClick()
        rv.getChildAt(0).performClick()
        AppConfig.applicationUser = UserEntity("OWNER")
        rv.getChildAt(0).performClick()
        // Runs the main-looper tasks that fall due within the next two seconds of shadow clock
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS)
        rv.getChildAt(0).performClick()
        assertEquals(listOf("/miniAppList", "/login", "/applet"), seen)
        // A click with a user also sets urlTypeChild on the entity itself.
        assertEquals("APPLY_HOME", applet.urlTypeChild)
    }

    @Test fun recycledRowsShowOnlyTheItemBoundLast() {
        val widget = SingleWidgetEntity().apply { recommendationContentResponseDTOList = listOf(cell("a")) }
        val widgets = MultiTypeAdapter(listOf(widget)).apply { register(SingleWidgetEntity::class.java, MainHomepageCommonNEW2021_010Binder(act)) }
        // The same holder is kept and rebound by hand below, imitating a recycled row.
        val row = show(widgets).run { getChildViewHolder(getChildAt(0)) }
        // Three cells show only pic1 and pic2, and an empty list hides all three, so a bind must
        // also hide what an earlier bind showed.
        for ((cells, shown) in listOf(listOf(cell("a"), cell("b"), cell("c")) to listOf(true, true, false), emptyList<CellWidgetEntity>() to listOf(false, false, false))) {
            widget.recommendationContentResponseDTOList = cells
            widgets.onBindViewHolder(row, 0)
            assertEquals(shown, listOf(R.id.pic1, R.id.pic2, R.id.pic3).map { row.itemView.findViewById<View>(it).visibility == View.VISIBLE })
        }

        val applets = AppletAdapter(act, mutableListOf(AppletEntity().apply { applyImgBackground = "#1677ff" }, AppletEntity().apply { isOther = true }), R.layout.common_item_applet)
        // Holders of the colour applet row and of the isOther row, whose items are swapped next.
        val (applet, more) = show(applets).run { (0..1).map { getChildViewHolder(getChildAt(it)) } }
        // Each holder gets the other row's item; the nulls below check that a bind clears what the
        // previous kind of row left on img_background: the background of the more row and the
        // drawable of the colour row.
        applets.onBindViewHolder(more, 0)
        applets.onBindViewHolder(applet, 1)
        assertNull(more.itemView.findViewById<ImageView>(R.id.img_background).background)
        assertNull(applet.itemView.findViewById<ImageView>(R.id.img_background).drawable)
    }

    @Test fun feedbackShowsQuestionStatusReplyShotsAndTime() {
        // Arguments run question, status, answer, images, gmtCreate; the first entity names
        // gmtCreate and leaves answer and images at their defaults.
        val rv = show(FeedHistoryBackAdapter(act, mutableListOf(FeedHistoryEntity("门坏了", 0, gmtCreate = "01-01"),
                FeedHistoryEntity("灯坏了", 1, "已修好", "a.png;b.png;c.png", "01-02")), R.layout.common_item_feed_history))
        val (open, done) = rv.getChildAt(0) to rv.getChildAt(1)
        // Status 0 shows 未回复 and hides both the answer and the image container.
        assertEquals(listOf("门坏了", "未回复", "01-01"), listOf(R.id.txt_question, R.id.txt_status, R.id.txt_time).map { text(open, it) })
        assertEquals(View.GONE, open.findViewById<View>(R.id.txt_answer).visibility)
        assertEquals(View.GONE, open.findViewById<View>(R.id.ll_container).visibility)
        // Status 1 shows 已回复 with the answer, and the semicolon-separated a.png;b.png;c.png
        // becomes 3 children of ll_container.
        assertEquals(listOf("已回复", "已修好"), listOf(R.id.txt_status, R.id.txt_answer).map { text(done, it) })
        assertEquals(3, done.findViewById<ViewGroup>(R.id.ll_container).childCount)
    }

    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Test fun pagerWrapsItsViewsAndTitlesShowTheSelection() {
        val adapter = object : EasyPagerAdapter<String>(act) {
            override fun createView(position: Int, data: String?) = TextView(act).apply { text = data }
            override fun updateView(position: Int, data: String?, view: View) { (view as TextView).text = data }
        }
        adapter.setData(listOf("x"))
        // The second setData replaces the first list, so the count is 3, not 4.
        adapter.setData(listOf("a", "b", "c"))
        assertEquals(3, adapter.count)
        val pager = ViewPager(act)
        pager.adapter = adapter
        // Two off-screen pages beside page 0 means all three pages are instantiated, giving the
        // pager 3 children.
        pager.offscreenPageLimit = 2
        act.setContentView(pager)
        // Lets the main looper run the pending layout, during which the pager adds its pages.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(3, pager.childCount)
        // Position 4 wraps to index 4 mod 3 = 1, and the view already made for that index is
        // returned rather than a new one.
        assertSame(adapter.views[1], adapter.instantiateItem(pager, 4))

        val nav = CommonNavigator(act)
        nav.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = 2
            override fun getTitleView(context: Context, index: Int) =
                    ListTabIndicatorTitleView(context).apply { text = "t$index"; selectedColor = Color.RED; normalColor = Color.GRAY }
            override fun getIndicator(context: Context?): IPagerIndicator? = null
        }
        val indicator = MagicIndicator(act, null)
        indicator.setNavigator(nav)
        // The helper passes the selection of page 1 to the indicator's navigator, with no
        // ViewPager involved.
        FragmentContainerHelper(indicator).handlePageSelected(1)
        val (t0, t1) = (nav.getChildAt(0) as TextView) to (nav.getChildAt(1) as TextView)
        // Selected title 1 takes selectedColor and fake bold, while title 0 keeps normalColor
        // without bold.
        assertEquals(listOf(Color.GRAY, Color.RED), listOf(t0.currentTextColor, t1.currentTextColor))
        assertEquals(listOf(false, true), listOf(t0.paint.isFakeBoldText, t1.paint.isFakeBoldText))
    }

    @Test fun aShakeCallsTheListener() {
        val sm = act.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // ShadowSensor makes a sensor object that the shadow SensorManager then offers as an
        // accelerometer.
        val sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)
        shadowOf(sm).addSensor(sensor)
        var shakes = 0
        ShakeUtils(act).apply {
            setOnShakeListener(object : ShakeUtils.OnShakeListener { override fun onShake() { shakes++ } })
            // onResume comes after the sensor is added; the events below reach only listeners
            // registered with the SensorManager by then.
            onResume()
        }
        // A resting reading, gravity alone on z, must not count, and a reading of 30 on z must, so
        // shakes ends at 1; both events carry the same timestamp.
        for (z in listOf(9.8f, 30f)) shadowOf(sm).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(floatArrayOf(0f, 0f, z)).setTimestamp(1L).build())
        assertEquals(1, shakes)
    }
}
