/*
 * Opens pages from native code in two ways. navigatorVirtualWeb, and checkAuth and isLoginStatus
 * through it, send a router.push request to the main web view, which does the routing; goLink's
 * jumpType "2" and fallback cases use NavRouter instead. getUserProject asks the same web view for
 * user.project and caches the user in AppConfig before answering.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import com.github.salomonbrys.kotson.jsonObject
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.UserEntity
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.platform.router.NavRouter
import com.sollenia.sdk.manager.CallbackManager
import com.sollenia.sdk.manager.WebViewManager
import com.umeng.analytics.MobclickAgent

/** Opens pages (through the main page, the virtual web), applets (login first) and cells (APPLY: applet; jumpType "2": app route; else /gt/link). */
object CommonBusinessUtils {
    fun navigatorVirtualWeb(ctx: Context, path: String) = navigatorVirtualWeb(ctx, path, false, false, null)

    /**
     * Nothing opens natively here, and if WebViewManager.main is null the call does nothing. extra
     * goes through Gson's toJsonTree, so a null extra becomes JSON null.
     */
    fun navigatorVirtualWeb(ctx: Context, path: String, needLogin: Boolean, newPage: Boolean, extra: Any?) {
        WebViewManager.main?.requestExec("router.push", jsonObject("group" to "MAIN"),
                jsonObject("path" to path, "needLogin" to needLogin, "newPage" to newPage, "extra" to Gson().toJsonTree(extra)), null)
    }

    fun checkAuth(user: UserEntity?, x: Any?, applet: MainHomepageEntity.AppletEntity, ctx: Context) {
        if (user == null || user.accountType == "VISITOR") navigatorVirtualWeb(ctx, "/login")
        else navigatorVirtualWeb(ctx, "/applet", true, true, applet)
    }

    fun isLoginStatus(ctx: Context): Boolean {
        // /login is opened as a side effect before false is returned, so a false result means a
        // /login push has already been requested.
        if (!AppConfig.isLogin) navigatorVirtualWeb(ctx, "/login")
        return AppConfig.isLogin
    }

    fun goLink(ctx: Context, cell: MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity?) {
        cell ?: return
        // urlType is tested before jumpType, so an APPLY cell takes the applet path whatever its
        // jumpType.
        when {
            cell.urlType == "APPLY" -> checkAuth(AppConfig.applicationUser, null, MainHomepageEntity.AppletEntity().apply {
                applyName = cell.title; appId = cell.appId; url = cell.url; urlTypeChild = cell.urlTypeChild
            }, ctx)
            cell.jumpType == "2" -> NavRouter.getInstance().toUri(ctx, cell.url)
            else -> NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(mapOf("url" to cell.url, "title" to cell.title)))
                    .toUri(ctx, "/gt/link")
        }
    }

    fun umengClickParamEvent(ctx: Context, event: String, key: String, value: String) =
            MobclickAgent.onEvent(ctx, event, mapOf(key to value))

    fun getUserProject(callback: CallbackManager.Callback) {
        WebViewManager.main?.requestExec("user.project", jsonObject("group" to "MAIN"), null, object : CallbackManager.Callback {
            override fun onSuccess(result: Any?) {
                // The user is cached before callback runs, so its onSuccess already sees the new
                // AppConfig value. A result that is not a JsonObject throws on the cast.
                AppConfig.setApplicationUser(Gson().fromJson((result as JsonObject).get("user"), UserEntity::class.java))
                callback.onSuccess(result)
            }

            override fun onFailed(code: String, message: String) = callback.onFailed(code, message)
        })
    }
}
