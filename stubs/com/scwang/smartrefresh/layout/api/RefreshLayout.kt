// Stand-in for SmartRefreshLayout 1.x's api package: the layout, its header and footer, their default creators.
package com.scwang.smartrefresh.layout.api

import android.content.Context
import android.view.ViewGroup

interface RefreshLayout {
    val layout: ViewGroup
    fun finishRefresh(delayed: Int)
    fun finishLoadMore(delayed: Int)
}

interface RefreshHeader

interface RefreshFooter

fun interface DefaultRefreshHeaderCreator { fun createRefreshHeader(context: Context, layout: RefreshLayout): RefreshHeader }

fun interface DefaultRefreshFooterCreator { fun createRefreshFooter(context: Context, layout: RefreshLayout): RefreshFooter }

fun interface OnTwoLevelListener { fun onTwoLevel(refreshLayout: RefreshLayout): Boolean }
