// Stand-in for guideview (com.binioter.guideview): a dimmed mask over the activity with a hole at the target and the components beside it; a tap dismisses it.
package com.binioter.guideview

import android.app.Activity
import android.graphics.*
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

class GuideBuilder {
    interface OnVisibilityChangedListener {
        fun onShown()
        fun onDismiss()
    }

    internal var target: View? = null
    internal var alpha = 255
    internal var style = 0
    internal var padding = 0
    internal var listener: OnVisibilityChangedListener? = null
    internal val components = ArrayList<Component>()

    fun setTargetView(v: View) = apply { target = v }
    fun setAlpha(a: Int) = apply { alpha = a }
    /** 0: rectangle, 1: circle. */
    fun setHighTargetGraphStyle(s: Int) = apply { style = s }
    fun setHighTargetPadding(p: Int) = apply { padding = p }
    fun setOnVisibilityChangedListener(l: OnVisibilityChangedListener) = apply { listener = l }
    fun addComponent(c: Component) = apply { components.add(c) }
    fun createGuide() = Guide(this)
}

class Guide(private val b: GuideBuilder) {
    fun show(activity: Activity) {
        val content = activity.findViewById<ViewGroup>(android.R.id.content)
        val at = IntArray(2).also { b.target!!.getLocationInWindow(it) }
        val base = IntArray(2).also { content.getLocationInWindow(it) }
        val t = b.target!!
        val hole = RectF((at[0] - base[0]).toFloat(), (at[1] - base[1]).toFloat(), (at[0] - base[0] + t.width).toFloat(), (at[1] - base[1] + t.height).toFloat())
        hole.inset(-b.padding.toFloat(), -b.padding.toFloat())
        val mask = object : FrameLayout(activity) {
            override fun dispatchDraw(c: Canvas) {
                val p = Path().apply {
                    fillType = Path.FillType.EVEN_ODD
                    addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
                    if (b.style == 1) addCircle(hole.centerX(), hole.centerY(), Math.max(hole.width(), hole.height()) / 2, Path.Direction.CW)
                    else addRect(hole, Path.Direction.CW)
                }
                c.drawPath(p, Paint().apply { color = Color.argb(b.alpha, 0, 0, 0) })
                super.dispatchDraw(c)
            }
        }
        for (c in b.components) {
            val v = c.getView(activity.layoutInflater)
            v.measure(0, 0)
            mask.addView(v, FrameLayout.LayoutParams(-2, -2).apply {
                // Views are centred on the hole and kept inside the content width here, whatever
                // fit position the library's Component would give.
                leftMargin = (hole.centerX() - v.measuredWidth / 2f).toInt().coerceAtMost(content.width - v.measuredWidth).coerceAtLeast(0) + c.getXOffset()
                // Anchors other than ANCHOR_TOP all land below the hole here; the library also
                // places views left of, right of or over it.
                topMargin = (if (c.getAnchor() == Component.ANCHOR_TOP) hole.top - v.measuredHeight else hole.bottom).toInt() + c.getYOffset()
            })
        }
        mask.setOnClickListener {
            content.removeView(mask)
            b.listener?.onDismiss()
        }
        content.addView(mask, -1, -1)
        b.listener?.onShown()
    }
}
