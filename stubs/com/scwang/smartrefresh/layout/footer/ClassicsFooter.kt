// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter: a text footer.
package com.scwang.smartrefresh.layout.footer

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.RefreshFooter

/**
 * Plain, unchanging text, without the library footer's arrow and progress icons.
 */
class ClassicsFooter(context: Context) : TextView(context), RefreshFooter {
    init {
        text = "上拉加载更多"
        gravity = Gravity.CENTER
        minHeight = (50 * resources.displayMetrics.density).toInt()
    }
}
