// Stand-in for SmartRefreshLayout 1.x: a layout whose pull moves its header and content and calls its listener.
package com.scwang.smartrefresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.scwang.smartrefresh.layout.api.*
import com.scwang.smartrefresh.layout.constant.RefreshState
import com.scwang.smartrefresh.layout.header.TwoLevelHeader
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener

/**
 * Unlike the library, this stub handles no touches, so the header only moves through autoRefresh
 * and nothing ever calls onLoadMore.
 */
class SmartRefreshLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs), RefreshLayout {
    private var refreshEnabled = true
    private var footer: View? = null
    private var listener: SimpleMultiPurposeListener? = null
    private var state = RefreshState.None
    private var offset = 0
    override val layout: ViewGroup get() = this

    private fun header() = (0 until childCount).map { getChildAt(it) }.firstOrNull { it is RefreshHeader }

    override fun onFinishInflate() {
        super.onFinishInflate()
        if (header() == null) headerCreator?.let { addView(it.createRefreshHeader(context, this) as View, 0, LayoutParams(-1, -2)) }
        footer = footerCreator?.createRefreshFooter(context, this) as View?
        footer?.let { addView(it, LayoutParams(-1, -2, Gravity.BOTTOM)) }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        move(offset)
    }

    private fun move(to: Int) {
        offset = to
        for (i in 0 until childCount) getChildAt(i).run {
            translationY = when { this is RefreshHeader -> to - height; this === footer -> height; else -> to }.toFloat()
        }
    }

    private fun setState(new: RefreshState) {
        val old = state
        state = new
        if (old != new) listener?.onStateChanged(this, old, new)
    }

    fun setEnableRefresh(enabled: Boolean) = apply { refreshEnabled = enabled }
    fun setEnableLoadMore(enabled: Boolean) = apply { footer?.visibility = if (enabled) View.VISIBLE else View.GONE }
    fun setOnMultiPurposeListener(l: SimpleMultiPurposeListener) = apply { listener = l }

    /** A pull down to [dragRate] times the header's height and its release; 1.9 or more opens an enabled second floor. */
    fun autoRefresh(dragRate: Float = 1f): Boolean {
        val h = header()
        if (!refreshEnabled || state != RefreshState.None || h == null) return false
        val pulled = (h.height * dragRate).toInt()
        setState(RefreshState.PullDownToRefresh)
        listener?.onHeaderMoving(h as RefreshHeader, true, dragRate, pulled, h.height, h.height * 2)
        // Unlike the library, which animates the pull, the stub jumps straight to the header's
        // height and reports onHeaderMoving only once.
        move(h.height)
        if (dragRate >= 1.9f && h is TwoLevelHeader && h.twoLevel && h.listener?.onTwoLevel(this) == true) {
            setState(RefreshState.TwoLevel)
            move(height)
        } else {
            setState(RefreshState.Refreshing)
            listener?.onRefresh(this)
        }
        return true
    }

    override fun finishRefresh(delayed: Int) {
        postDelayed({
            val h = header()
            listener?.onHeaderMoving(h as RefreshHeader?, false, 0f, 0, h?.height ?: 0, (h?.height ?: 0) * 2)
            // The header and content snap back at once after the delay instead of animating as in
            // the library.
            move(0)
            setState(RefreshState.None)
        }, delayed.toLong())
    }

    override fun finishLoadMore(delayed: Int) {
        postDelayed({ setState(RefreshState.None) }, delayed.toLong())
    }

    companion object {
        private var headerCreator: DefaultRefreshHeaderCreator? = null
        private var footerCreator: DefaultRefreshFooterCreator? = null
        @JvmStatic fun setDefaultRefreshHeaderCreator(c: DefaultRefreshHeaderCreator) { headerCreator = c }
        @JvmStatic fun setDefaultRefreshFooterCreator(c: DefaultRefreshFooterCreator) { footerCreator = c }
    }
}
