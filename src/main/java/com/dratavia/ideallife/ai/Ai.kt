/*
 * Opens AiActivity with the mode taken from the "type" field of params, or "QRCODE_CAMERA" when
 * params is null, and the callback id the activity should answer.
 */
package com.dratavia.ideallife.ai

import android.content.Context
import android.content.Intent
import com.google.gson.JsonObject
import com.sollenia.sdk.util.GsonUtil

object Ai {
    fun start(context: Context, params: JsonObject?, callbackId: Int) {
        var type: String? = "QRCODE_CAMERA"
        if (params != null) {
            type = GsonUtil.getString(params.get("type"))
        }
        val intent = Intent(context, AiActivity::class.java)
        intent.putExtra("EXTRA_TYPE", type)
        intent.putExtra("EXTRA_CALLBACK_ID", callbackId)
        context.startActivity(intent)
    }
}
