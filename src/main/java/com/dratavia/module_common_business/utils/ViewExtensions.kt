/*
 * Click throttling and Glide loading helpers. Each setOnVoidFastClickListener call captures its
 * own last time, so the one-second window belongs to each listener and is not shared between
 * views.
 */
package com.dratavia.module_common_business.utils

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil

/** setOnVoidFastClickListener ignores a click within a second of the last one taken; images load with Glide (radius in dp). */
fun View.setOnVoidFastClickListener(l: (View) -> Unit) {
    // At -1000 the first click always passes, because elapsedRealtime is never negative.
    var last = -1000L
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (now - last >= 1000) {
            last = now
            l(it)
        }
    }
}

fun ImageView.loadNetUrl(ctx: Context, url: String?, options: RequestOptions) {
    // A null url still reaches Glide, which treats it as a failed load and shows the options'
    // fallback or error drawable if one is set.
    Glide.with(ctx).load(url).apply(options).into(this)
}

fun loadRoundImage(imageView: ImageView, ctx: Context, url: String?, radius: Int) {
    Glide.with(ctx).load(url).apply(RequestOptions.bitmapTransform(RoundedCorners(DisplayUtil.dip2px(ctx, radius.toFloat())))).into(imageView)
}
