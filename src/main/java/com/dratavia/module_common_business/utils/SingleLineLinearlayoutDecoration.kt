package com.dratavia.module_common_business.utils

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.dratavia.basiclib.utils.DisplayUtil

/** A gap of [dp] under each item of a one-column list. */
class SingleLineLinearlayoutDecoration(ctx: Context, dp: Int) : RecyclerView.ItemDecoration() {
    private val space = DisplayUtil.dip2px(ctx, dp.toFloat())

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = space
    }
}
