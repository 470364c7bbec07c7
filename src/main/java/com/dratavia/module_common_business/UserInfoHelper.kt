/*
 * Static SharedPreferences wrapper. init must run first, because sp is lateinit and any getter or
 * setter before it throws. Writes use apply, so they are stored in the background; absent keys
 * read as null or false.
 */
package com.dratavia.module_common_business

import android.content.Context
import android.content.SharedPreferences

/** Small user settings kept in the SharedPreferences named by the app id. */
object UserInfoHelper {
    private lateinit var sp: SharedPreferences

    @JvmStatic fun init(context: Context, appId: String) { sp = context.getSharedPreferences(appId, Context.MODE_PRIVATE) }
    @JvmStatic fun getString(k: String): String? = sp.getString(k, null)
    @JvmStatic fun putString(k: String, v: String?) = sp.edit().putString(k, v).apply()
    @JvmStatic fun getBoolean(k: String) = sp.getBoolean(k, false)
    @JvmStatic fun putBoolean(k: String, v: Boolean) = sp.edit().putBoolean(k, v).apply()
}
