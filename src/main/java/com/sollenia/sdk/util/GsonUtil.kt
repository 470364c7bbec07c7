/*
 * Lenient Json readers: null or JSON null give null, primitives their string value (5 gives "5"),
 * and arrays and objects their JSON text.
 */
package com.sollenia.sdk.util

import com.google.gson.JsonElement
import com.google.gson.JsonObject

object GsonUtil {
    fun getString(e: JsonElement?): String? = if (e == null || e.isJsonNull) null else if (e.isJsonPrimitive) e.asString else e.toString()
    fun getString(e: JsonElement?, def: String): String = getString(e) ?: def
    fun getJsonObject(e: JsonElement?): JsonObject? = if (e != null && e.isJsonObject) e.asJsonObject else null
}
