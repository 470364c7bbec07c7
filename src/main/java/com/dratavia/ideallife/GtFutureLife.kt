/*
 * Keeps process-wide host state in a lazily created singleton, with companion statics mapping
 * process names to their Application. Application.onCreate must call initApplication first: in the
 * main process it stores the default Application and android id, and in every process it sets up
 * user info, routing and the network client. An activity then calls initGtView to bind itself,
 * create the hidden BaseWebView on the bundled index page and register for EventBus and foreground
 * changes, which onDestroy releases. openApplet stays blocked until a MainWebInitedEvent sets
 * isInitFinish.
 */
package com.dratavia.ideallife

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Process
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.webkit.ValueCallback
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.Utils
import com.dratavia.commonlib.BaseApplication
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.event.MainWebInitedEvent
import com.dratavia.ideallife.helper.LocationHelper
import com.dratavia.ideallife.manager.MrActivityManager
import com.dratavia.ideallife.view.BaseWebView
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.ArouterEngine
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.DomainUrlParser
import com.dratavia.module_common_business.utils.ShakeUtils
import com.dratavia.platform.router.NavRouter
import com.sollenia.sdk.manager.WebViewManager
import com.sollenia.sdk.util.LogUtil
import com.sollenia.sdk.view.MrWebView
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.tbruyelle.rxpermissions2.RxPermissions
import com.yanzhenjie.permission.AndPermission
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class GtFutureLife {
    /**
     * Starts false and only onMessageEvent sets it; nothing resets it, so it stays true across
     * onDestroy and a later initGtView.
     */
    private var isInitFinish = false  //判断web页面是否初始化完成

    var lastTownId: String? = null
    var permissions: RxPermissions? = null

    var virtualWeb: BaseWebView? = null

    /**
     * 定义boolean标志判断是否是app第一次打开 true为第一次打开，反之不是
     */
    var isFirstOpen: Boolean = false

    companion object {
        /**
         * Reading this before initApplication has run in the main process throws
         * UninitializedPropertyAccessException, because sDefault is lateinit and assigned only
         * there.
         */
        val default: Application
            get() = sDefault
        /**
         * Each process that runs initApplication adds itself under its own name, so a repeat call
         * in the same process replaces the entry.
         */
        private val sInstances = HashMap<String, Application>()
        private lateinit var sDefault: Application

        fun getInstance(processName: String): Application? {
            return sInstances[processName]
        }

        var applicationId = "com.dratavia.ideallife"
        var versionCode = 102
        var versionName = "1.0.2"
        var webVersionName = "V0.0.0"

        /**
         * GTHolder is a nested object, so INSTANCE is built once, on the first call, under JVM
         * class-initialisation locking.
         */
        fun getInstance(): GtFutureLife {
            return GTHolder.INSTANCE
        }

        fun exit() {
            System.exit(0)
            throw RuntimeException("System.exit returned normally, while it was supposed to halt JVM.")
        }
    }

    private object GTHolder {
        val INSTANCE = GtFutureLife()
    }


    /**
     * Stays empty outside the main process, since only the main-process branch of initApplication
     * fills it; deviceId returns it as is.
     */
    private var sAndroidId: String = ""
    /**
     * Registered in initGtView, so location updates start when the app comes to the foreground and
     * stop when it goes to the background.
     */
    private val mAppStatusChangedListener = object : Utils.OnAppStatusChangedListener {
        override fun onForeground() {
            LocationHelper.register()
        }

        override fun onBackground() {
            LocationHelper.unregister()
        }
    }

    val FILECHOOSER_RESULTCODE = 120
    var mUploadMessage: ValueCallback<Uri>? = null
    var mUploadCallbackAboveL: ValueCallback<Array<Uri>>? = null


    val deviceId: String
        get() = sAndroidId

    var mShakeUtils: ShakeUtils? = null
    var mActivityCtx: AppCompatActivity? = null

    fun initApplication(
        context: Application,
        applicationId: String,
        wechatAppId: String
    ) {
        LogUtil.setEnable(true)
        val start = System.currentTimeMillis()
        GtFutureLife.applicationId = applicationId


        // Example: package com.dratavia.fangshanxia running as com.dratavia.fangshanxia:push fails
        // this check, so that process gets no sDefault, yet the steps below still run.
        if (isMainProcess(context)) {
            sAndroidId = DeviceUtils.getAndroidID()
            sDefault = context
            // Activity容器
            MrActivityManager.initialize(context)
        }

        sInstances.put(getProcessNameCompat(context), context)
        UserInfoHelper.init(context, applicationId)
        // 路由
        NavRouter.getInstance()
            .setWebPageUrl(Uri.parse(""))
            .setRouterEngine(ArouterEngine.init(context))
        // The header is added before init, and putDomain and the URL parser are applied afterwards
        // to the same singleton.
        GTNetworkManager.getInstance()
            .addHeader("Content-Type", "application/x-www-form-urlencoded")
            .init(context, "https://gateway.example:18762/")
        GTNetworkManager.getInstance()
            .putDomain("base_app", "https://usergw.example")
        GTNetworkManager.getInstance().setUrlParser(DomainUrlParser())
        LogUtil.d(
            "Application",
            "Application Init Cost: " + (System.currentTimeMillis() - start)
        )
    }

    fun isMainProcess(context: Application): Boolean {
        return context.packageName == getProcessNameCompat(context)
    }

    /**
     * From Android P it delegates to BaseApplication.getProcessName; earlier it scans running
     * processes for the current pid and returns an empty string when none matches, which makes
     * isMainProcess false.
     */
    fun getProcessNameCompat(context: Application): String {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return BaseApplication.getProcessName()
        }
        var processName = ""
        val myPid = Process.myPid()
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        for (item in manager.runningAppProcesses) {
            if (item.pid == myPid)
                processName = item.processName
        }
        return processName
    }


    /**
     * Reads default, so the main-process initApplication must have run; location updates start
     * only if fine location is among the granted permissions, and a denial has no handler.
     */
    fun initPermission() {
        val pres = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        AndPermission.with(default)
            .runtime()
            .permission(pres)
            .onGranted {
                if (it.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    LocationHelper.register()
                }
            }.start()
    }

    /**
     * Call after initApplication, because the status bar lookup reads default; mActivityCtx is set
     * first so openApplet can navigate from this activity.
     */
    fun initGtView(activity: AppCompatActivity) {
        mActivityCtx = activity
        virtualWeb = BaseWebView(activity)
        permissions = RxPermissions(activity)
        virtualWeb?.loadUrl("file:///android_asset/main/index.html")
        initRefresh()
        // EventBus throws if the same subscriber registers twice, so a repeat initGtView skips
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
        AppUtils.registerAppStatusChangedListener(this, mAppStatusChangedListener)
        virtualWeb?.run {
            WebViewManager.setMain(this)
            register(activity, "main", MrWebView.Group.MAIN)
            registerTencentSdk("YOUR_TENCENT_APP_ID", activity)
            setStatusBarHeight(getSystemBarHeight())
            AppConfig.setStatusBarHeight(getSystemBarHeight())
            initWebApi(this, activity)
        }

    }

    /**
     * Shows a toast and returns until MainWebInitedEvent has arrived; afterwards it navigates only
     * while an activity is bound, so after onDestroy it does nothing.
     */
    fun openApplet() {
        if (!isInitFinish) {
            ToastUtils.showShort("页面正在初始化，请稍后")
            return
        }
        mActivityCtx?.run {
            CommonBusinessUtils.navigatorVirtualWeb(this, "/miniAppList", true, true, null)
        }
    }

    /**
     * The applet JSON becomes an AppletEntity marked APPLY_HOME for the auth check; any exception
     * from parsing or the check is printed to standard output and not rethrown.
     */
    fun openSingleApplet(applet: String, context: Context) {
        try {
            val appletEntity = GsonUtils.fromJson(applet, MainHomepageEntity.AppletEntity::class.java)
            val applicationUser = AppConfig.getApplicationUser()
            appletEntity.setUrlTypeChild("APPLY_HOME")
            CommonBusinessUtils.checkAuth(applicationUser, null, appletEntity, context)
        } catch (e: Exception) {
            print(e)
        }
    }

    private fun initWebApi(webView: BaseWebView, activity: AppCompatActivity) {
        // 视频全屏切换时调整系统UI
        webView.mVideoScreenChangeListener = object : BaseWebView.OnVideoScreenChangeListener {
            override fun onVideoScreenChange(isFullScreen: Boolean) {
                webView.systemUiVisibility =
                    if (isFullScreen) View.SYSTEM_UI_FLAG_FULLSCREEN else View.SYSTEM_UI_FLAG_VISIBLE
            }
        }

    }


    /**
     * 注销事件订阅与监听
     */
    fun onDestroy() {
        // Undoes the EventBus and app-status registrations made in initGtView and lets the
        // activity and its web view go.
        EventBus.getDefault().unregister(this)
        AppUtils.unregisterAppStatusChangedListener(this)
        // The main web view is cleared from WebViewManager before it is destroyed, and the fields
        // are nulled so the activity is released.
        WebViewManager.setMain(null)
        virtualWeb?.destroy()
        virtualWeb = null
        mActivityCtx = null
        mShakeUtils?.run {
            onPause()
        }

        mShakeUtils = null
    }


    /**
     * Does nothing before initGtView or after onDestroy, because virtualWeb is null then.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        virtualWeb?.onActivityResult(requestCode, resultCode, data)
    }


    /**
     * getIdentifier returns 0 when the platform has no status_bar_height dimen, so the method then
     * returns 0 instead of failing.
     */
    protected fun getSystemBarHeight(): Int {
        val resources = GtFutureLife.default.resources
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        //根据资源ID获取响应的尺寸值
        return if (resourceId > 0) {
            resources.getDimensionPixelSize(resourceId)
        } else 0
    }

    private fun initRefresh() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    /**
     * BACKGROUND delivery runs this off the main thread when the event is posted from it, while
     * openApplet reads the flag on its caller's thread.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    fun onMessageEvent(event: MainWebInitedEvent) {
        LogUtil.i(Companion::class.java.simpleName, "gt-futurelife" + event)
        isInitFinish = true
    }
}
