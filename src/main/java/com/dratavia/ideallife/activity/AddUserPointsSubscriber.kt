/*
 * Handles the reply to a request that returns a String payload, passing the given context and tag
 * on to CommSubscriber.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import com.dratavia.module_common_business.CommSubscriber
import com.dratavia.platform.network.entities.BaseResponse

class AddUserPointsSubscriber(private val activity: MainNativeActivity, context: Context, tag: String) : CommSubscriber<BaseResponse<String>>(context, tag) {
    override fun onResponse(response: BaseResponse<String>) {
    }
}
