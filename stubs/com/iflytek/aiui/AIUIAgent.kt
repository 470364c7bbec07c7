// Stand-in for the iFlytek AIUI speech service (com.iflytek.aiui): wakes on message 7; on message 22 "hears" the text of the system property aiui.utterance (the microphone's stand-in) and answers it as the nlp intent.
package com.iflytek.aiui

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

fun interface AIUIListener { fun onEvent(event: AIUIEvent) }

class AIUIEvent(@JvmField val eventType: Int, @JvmField val arg1: Int, @JvmField val arg2: Int, @JvmField val info: String, @JvmField val data: Bundle)

class AIUIMessage(@JvmField val msgType: Int, @JvmField val arg1: Int, @JvmField val arg2: Int, @JvmField val params: String, @JvmField val data: ByteArray?)

object AIUISetting {
    /** Device info for the speech cloud; the stand-in has no cloud to send it to. */
    @JvmStatic fun setSystemInfo(key: String, value: String) {}
}

class AIUIAgent private constructor(private val listener: AIUIListener) {
    private val main = Handler(Looper.getMainLooper())

    fun sendMessage(msg: AIUIMessage) {
        when (msg.msgType) {
            7 -> {
                emit(0, 4, 0)
                emit(0, 3, 3)
            }
            22 -> {
                emit(300, 6, 0)
                emit(1300, 6, 2)
                val said = System.getProperty("aiui.utterance") ?: return
                val cnt = JSONObject().put("intent", JSONObject().put("text", said)
                        .put("semantic", JSONArray().put(JSONObject().put("intent", said))))
                emit(1500, 1, 0, """{"data":[{"params":{"sub":"nlp"},"content":[{"cnt_id":"0"}]}]}""", Bundle().apply {
                    putByteArray("0", cnt.toString().toByteArray())
                    putString("sid", "sid" + System.currentTimeMillis())
                    putString("tag", msg.params.substringAfter("tag="))
                })
            }
        }
    }

    /** Stops the service: no further events reach the listener. */
    fun destroy() = main.removeCallbacksAndMessages(null)

    private fun emit(delay: Long, type: Int, arg1: Int, info: String = "", data: Bundle = Bundle()) {
        main.postDelayed({ listener.onEvent(AIUIEvent(type, arg1, 0, info, data)) }, delay)
    }

    companion object {
        /** Null when the parameters are not JSON, as the service refuses them. */
        @JvmStatic fun createAgent(context: Context, params: String, listener: AIUIListener): AIUIAgent? =
            try { JSONObject(params); AIUIAgent(listener) } catch (e: JSONException) { null }
    }
}
