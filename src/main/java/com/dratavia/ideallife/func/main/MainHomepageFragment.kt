/*
 * Builds the home screen as a RecyclerView whose row 0 is always the single header entity and
 * whose later rows are widget entities, each drawn by a binder picked from its template code.
 * initData registers the binders and shows cached content through loadCache, which then starts the
 * network reload in loadLatestData. That reload sends separate requests for widgets, applets, the
 * background image and the banner; each one updates only its own part and redraws row 0 or the
 * whole list. The widget, applet and banner responses also rewrite the cache keys "mainHeader" or
 * "mainWidgets", which the next start reads back. A voice path runs from the AI button through a
 * permission request, a ring sound and two agent messages, and mAIUIListener turns agent events
 * into RxBus events and a server lookup in dealAiIntent.
 */
package com.dratavia.ideallife.func.main

import android.Manifest
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.TextUtils
import android.util.Log
import android.view.View

import com.binioter.guideview.GuideBuilder
import com.blankj.utilcode.util.ToastUtils
import com.github.penfeizhou.animation.apng.APNGDrawable
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.commonservice.network.GTNetworkManager
import com.dratavia.ideallife.R
import com.dratavia.ideallife.activity.AiManageDialogActivity
import com.dratavia.ideallife.ai.XunFeiUtils
import com.dratavia.ideallife.func.api.MainApiService
import com.dratavia.ideallife.func.main.viewbinder.HomepageHeaderBinder
import com.dratavia.ideallife.view.SimpleComponent
import com.dratavia.module_common_business.BaseDrataviaFragment
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.module_common_business.UserInfoHelper
import com.dratavia.module_common_business.api.UserInfoApiService
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.SingleLineLinearlayoutDecoration
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_001Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_002Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_003Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_004Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_005Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_006Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_007Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_008Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_009Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonNEW2021_010Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0010Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0011Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF0012Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF001Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF002Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF003Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF004Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF005Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF006Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF007Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF008Binder
import com.dratavia.module_common_business.viewbinder.MainHomepageCommonWLF009Binder
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import com.dratavia.platform.network.RequestParamsBuilder
import com.dratavia.platform.network.entities.BaseResponse
import com.dratavia.platform.router.NavRouter
import com.iflytek.aiui.AIUIAgent
import com.iflytek.aiui.AIUIListener
import com.iflytek.aiui.AIUIMessage
import com.iflytek.aiui.AIUISetting
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.qrcode.QRCode
import com.scwang.smartrefresh.layout.api.RefreshHeader
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent

import java.io.IOException

import kotlinx.android.synthetic.main.fragment_main_homepage.*

import me.drakeet.multitype.ClassLinker
import me.drakeet.multitype.Items
import me.drakeet.multitype.MultiTypeAdapter

import org.json.JSONException
import org.json.JSONObject

/**
 * Owns one AIUI agent and one MediaPlayer for its lifetime, and onDestroy releases both. mItems,
 * mHeader and mWidgets are shared by every network callback, which run independently and can
 * finish in any order.
 */
class MainHomepageFragment : BaseDrataviaFragment() {
    /**
     * Created at most once, by createAgent. It stays null if creation failed, and startVoiceNlp
     * then returns without sending anything.
     */
    private var mAIUIAgent: AIUIAgent? = null
    /**
     * Read only once, when controlSecondFloor enables the two-level header, so changing it after
     * initView does not change the header.
     */
    var mIsSecondOpen = false
    /**
     * Replaced on every openAssetMusics call, and the previous player is released first.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Does no work; setup happens in initView and initData.
     */
    override fun onFirstView() {
    }

