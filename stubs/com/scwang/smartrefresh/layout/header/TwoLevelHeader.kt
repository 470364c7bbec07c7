// Stand-in for SmartRefreshLayout 1.x's headers: the classic text header and the two-level (second floor) header.
package com.scwang.smartrefresh.layout.header

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView
import com.scwang.smartrefresh.layout.api.OnTwoLevelListener
import com.scwang.smartrefresh.layout.api.RefreshHeader

class TwoLevelHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), RefreshHeader {
    var twoLevel = false
    var listener: OnTwoLevelListener? = null
    fun setEnableTwoLevel(enabled: Boolean) = apply { twoLevel = enabled }
    fun setOnTwoLevelListener(l: OnTwoLevelListener) = apply { listener = l }
}

/**
 * Plain, unchanging text, without the library header's arrow, progress icon and last-update time.
 */
class ClassicsHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs), RefreshHeader {
    init {
        text = "下拉可以刷新"
        gravity = Gravity.CENTER
        minHeight = (60 * resources.displayMetrics.density).toInt()
    }
}
