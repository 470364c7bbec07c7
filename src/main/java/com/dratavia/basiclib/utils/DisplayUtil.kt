/*
 * Converts dp to whole pixels, rounding to nearest, and reads screen width in pixels.
 */
package com.dratavia.basiclib.utils

import android.content.Context

object DisplayUtil {
    fun dip2px(ctx: Context, dp: Float): Int = (dp * ctx.resources.displayMetrics.density + 0.5f).toInt()

    fun getScreenWidth(ctx: Context): Int = ctx.resources.displayMetrics.widthPixels
}
