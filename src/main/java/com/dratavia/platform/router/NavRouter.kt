/*
 * One eagerly built router shared by all callers. A navigation chains withString or withInt, then
 * toUri hands path and extras to the RouterEngine set earlier, or toActivity returns a Builder
 * that starts an explicit Intent on setUp. Because engine is lateinit, toUri before any
 * setRouterEngine throws.
 */
package com.dratavia.platform.router

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle

/** Extras set by withString/withInt go with the next toUri/toActivity and are then cleared. */
class NavRouter private constructor() {
    private lateinit var engine: RouterEngine
    private var pageUrl: Uri? = null
    private var extras = Bundle()

    fun setWebPageUrl(uri: Uri) = apply { pageUrl = uri }
    fun setRouterEngine(e: RouterEngine) = apply { engine = e }
    fun withString(k: String, v: String?) = apply { extras.putString(k, v) }
    fun withInt(k: String, v: Int) = apply { extras.putInt(k, v) }

    fun toUri(context: Context, path: String) = engine.navigate(context, path, take())

    fun toActivity(context: Context, cls: Class<*>) = Builder(context, cls, take())

    /**
     * Returns the filled bundle and starts a fresh one, so later with calls cannot change extras
     * already handed over.
     */
    private fun take() = extras.also { extras = Bundle() }

    class Builder(private val context: Context, private val cls: Class<*>, private val extras: Bundle) {
        fun setUp() {
            val intent = Intent(context, cls).putExtras(extras)
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    companion object {
        private val INSTANCE = NavRouter()

        @JvmStatic
        fun getInstance() = INSTANCE
    }
}
