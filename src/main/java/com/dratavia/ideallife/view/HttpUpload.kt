/*
 * Uploads a local file with OkHttp and answers through CallbackManager. The callback id is
 * obtained before the request is enqueued, so the OkHttp callbacks, which run on OkHttp's own
 * threads, can settle it later.
 */
package com.dratavia.ideallife.view

import com.google.gson.JsonObject
import com.sollenia.sdk.manager.CallbackManager
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import java.io.File
import java.io.IOException

/** http.upload: posts the file at params.filePath as multipart "file" to params.url. */
class HttpUpload internal constructor(val view: BaseWebView, private val body: JsonObject, val sessionId: Int) : () -> Unit {
    override fun invoke() {
        val params = body["params"].asJsonObject
        val id = CallbackManager.build(HttpUploadCallback(this))
        // A missing filePath or url key throws on this line or the request line, before anything
        // is sent.
        val file = File(params["filePath"].asString)
        val part = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", file.name, RequestBody.create(null, file)).build()
        OkHttpClient().newCall(Request.Builder().url(params["url"].asString).post(part).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) = CallbackManager.fail(id, "ERR_NETWORK", e.toString())

            override fun onResponse(call: Call, response: Response) {
                // peekBody with Long.MAX_VALUE copies the whole body, and on a non-2xx status that
                // text becomes the ERR_HTTP message.
                val text = response.peekBody(Long.MAX_VALUE).string()
                if (response.isSuccessful) CallbackManager.success(id, text) else CallbackManager.fail(id, "ERR_HTTP", text)
            }
        })
    }
}
