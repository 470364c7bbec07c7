package com.dratavia.ideallife.helper

import android.app.Activity
import cn.jpush.android.api.JPushInterface
import com.sollenia.sdk.manager.CallbackManager

object JPushHelper {
    /** Sets the push alias and answers the callback id with it. */
    fun alias(activity: Activity, alias: String?, callbackId: Int) {
        JPushInterface.setAlias(activity, callbackId, alias)
        CallbackManager.success(callbackId, alias)
    }
}
