/*
 * Runs start only after privacy consent, either stored from before or given in the dialog. start
 * hooks up EventBus, the shared web view and the tab navigator, shows the cached tabs, then
 * fetches fresh ones. Tabs travel as JSON under "main_tabs": loadCache writes them and showTabs
 * reads them back. Requests go through startRequest so onDestroy cancels them together.
 */
package com.dratavia.ideallife.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.GtFutureLife
import com.dratavia.ideallife.R
import com.dratavia.ideallife.event.MainWebInitedEvent
import com.dratavia.ideallife.func.main.MainHomepageFragment
import com.dratavia.ideallife.view.PrivacyDialog
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.data.homepage.TabTotalEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.ShakeUtils
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.github.salomonbrys.kotson.jsonObject
import com.sollenia.sdk.activity.BaseActivity
import com.sollenia.sdk.util.LogUtil
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_main_native.*
import net.lucode.hackware.magicindicator.FragmentContainerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/** Launcher: privacy consent, tab bar with its pages, the main web page, login state and shake. */
class MainNativeActivity : BaseActivity() {
    companion object {
        const val TAG = "MainNativeActivity"
        const val ACTION_NEW_MESSAGE = "com.dratavia.ideallife.NEW_MESSAGE"
    }

    /**
     * Filled only from the cached tab list; switchPages casts each entry to SingleTabEntity.
     */
    val tabs = ArrayList<Any>()
    lateinit var mFragmentContainerHelper: FragmentContainerHelper
    private val mNavigator by lazy { CommonNavigator(this) }
    private val mHome by lazy { MainHomepageFragment() }
    private val mDisposables = CompositeDisposable()
    private var mReceiver: BroadcastReceiver? = null
    private var mLogin = false

