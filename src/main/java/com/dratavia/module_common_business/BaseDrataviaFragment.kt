/*
 * Base page whose subscriptions all sit in one CompositeDisposable. The RxBus subscription made in
 * onViewCreated and every startRequest call stay active until onDestroyView clears them, so
 * replies and events stop once the view is gone. startRequest subscribes on the io scheduler and
 * delivers to the subscriber on the main thread.
 */
package com.dratavia.module_common_business

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.dratavia.platform.eventbus.RxBusHelper
import com.dratavia.platform.eventbus.entities.BaseEvent
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import java.io.File

/** A page: inflates getLayoutId, then initView and initData; hears RxBus events and runs requests while its view lives. */
abstract class BaseDrataviaFragment : Fragment() {
    lateinit var mActivityCtx: Activity
    /**
     * Created on first use, so reading it before onAttach fails because mActivityCtx is not yet
     * set. Its files go under page_cache in the activity's cache directory.
     */
    val mCacheUtil by lazy { CacheUtil(File(mActivityCtx.cacheDir, "page_cache")) }
    private val disposables = CompositeDisposable()
    private var firstView = true

    abstract fun getLayoutId(): Int
    abstract fun initView(rootView: View?)
    abstract fun initData()
    open fun onFirstView() {}
    open fun onUserVisible(isVisible: Boolean) {}
    open fun onBackPressed() = false
    open fun onEvent(baseEvent: BaseEvent) {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivityCtx = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        disposables.add(RxBusHelper.toObservable(BaseEvent::class.java).observeOn(AndroidSchedulers.mainThread()).subscribe { onEvent(it) })
        initView(view)
        initData()
    }

    override fun onResume() {
        super.onResume()
        if (firstView) {
            // firstView is not reset when the view is rebuilt, so onFirstView runs once per
            // fragment instance.
            firstView = false
            onFirstView()
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Forwarded only while resumed, so hint changes before the first onResume produce no
        // onUserVisible call.
        if (isResumed) onUserVisible(isVisibleToUser)
    }

    fun <T> startRequest(flowable: Flowable<T>, subscriber: CommSubscriber<T>) {
        disposables.add(flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(subscriber))
    }

    override fun onDestroyView() {
        // clear keeps the container usable, unlike dispose, so a rebuilt view can add
        // subscriptions again.
        disposables.clear()
        super.onDestroyView()
    }
}
