// Stand-in for the community backend (gateway / user gateway): answers the app's requests from backend-data.json.
package com.dratavia.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

object Backend {
    private var server: HttpServer? = null
    private lateinit var d: JsonObject

    fun start(port: Int = 0): String {
        d = Gson().fromJson(Backend::class.java.getResourceAsStream("backend-data.json")!!.reader(), JsonObject::class.java)
        val s = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
        s.createContext("/") { x ->
            val out = answer(x).toString().toByteArray()
            x.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
            x.sendResponseHeaders(200, out.size.toLong())
            x.responseBody.write(out)
            x.close()
        }
        s.start()
        server = s
        return "http://${s.address.address.hostAddress}:${s.address.port}/"
    }

    fun stop() {
        server?.stop(0)
        server = null
    }

    @JvmStatic
    fun main(args: Array<String>) = println("backend at " + start(args.getOrNull(0)?.toInt() ?: 8089))

    private fun JsonObject.s(k: String) = get(k)?.takeIf { it.isJsonPrimitive }?.asString

    private fun obj(e: JsonElement?) = e?.asJsonObject

    private fun cells(ids: JsonElement?) = JsonArray().apply { ids?.asJsonArray?.forEach { add(obj(d["cells"])!![it.asString]) } }

    private fun answer(x: HttpExchange): JsonObject {
        val q = (x.requestURI.rawQuery ?: "").split("&").filter { "=" in it }
                .associate { it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val b = Gson().fromJson(x.requestBody.reader().readText(), JsonObject::class.java) ?: JsonObject()
        val townId = (q["townId"] ?: b.s("townId"))?.trim('"')
        val town = obj(obj(d["towns"])!![townId])
        val user = obj(obj(d["users"])!![x.requestHeaders.getFirst("access-token")])
        val messages = user?.getAsJsonArray("messages")?.map { it.asJsonObject }
        val path = x.requestMethod + " " + x.requestURI.path
        if (townId.isNullOrEmpty() && path in listOf("POST /shake/judge", "POST /widget/home", "GET /app/background",
                        "GET /banner/list", "POST /applet/home", "GET /ai/path")) return reply(400, "townId missing", null)
        if (user == null && path in listOf("GET /message/unread/count", "POST /message/read", "POST /points/add", "POST /room/verify"))
            return reply(401, "unknown token", null)
        return reply(200, "ok", when (path) {
            "POST /shake/judge" -> town?.get("shake") ?: JsonObject().apply { addProperty("status", false) }
            "GET /message/unread/count" -> JsonPrimitive(messages!!.count { !it["read"].asBoolean }.toString())
            "POST /message/read" -> {
                messages!!.filter { it.s("id") == b.s("id") }.forEach { it.addProperty("read", true) }
                JsonPrimitive("ok")
            }
            "POST /widget/home" -> {
                val c = q["c"]?.toInt() ?: 50
                val list = JsonArray()
                town?.getAsJsonArray("widgets")?.map { it.asJsonObject }?.filter { it.s("tabType") == b.s("tabType") }
                        ?.drop(((q["p"]?.toInt() ?: 1) - 1) * c)?.take(c)?.forEach {
                            list.add(it.deepCopy().apply { add("recommendationContentResponseDTOList", cells(remove("cells"))) })
                        }
                JsonObject().apply { add("list", list) }
            }
            "GET /app/background" -> JsonObject().apply { addProperty("bannerImgUrl", town?.s("background")) }
            "GET /banner/list" -> cells(town?.get("banners"))
            "POST /applet/home" -> town?.get("applets") ?: JsonArray()
            "GET /tab/list" -> JsonObject().apply { add("list", town?.get("tabs") ?: d["tabs"]) }
            "POST /points/add" -> {
                user!!.addProperty("points", user["points"].asInt + d["pointsPerAdd"].asInt)
                JsonPrimitive(user.s("points"))
            }
            "POST /room/verify" -> JsonObject().apply {
                val areaId = b.s("areaId")
                addProperty("flag", obj(user!!["rooms"])!!.has(areaId))
                addProperty("areaName", obj(d["towns"])!!.entrySet().firstNotNullOfOrNull { obj(obj(it.value)!!["areas"])!![areaId] }?.asString)
            }
            "GET /ai/path" -> obj(town?.get("ai"))?.get(q["intent"])?.let { obj(d["cells"])!![it.asString] }
            else -> return reply(404, "no such path", null)
        })
    }

    private fun reply(code: Int, message: String, data: JsonElement?) = JsonObject().apply {
        addProperty("code", code)
        addProperty("message", message)
        if (data != null) add("data", data)
    }
}
