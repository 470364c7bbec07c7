/*
 * Adapts ARouter to RouterEngine. init must precede navigate, and it returns this so setup can
 * chain. navigate builds the route for path, attaches extras and starts it from context.
 */
package com.dratavia.module_common_business.utils

import android.app.Application
import android.content.Context
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.dratavia.platform.router.RouterEngine

/** NavRouter's engine: routes go through ARouter. */
object ArouterEngine : RouterEngine {
    fun init(ctx: Context): ArouterEngine {
        ARouter.init(ctx.applicationContext as Application)
        return this
    }

    override fun navigate(context: Context, path: String, extras: Bundle) {
        ARouter.getInstance().build(path).with(extras).navigation(context)
    }
}
