package com.dratavia.platform.network

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.RequestBody

/** Request values as a query map (nulls skipped) or as a JSON body. */
class RequestParamsBuilder {
    private val params = LinkedHashMap<String, Any?>()

    fun putString(k: String, v: String?) = apply { params[k] = v }
    fun putInt(k: String, v: Int) = apply { params[k] = v }

    fun build() = HashMap(params.filterValues { it != null }.mapValues { "${it.value}" })

    fun buildRequestBody(): RequestBody =
        RequestBody.create(MediaType.get("application/json; charset=utf-8"), Gson().toJson(params))
}