    override fun onCreate(savedInstanceState: Bundle?) {
        hideActionBar()
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_native)
        // Shake detection is set up before the consent check, so it exists even while the dialog
        // shows.
        GtFutureLife.getInstance().mShakeUtils = ShakeUtils(this).apply { setOnShakeListener(ShakeListener(this@MainNativeActivity)) }
        // The flag is written only by the dialog's accept callback, so the dialog returns until
        // accepted once.
        if (UserInfoHelper.getBoolean("privacy_agreed")) return start()
        PrivacyDialog(this) {
            UserInfoHelper.putBoolean("privacy_agreed", true)
            start()
        }.apply {
            mCreateListener = PrivacyDialogCreateListener(this@MainNativeActivity, getString(R.string.main_privacy), this)
            mCancelListener = PrivacyCancelListener
        }.show()
    }

    private fun start() {
        // Registered only once start runs, so onWebInited cannot arrive before consent.
        EventBus.getDefault().register(this)
        GtFutureLife.getInstance().initGtView(this)
        GtFutureLife.getInstance().initPermission()
        GtFutureLife.getInstance().virtualWeb?.let {
            it.callback = WebViewCallback(this)
            main_web.addView(it)
        }
        // The _go view goes back to the first tab; switchTabBack ignores it while no tabs exist.
        _go.setOnClickListener { switchTabBack(0) }
        mNavigator.isAdjustMode = true
        mNavigator.adapter = TabNavigatorAdapter(this)
        main_tabs.setNavigator(mNavigator)
        mFragmentContainerHelper = FragmentContainerHelper(main_tabs)
        showTabs()
        // Cached tabs show at once; false means the fetched tabs redraw without the homepage
        // refresh event.
        loadCache(false)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWebInited(event: MainWebInitedEvent) {
        // Once the page is ready it is asked for the MAIN group's token, with needRefresh true.
        GtFutureLife.getInstance().virtualWeb?.requestExec("user.token", jsonObject("group" to "MAIN"), null, SetTokenToHeaderCallback(this, true))
    }

    /** Fetches the tabs of the town now set; on a refresh (the login's), the homepage reloads with them. */
    fun loadCache(refresh: Boolean = true) {
        startRequest(api().queryTabs(RequestParamsBuilder().putString("townId", AppConfig.getCurrentTownId()).build()),
                object : CommSubscriber<BaseResponse<TabTotalEntity>>(this, TAG) {
                    override fun onResponse(response: BaseResponse<TabTotalEntity>) {
                        // Stored before showTabs, which reads tabs only from this saved copy,
                        // never from response directly.
                        UserInfoHelper.putString("main_tabs", GsonUtils.toJson(response.data))
                        showTabs()
                        if (refresh) RxBusHelper.post(BaseEvent.withType("commonrefresh_tab"))
                    }
                })
    }

    private fun showTabs() {
        // A missing or unreadable cache makes fromJson2 give null, leaving the current tabs
        // untouched.
        val cache = GsonUtils.fromJson2(UserInfoHelper.getString("main_tabs"), TabTotalEntity::class.java) ?: return
        tabs.clear()
        tabs.addAll(cache.list)
        mNavigator.adapter.notifyDataSetChanged()
        // Tab 0 is selected later from the view's message queue, not inside this call.
        main_tabs.post(SwitchPageRunnable(this, 0))
    }

    fun switchPages(index: Int) {
        // index must lie within tabs; any other element type makes the cast throw.
        val tab = tabs[index] as TabTotalEntity.SingleTabEntity
        // The native page area shows only for HOME; e.g. tabType "MALL" hides it and opens
        // "/mall".
        main_page.visibility = if (tab.tabType == "HOME") View.VISIBLE else View.GONE
        if (tab.tabType == "HOME") {
            // The home fragment is added once and kept; allowing state loss avoids a throw after
            // onSaveInstanceState.
            if (!mHome.isAdded) supportFragmentManager.beginTransaction().add(R.id.main_page, mHome).commitNowAllowingStateLoss()
        } else {
            CommonBusinessUtils.navigatorVirtualWeb(this, "/${tab.tabType?.lowercase()}")
        }
    }

    fun switchTabBack(index: Int) {
        if (index < tabs.size) SwitchPageRunnable(this, index).run()
    }

    fun isLogin() = mLogin

    fun setLogin(login: Boolean) {
        mLogin = login
    }

    val mUser: UserEntity? get() = AppConfig.getApplicationUser()

    fun setLastTownId(id: String?) {
        GtFutureLife.getInstance().lastTownId = id
    }

    fun showProjectChooseDialog(areaId: String?) {
        // A null areaId goes into the request as is, but to the subscriber as "".
        startRequest(api().verifyRoom(RequestParamsBuilder().putString("areaId", areaId).buildRequestBody()),
                ProjectChooseSubscriber(this, areaId ?: "", this, TAG))
    }

    fun addUserPoints() {
        startRequest(api().addUserPoints(RequestParamsBuilder().buildRequestBody()), AddUserPointsSubscriber(this, this, TAG))
    }

    fun dealWithSip() {
        LogUtil.i(TAG, "sip login: user ${GsonUtils.toJson(mUser)} of town ${AppConfig.getCurrentTownId()}")
    }

    fun dealWithReceiver() {
        if (mReceiver != null) return
        mReceiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // The intent's action, or "" when it has none, is sent as params["action"].
                RxBusHelper.post(BaseEvent.withType("commonquery_message_count").apply { params["action"] = intent.action ?: "" })
            }
        }
        registerReceiver(mReceiver, IntentFilter(ACTION_NEW_MESSAGE))
    }

    fun <T> startRequest(flowable: Flowable<T>, subscriber: CommSubscriber<T>) {
        // Work runs on the io scheduler and results on the main thread; onDestroy disposes it with
        // the rest.
        mDisposables.add(flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(subscriber))
    }

    private fun api() = GTNetworkManager.getInstance().create(UserInfoApiService::class.java)

    override fun onResume() {
        super.onResume()
        GtFutureLife.getInstance().mShakeUtils?.onResume()
    }

    override fun onPause() {
        super.onPause()
        GtFutureLife.getInstance().mShakeUtils?.onPause()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        GtFutureLife.getInstance().onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroy() {
        // Requests are cancelled first, so no late response reaches the activity while it is torn
        // down.
        mDisposables.dispose()
        mReceiver?.let { unregisterReceiver(it) }
        EventBus.getDefault().unregister(this)
        GtFutureLife.getInstance().onDestroy()
        super.onDestroy()
    }
}