    /**
     * Plays the ring sound that comes before voice input. openFd returns a descriptor into the
     * packaged assets, so setDataSource needs the start offset and length to read only this file's
     * bytes.
     */
    private fun openAssetMusics() {
        try {
            val fileDescriptor = this.mActivityCtx.assets.openFd("ring_ai.wav")
            // Releasing the old player before building a new one keeps repeated AI taps from
            // piling up native players.
            mediaPlayer?.release()
            mediaPlayer = MediaPlayer()
            mediaPlayer?.setDataSource(fileDescriptor.fileDescriptor, fileDescriptor.startOffset, fileDescriptor.length)
            fileDescriptor.close()
            mediaPlayer?.prepare()
            mediaPlayer?.isLooping = false
            mediaPlayer?.setOnPreparedListener { it.start() }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * The unread badge is requested again each time the fragment becomes visible to the user.
     * onHiddenChanged and onResume do the same, so several requests may overlap, and each one
     * simply overwrites the badge.
     */
    override fun onUserVisible(isVisible: Boolean) {
        if (isVisible) queryNewMsgCount()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) queryNewMsgCount()
    }

    /**
     * Row 0 must always be mHeader, because every header response calls notifyItemChanged(0).
     * initData, loadHomeTab and loadCache all keep it first.
     */
    val mAdapter = MultiTypeAdapter()
    /**
     * This same Items instance is given to the adapter, so clearing or adding to it changes what
     * the list shows, and a notify call is needed afterwards.
     */
    var mItems = Items()
    /**
     * A single instance that is changed in place and never replaced, so row 0 and the serialized
     * "mainHeader" cache always describe the same object.
     */
    var mHeader = MainHomepageEntity.HeaderEntity()
    /**
     * Holds only the filtered widgets from the last network response. Widgets restored by
     * loadCache go into mItems but not into this list.
     */
    var mWidgets = java.util.ArrayList<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity>()
    /**
     * Created with no Looper argument, so it posts to the thread that builds the fragment. The
     * scan callback uses it to open the link after a delay.
     */
    var mainHandler = Handler()
    /**
     * The order matters here. Binders are registered before items are attached, the header is
     * added before loadCache appends cached widgets, and the adapter is set on rw_main before
     * loadCache calls notifyDataSetChanged.
     */
    override fun initData() {
        mAdapter.register(MainHomepageEntity.HeaderEntity::class.java, HomepageHeaderBinder(mActivityCtx))
        // Registers the widget type one-to-many, so every widget row goes through the class linker
        // below to choose its binder.
        val flow = mAdapter.register(MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity::class.java)

        // The linker returns a binder class, and that class must match one of the instances passed
        // to to(). For example, templateCode "NEW2021_003" picks NEW2021_003Binder, while
        // "WLF001", null or any unknown code falls to WLF001Binder through else. NEW2021_007Binder
        // is the only binder that also receives this fragment.
        flow.to(MainHomepageCommonWLF001Binder(mActivityCtx), MainHomepageCommonWLF002Binder(mActivityCtx),
                MainHomepageCommonWLF003Binder(mActivityCtx), MainHomepageCommonWLF004Binder(mActivityCtx),
                MainHomepageCommonWLF005Binder(mActivityCtx), MainHomepageCommonWLF006Binder(mActivityCtx),
                MainHomepageCommonWLF007Binder(mActivityCtx), MainHomepageCommonWLF008Binder(mActivityCtx),
                MainHomepageCommonWLF009Binder(mActivityCtx), MainHomepageCommonWLF0010Binder(mActivityCtx),
                MainHomepageCommonWLF0011Binder(mActivityCtx), MainHomepageCommonWLF0012Binder(mActivityCtx),
                MainHomepageCommonNEW2021_001Binder(mActivityCtx), MainHomepageCommonNEW2021_002Binder(mActivityCtx),
                MainHomepageCommonNEW2021_003Binder(mActivityCtx), MainHomepageCommonNEW2021_004Binder(mActivityCtx),
                MainHomepageCommonNEW2021_005Binder(mActivityCtx), MainHomepageCommonNEW2021_006Binder(mActivityCtx),
                MainHomepageCommonNEW2021_007Binder(mActivityCtx, this), MainHomepageCommonNEW2021_008Binder(mActivityCtx),
                MainHomepageCommonNEW2021_009Binder(mActivityCtx), MainHomepageCommonNEW2021_010Binder(mActivityCtx))
                .withClassLinker(ClassLinker<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity> { _, item ->
                    // 按组件模板编码选择对应的 binder
                    when (item.templateCode) {
                        "WLF002" -> MainHomepageCommonWLF002Binder::class.java
                        "WLF003" -> MainHomepageCommonWLF003Binder::class.java
                        "WLF004" -> MainHomepageCommonWLF004Binder::class.java
                        "WLF005" -> MainHomepageCommonWLF005Binder::class.java
                        "WLF006" -> MainHomepageCommonWLF006Binder::class.java
                        "WLF007" -> MainHomepageCommonWLF007Binder::class.java
                        "WLF008" -> MainHomepageCommonWLF008Binder::class.java
                        "WLF009" -> MainHomepageCommonWLF009Binder::class.java
                        "WLF0010" -> MainHomepageCommonWLF0010Binder::class.java
                        "WLF0011" -> MainHomepageCommonWLF0011Binder::class.java
                        "WLF0012" -> MainHomepageCommonWLF0012Binder::class.java
                        "NEW2021_001" -> MainHomepageCommonNEW2021_001Binder::class.java
                        "NEW2021_002" -> MainHomepageCommonNEW2021_002Binder::class.java
                        "NEW2021_003" -> MainHomepageCommonNEW2021_003Binder::class.java
                        "NEW2021_004" -> MainHomepageCommonNEW2021_004Binder::class.java
                        "NEW2021_005" -> MainHomepageCommonNEW2021_005Binder::class.java
                        "NEW2021_006" -> MainHomepageCommonNEW2021_006Binder::class.java
                        "NEW2021_007" -> MainHomepageCommonNEW2021_007Binder::class.java
                        "NEW2021_008" -> MainHomepageCommonNEW2021_008Binder::class.java
                        "NEW2021_009" -> MainHomepageCommonNEW2021_009Binder::class.java
                        "NEW2021_010" -> MainHomepageCommonNEW2021_010Binder::class.java
                        else -> MainHomepageCommonWLF001Binder::class.java
                    }
                })
        // The adapter is pointed at mItems before the list is reset, so the header is the first
        // row the adapter ever sees.
        mAdapter.items = mItems
        mItems.clear()
        mItems.add(mHeader)

        rw_main.adapter = mAdapter
        loadCache()
        // The analytics event is always sent, but the news list opens only when the user is logged
        // in; otherwise the tap does nothing more.
        img_msg.setOnClickListener {
            MobclickAgent.onEvent(mActivityCtx, "index_msg_click");
            if(CommonBusinessUtils.isLoginStatus(mActivityCtx)) {
                CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx, "/newsList")
            }
        }
        // Unlike the message icon, this opens the city selector without a login check.
        ll_location.setOnClickListener {
            MobclickAgent.onEvent(mActivityCtx, "index_house_click");
            CommonBusinessUtils.navigatorVirtualWeb(mActivityCtx,"/selectCity?type=changeHouse")
        }
        // The scanner result comes as an untyped object, so it is written to JSON and read back as
        // a JsonObject to reach its "text" field.
        img_scan.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(it: View?) {
                QRCode.camera(mActivityCtx, CallbackManager.build(object : CallbackManager.Callback {
                    override fun onSuccess(result: Any?) {
                        LogUtil.i("SHIT", "qrcode.camera success " + Gson().toJson(result))
                        val data = Gson().fromJson(Gson().toJson(result), JsonObject::class.java)
                        // A JSON null "text" shows a failure toast, and no link is opened.
                        if (data.get("text").isJsonNull){
                            ToastUtils.showShort("识别失败")
                            return
                        }
                        // The scanned text is read as a CellWidgetEntity, the same type that
                        // dealAiIntent receives, and goLink opens it.
                        val item = GsonUtils.fromJson2(data.get("text").asString, MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity::class.java)
                        // goLink runs 300 ms later on mainHandler instead of inside the scanner
                        // callback.
                        this@MainHomepageFragment.mainHandler.postDelayed({
                            CommonBusinessUtils.goLink(mActivityCtx,item)
                        },300)
                    }
                    // A failed scan is only logged, and the user sees no message.
                    override fun onFailed(code: String, message: String) {
                        LogUtil.i("SHIT", "qrcode.camera fail code: $code message: $message")
                    }
                    override fun onProgress(progress: Int, code: String, message: String) {
                        super.onProgress(progress, code, message)
                    }
                }))
            }
        })
        // startVoiceNlp returns early if this has not run or if agent creation failed.
        createAgent()

    }

    /**
     * Sets the area name on the header object and on the toolbar text; row 0 shows the new name
     * when a later response redraws it. Used for the first load, for pull-to-refresh and for area
     * or logout events.
     */
    private fun loadLatestData() {
        mHeader.setAreaName(AppConfig.currentAreaName)
        txt_area_name.text = AppConfig.currentAreaName
        loadHomeTab()
    }

    /**
     * The count comes back as a string and is used only when it is non-empty and all digits. For
     * example, "120" shows "99+", "7" shows "7", and "0" hides the badge and img_new. A null or
     * non-digit value such as "-1" changes nothing, so the previous badge stays. No request is
     * sent when the user is logged out.
     */
    private fun queryNewMsgCount() {
        if (AppConfig.isLogin) {
            startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryMessageCount(RequestParamsBuilder().build()), object : CommSubscriber<BaseResponse<String?>>(mActivityCtx, "") {
                override fun onResponse(response: BaseResponse<String?>) {
                    val count = response.data
                    if (!count.isNullOrEmpty() && TextUtils.isDigitsOnly(count)) {
                        val countNum = count.toInt()
                        if(countNum > 0) img_new.visibility=View.VISIBLE else img_new.visibility=View.GONE
                        if (countNum > 0) {
                            if (countNum > 99)
                                img_new.showTextBadge("99+")
                            else
                            img_new.showTextBadge("" + countNum)
                        } else {
                            img_new.hiddenBadge()
                        }
                    }
                }
            })
        }
    }

    /**
     * Sends the widget request, the applet request through loadApplet, the background and banner
     * requests, and the message count. None waits for another, so each response updates only its
     * own part of mHeader or the list.
     */
    private fun loadHomeTab() {
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java)
                .getRecommendationHomeWidget(RequestParamsBuilder()
                        .putString("blockType", "EXIST")
                        .putString("townId", AppConfig.getCurrentTownId())
                        .putString("tabType", "HOME")
                        .buildRequestBody(),
                        RequestParamsBuilder().putInt("p", 1).putInt("c", 50).build()),
                object : CommSubscriber<BaseResponse<MainHomepageEntity.WidgetTotalEntity>>(mActivityCtx, "") {
                    override fun onResponse(response: BaseResponse<MainHomepageEntity.WidgetTotalEntity>) {
                        // Rebuilds the whole list from scratch with the header first. A widget is
                        // kept only if recommendationContentResponseDTOList or
                        // recommendationInfoList is non-empty; for example, a widget with both
                        // lists null or empty is dropped. Cached rows from loadCache are replaced
                        // here.
                        mItems.clear()
                        mWidgets.clear()
                        mItems.add(mHeader)
                        if (!response.data.list.isNullOrEmpty()) {
                            response.data.list!!.forEach {
                                if (it.recommendationContentResponseDTOList.isNullOrEmpty() && it.recommendationInfoList.isNullOrEmpty()) {
                                } else
                                mWidgets.add(it)
                            }
                            // A null or empty response list leaves only the header, and the empty
                            // mWidgets is still written to the cache below, so the next start
                            // shows no cached widgets.
                            mItems.addAll(mWidgets)
                        }
                        mAdapter.notifyDataSetChanged()
                        // Read back by loadCache on the next initData.
                        mCacheUtil.put("mainWidgets", GsonUtils.toJson(mWidgets))
                    }
                })
        loadApplet()
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryAppBackground(AppConfig.getCurrentTownId(), "EXIST", RequestParamsBuilder().build()), object : CommSubscriber<BaseResponse<MainHomepageEntity.AppBackgroundEntity>>(mActivityCtx, "") {
            override fun onResponse(response: BaseResponse<MainHomepageEntity.AppBackgroundEntity>) {
                // This response does not write the cache, and loadCache never restores the banner
                // image, so the image always comes from this request.
                mHeader.setBannerImgUrl(response.data.bannerImgUrl)
                mAdapter.notifyItemChanged(0)
            }
        })
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).queryBanner(RequestParamsBuilder().putString("townId", AppConfig.getCurrentTownId()).build()), object : CommSubscriber<BaseResponse<List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>>(mActivityCtx, "") {
            override fun onResponse(response: BaseResponse<List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>) {
                // Stores the banner list and caches the whole header. loadCache restores only the
                // applet and announcement fields from that cache.
                mHeader.setBanner(response.data)
                mAdapter.notifyItemChanged(0)
                mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
            }
        })
        queryNewMsgCount()
    }

    /**
     * Also called on its own by the "commonquery_refresh_applet" event, which updates only the
     * applet part of the header and the cache.
     */
    private fun loadApplet() {
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).getHomeApplet(RequestParamsBuilder().putString("blockType", "EXIST").putString("townId", AppConfig.getCurrentTownId()).putString("terminalId", "140").buildRequestBody()), object : CommSubscriber<BaseResponse<List<MainHomepageEntity.AppletEntity>>>(mActivityCtx, "") {
            override fun onResponse(response: BaseResponse<List<MainHomepageEntity.AppletEntity>>) {
                mHeader.setApplet(response.data)
                mAdapter.notifyItemChanged(0)
                mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
            }
        })
    }

    /**
     * Restores the applet and announcement fields into mHeader and appends cached widgets after
     * the header. If parsing fails part way, the exception is logged and anything already added
     * stays. In every case the list is redrawn and the network reload starts.
     */
    private fun loadCache() {
        try {
            val cacheHeader = GsonUtils.fromJson2(mCacheUtil.getAsString("mainHeader"), MainHomepageEntity.HeaderEntity::class.java)
            if (cacheHeader != null) {
                mHeader.setApplet(cacheHeader.applet)
                mHeader.setAnnouncement(cacheHeader.announcement)
            }
            val cacheWidgets = GsonUtils.fromJsonArray(mCacheUtil.getAsString("mainWidgets"), MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity::class.java)
            if (!cacheWidgets.isNullOrEmpty()) {
                mItems.addAll(cacheWidgets)
            }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        mAdapter.notifyDataSetChanged()
        loadLatestData()
    }

    override fun getLayoutId() = R.layout.fragment_main_homepage

    /**
     * Turns off load-more and turns on pull-to-refresh before the refresh listener is installed.
     * It also sets up the first-time AI hint and the scroll effects.
     */
    override fun initView(rootView: View?) {
        _refresh.setEnableLoadMore(false)
        _refresh.setEnableRefresh(true)
        controlSecondFloor()
        // Setting the change duration to 0 stops the repeated notifyItemChanged(0) calls from
        // header responses from animating row 0.
        rw_main.itemAnimator?.changeDuration = 0
        // While IS_OPEN_AI is false, an animated PNG hint is shown on img_first_ai.
        var isFirstAi : Boolean = UserInfoHelper.getBoolean("IS_OPEN_AI")
        if (!isFirstAi){
            val drawable = APNGDrawable(AssetStreamLoader(mActivityCtx,"icon_first_ai.png"))
            img_first_ai.setImageDrawable(drawable)
        }
        // The flag is read again on each tap. The first tap sets it to true and shows the guide
        // instead of starting voice input, and every later tap goes to openAi. Each tap clears the
        // hint image.
        img_ai.setOnVoidFastClickListener {
            isFirstAi = UserInfoHelper.getBoolean("IS_OPEN_AI")
            MobclickAgent.onEvent(mActivityCtx, "index_AI_click");
            img_first_ai.setImageDrawable(null)
            if (isFirstAi){
                openAi()
            }else{
                UserInfoHelper.putBoolean("IS_OPEN_AI",true)
                showGuideView()
            }
        }
        handleScrollAnimation()

    }

    /**
     * Dims the screen with alpha 150 and highlights img_ai with 10 padding, and SimpleComponent
     * supplies the guide content. Both visibility callbacks are empty, so closing the guide does
     * not start voice input.
     */
    private fun showGuideView() {
        val builder = GuideBuilder()
        builder.setTargetView(img_ai).setAlpha(150).setHighTargetGraphStyle(1).setHighTargetPadding(10)
        builder.setOnVisibilityChangedListener(object : GuideBuilder.OnVisibilityChangedListener {
            override fun onShown() {
            }

            override fun onDismiss() {
            }
        })
        builder.addComponent(SimpleComponent())
        val guide = builder.createGuide()
        guide.show(mActivityCtx)
    }

    /**
     * RxPermissions emits a single true only when all four permissions are granted, so if any one
     * is denied the toast is shown and no voice input starts. The "commonclose_ai_tips" event also
     * comes here.
     */
    private fun openAi() {
        RxPermissions(this)
                .request(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
                .subscribe { granted ->
                    if (granted) {
                        openAssetMusics()
                        startVoiceNlp()
                    } else {
                        ToastUtils.showShort("请重启应用允许请求的权限")
                    }
                }
    }

    /**
     * The wake message must be sent before the recording message. The recording parameters ask for
     * 16000 Hz audio input tagged "audio-tag", which the result handler later reads back as the
     * "tag" value.
     */
    private fun startVoiceNlp() {
        if (null == mAIUIAgent) {
            LogUtil.d("AIUI", "AIUIAgent为空，请先创建")
            return
        }
        Log.i("AIUI", "start voice nlp")
        // 7：唤醒
        var msg = AIUIMessage(7, 0, 0, "", null)
        mAIUIAgent!!.sendMessage(msg)
        var params = "sample_rate=16000,data_type=audio," +
                "pers_param={\"uid\":\"\"},tag=audio-tag"
        // 22：开始录音
        msg = AIUIMessage(22, 0, 0, params, null)
        mAIUIAgent!!.sendMessage(msg)
    }

    /**
     * Pull-to-refresh reloads all data and ends the refresh animation after 1000 ms, whether or
     * not the requests have finished.
     */
    private fun controlSecondFloor() {
        _refresh.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                refreshLayout.finishLoadMore(1000)
            }

            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadLatestData()
                refreshLayout.finishRefresh(1000)
            }

            override fun onHeaderMoving(header: RefreshHeader?, isDragging: Boolean, percent: Float, offset: Int, headerHeight: Int, maxDragHeight: Int) {
                // Keeps second_floor just above the dragged header. For example, with a floor
                // height of 400 px, an offset of 0 gives -400, so it is fully hidden, and an
                // offset of 300 gives -100. The layout height minus the floor height is the
                // largest value allowed. The toolbar alpha goes from 1 at percent 0 to 0 at
                // percent 1 or more.
                second_floor.translationY = Math.min((offset - second_floor.height), _refresh.layout.height - second_floor.height).toFloat()
                toolbar.alpha = 1 - Math.min(percent, 1f)
            }

            // Leaving the TwoLevel state fades the second floor content out over one second.
            override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
                when (oldState) {
                    RefreshState.TwoLevel -> second_floor_content.animate().alpha(0f).setDuration(1000)
                }
            }
        })

        _header.setEnableTwoLevel(mIsSecondOpen)
        // Fades the second floor content in when the two-level state opens. Returning true lets
        // the header go on into that state.
        _header.setOnTwoLevelListener {
            second_floor_content.animate().alpha(1f).setDuration(1000)
            true
        }
    }

    /**
     * Marks a message as read on the server. mHeader itself is not changed here; only row 0 is
     * redrawn and the header cache is written again.
     */
    private fun refreshNotice(id: Int) {
        startRequest(GTNetworkManager.getInstance().create(UserInfoApiService::class.java).saveRead(RequestParamsBuilder().putInt("id", id).buildRequestBody()), object : CommSubscriber<BaseResponse<String?>>(mActivityCtx, "") {
            override fun onResponse(response: BaseResponse<String?>) {
                mAdapter.notifyItemChanged(0)
                mCacheUtil.put("mainHeader", GsonUtils.toJson(mHeader))
            }
        })
    }


    /**
     * For example, the 60 dp threshold in pixels means the header row at top -30 dp gives an alpha
     * of 0.5, and anything past 60 dp gives 1. If row 0 has no view holder, the alpha keeps its
     * last value.
     */
    private fun handleScrollAnimation() {
        val titleThreshold = DisplayUtil.dip2px(mActivityCtx, 60f)
        _tool_background.setBackgroundColor(Color.WHITE)
        // The decoration is added only when none exists, so running this again does not stack
        // 12-unit spacers.
        if (rw_main.itemDecorationCount == 0) rw_main.addItemDecoration(SingleLineLinearlayoutDecoration(this.mActivityCtx, 12))
        // Keeps up to 200 off-screen rows bound, which also makes it more likely that row 0 still
        // has a holder for the alpha calculation.
        rw_main.setItemViewCacheSize(200)
        (rw_main.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        rw_main.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val holder = recyclerView.findViewHolderForAdapterPosition(0)
                holder?.itemView?.run {
                    val distance = Math.abs(top)
                    if(distance <= titleThreshold){
                        _tool_background.alpha = distance.toFloat() / titleThreshold
                    }else _tool_background.alpha = 1f

                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        queryNewMsgCount()
    }

    /**
     * The agent and the player are freed and set to null before super.onDestroy.
     */
    override fun onDestroy() {
        mAIUIAgent?.destroy()
        mAIUIAgent = null
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    /**
     * Sends the whole task to the background instead of closing the screen, and returns true so
     * the back press counts as handled.
     */
    override fun onBackPressed(): Boolean {
        this.mActivityCtx.moveTaskToBack(false)
        return true
    }


    /**
     * The "sn" system value is set before createAgent so the new agent is created with it. An
     * existing agent is kept, and a failed creation is only logged, which leaves mAIUIAgent null.
     */
    private fun createAgent() {
        if (null == mAIUIAgent) {
            LogUtil.i("AIUI", "create aiui agent")
            /*将唯一码作为sn*/
            AIUISetting.setSystemInfo("sn", XunFeiUtils.getWifiMac(mActivityCtx))
            mAIUIAgent = AIUIAgent.createAgent(mActivityCtx, getAIUIParams(), mAIUIListener)
        }
        if (null == mAIUIAgent) {
            val strErrorTip = "创建AIUIAgent失败！"
            LogUtil.i("AIUI", strErrorTip)
        } else {
            LogUtil.i("AIUI", "AIUIAgent已创建")
        }
    }

    private fun showTip(str: String) {
        LogUtil.d("AIUI", str)
    }

    /**
     * Reads the whole config asset and passes it through JSONObject. If the asset cannot be
     * opened, the result is an empty string. If the text is not valid JSON, para has already been
     * set, so the raw file text is returned unchanged.
     */
    private fun getAIUIParams(): String {
        var para = ""
        try {
            val assetManager = resources.assets
            val ins = assetManager.open("cfg/aiui_phone.cfg")
            val buffer = ByteArray(ins.available())
            ins.read(buffer)
            ins.close()
            para = String(buffer)
            val template = JSONObject(para)
            para = template.toString()
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return para
    }

    /**
     * Holds the last arg1 from a state event; only the listener sets it.
     */
    private var mAIUIState = 1

    /**
     * Turns agent events into RxBus events whose types start with "common". For a result event, it
     * reads the first data entry's params and first content, uses cnt_id as the key for the
     * payload bytes in event.data, and for sub "nlp" reads semantic[0].intent from the "intent"
     * field. Any parsing error is logged and resets isAiBegin so the next speech start posts
     * commonai_begin again.
     */
    var mAIUIListener: AIUIListener = AIUIListener { event ->
        when (event.eventType) {
        // 错误事件
            2 -> {
                RxBusHelper.post(BaseEvent.withType("commonai_completed"))
                showTip("错误: " + event.arg1 + "\n" + event.info)
            }

        // VAD 事件
            6 -> {
                if (0 == event.arg1) {
                    showTip("找到vad_bos")
                    RxBusHelper.post(BaseEvent.withType("commonai_input"))
                } else if (2 == event.arg1) {
                    showTip("找到vad_eos")
                } else {
                    showTip("" + event.arg2)
                }
            }
            11 -> showTip("已开始录音")

            12 -> showTip("已停止录音")

            3 -> {
                // 状态事件
                mAIUIState = event.arg1
            }

        // 结果事件
            1 -> run {
                showTip("解析完毕")
                try {
                    val bizParamJson = JSONObject(event.info)
                    val data = bizParamJson.getJSONArray("data").getJSONObject(0)
                    val params = data.getJSONObject("params")
                    val content = data.getJSONArray("content").getJSONObject(0)
                    if (!content.has("cnt_id")) {
                        return@run
                    }
                    val cntId = content.getString("cnt_id")
                    val cntStr = String(event.data.getByteArray(cntId)!!)
                    val tag = event.data.getString("tag")
                    showTip("tag=" + tag)
                    if (TextUtils.isEmpty(cntStr)) {
                        return@run
                    }
                    val cntJson = JSONObject(cntStr)
                    val sub = params.optString("sub")
                    //提取语义结果
                    if ("nlp" == sub) {
                        val resultStr = cntJson.optString("intent")
                        val result = JSONObject(resultStr)
                        val semantic = result.getJSONArray("semantic")
                        val intent = (semantic.get(0) as JSONObject).getString("intent")
                        LogUtil.d("Ai", "intent is $intent")
                        // The check ignores case, so "Query" or "QUERY" is dropped without asking
                        // the server.
                        if ("query" == (intent.toLowerCase())) {
                            return@run
                        }
                        dealAiIntent(intent)

                        Log.i("AI", resultStr)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    isAiBegin = true
                }
            }
        // 唤醒事件
            4 -> {
                showTip("进入识别状态")
                // Opens AiManageDialogActivity; the RxBus events posted in this listener go out
                // while that screen is shown.
                NavRouter.getInstance().toActivity(mActivityCtx, AiManageDialogActivity::class.java).setUp()
            }
        // arg1 为 1 时开始说话，为 5 时说话结束
            15 -> {
                when(event.arg1){
                    1->{
                        if(isAiBegin){
                            RxBusHelper.post(BaseEvent.withType("commonai_begin"))
                            isAiBegin = false
                        }
                    }
                    5->{
                        isAiBegin = true
                        RxBusHelper.post(BaseEvent.withType("commonai_completed"))
                    }
                }
            }
            else -> {
            }
        }
    }
    /**
     * Makes sure commonai_begin is posted only once per utterance. For example, after speech start
     * (arg1 1) posts it and sets this to false, a second start posts nothing until speech end
     * (arg1 5), a successful result or a parse error sets it back to true.
     */
    var isAiBegin = true

    /**
     * Sends an empty string when the town id is null. A non-null result is posted as
     * "commonai_result" with the CellWidgetEntity under params["result"]. "commonai_completed"
     * follows every response and also every error, so a listener waiting for the end of voice
     * input always gets it.
     */
    private fun dealAiIntent(intent: String) {
        val service = GTNetworkManager.getInstance().create(MainApiService::class.java)
        val townId=AppConfig.getCurrentTownId() ?: ""
        val map = RequestParamsBuilder().build()
        startRequest(service.getAiPath(intent, townId, map), object : CommSubscriber<BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>>(this.mActivityCtx, "") {
            override fun onResponse(response: BaseResponse<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>) {
                response.data?.run {
                    val resultEvent = BaseEvent.withType("commonai_result")
                    val params = HashMap<String, Any>()
                    params["result"] = this
                    resultEvent.params = params
                    RxBusHelper.post(resultEvent)
                    isAiBegin = true
                }
                RxBusHelper.post(BaseEvent.withType("commonai_completed"))
            }

            override fun onError(t: Throwable?) {
                super.onError(t)
                RxBusHelper.post(BaseEvent.withType("commonai_completed"))
            }
        })
    }

    /**
     * "commonrefresh_tab" and "commonlogout" both do a full reload, "commonquery_refresh_applet"
     * reloads only the applets, and "commonlogin" does nothing. "commonsave_msg_read" expects an
     * Int under params["id"]. "commonquery_message_count" refreshes the badge only when the event
     * carries params; an event without params is ignored.
     */
    override fun onEvent(baseEvent: BaseEvent) {
        super.onEvent(baseEvent)
        when (baseEvent.type) {
            "commonlogin" -> {
            }
            "commonclose_ai_tips" -> openAi()

            "commonrefresh_tab" -> {
                txt_area_name.text = AppConfig.currentAreaName
                loadLatestData()
            }
            "commonquery_refresh_applet" -> {
                loadApplet()
            }

            "commonsave_msg_read" -> {
                val id: Int = baseEvent.params["id"] as Int
                refreshNotice(id)
            }
            "commonquery_message_count" -> {
                if (baseEvent.params.isNullOrEmpty()) return
                queryNewMsgCount()
            }
            "commonlogout" -> {
                txt_area_name.text = AppConfig.currentAreaName
                loadLatestData()
            }
        }
    }

}
