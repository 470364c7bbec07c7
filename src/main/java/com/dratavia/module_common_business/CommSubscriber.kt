package com.dratavia.module_common_business

import android.content.Context
import com.dratavia.basiclib.utils.LogUtil
import com.dratavia.platform.network.entities.BaseResponse
import io.reactivex.subscribers.DisposableSubscriber

/** Hands a reply to onResponse; a reply whose code is not 200 goes to onError. */
abstract class CommSubscriber<T>(context: Context, private val tag: String) : DisposableSubscriber<T>() {
    abstract fun onResponse(response: T)

    override fun onNext(t: T) {
        if (t is BaseResponse<*> && t.code != 200) onError(IllegalStateException("${t.code} ${t.message}")) else onResponse(t)
    }

    override fun onError(t: Throwable?) {
        LogUtil.e("CommSubscriber", "$tag: $t")
    }

    override fun onComplete() {}
}
