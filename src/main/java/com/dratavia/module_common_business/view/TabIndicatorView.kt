/*
 * Tab title view for the MagicIndicator common navigator. The navigator calls onSelected and
 * onDeselected, and the view sets its own selected state and switches the title between
 * selectedColor and gray. onLeave and onEnter are empty, so swipe progress is ignored and the
 * change happens only at selection.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.graphics.Color
import android.support.annotation.DrawableRes
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.basiclib.utils.DisplayUtil
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/** A bottom tab: icon (a selector, shown selected with the tab) over its name (in the selected colour when selected). */
class TabIndicatorView(context: Context) : LinearLayout(context), IPagerTitleView {
    private val icon = ImageView(context)
    private val title = TextView(context)
    /**
     * Black until setSelectedColor is called; a later call recolours the title only at the next
     * onSelected.
     */
    private var selectedColor = Color.BLACK

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val size = DisplayUtil.dip2px(context, 24f)
        addView(icon, size, size)
        addView(title)
        title.textSize = 11f
        title.gravity = Gravity.CENTER_HORIZONTAL
        title.setTextColor(Color.GRAY)
    }

    fun setText(text: String) { title.text = text }
    fun setTabLocalTab(@DrawableRes id: Int) = icon.setImageResource(id)
    fun setSelectedColor(color: Int) { selectedColor = color }

    override fun onSelected(index: Int, totalCount: Int) {
        // Selecting a ViewGroup also selects its children, so the icon's drawable shows its
        // selected state.
        isSelected = true
        title.setTextColor(selectedColor)
    }

    override fun onDeselected(index: Int, totalCount: Int) {
        isSelected = false
        title.setTextColor(Color.GRAY)
    }

    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {}
    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {}
}
