/*
 * Tab title for a MagicIndicator navigator that marks the selected tab only by switching between
 * the selected and normal colors and toggling fake bold text.
 */
package com.dratavia.module_common_business.view

import android.content.Context

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView

class ListTabIndicatorTitleView(context: Context) : SimplePagerTitleView(context) {
    var mSelectedTextSize = 20
    var mNormalTextSize = 20


    override fun onSelected(index: Int, totalCount: Int) {
        setTextColor(mSelectedColor)
        paint.isFakeBoldText = true
        invalidate()
    }


    override fun onDeselected(index: Int, totalCount: Int) {
        setTextColor(mNormalColor)
        paint.isFakeBoldText = false
        invalidate()
    }

    /**
     * Left empty, so nothing animates while the pager scrolls between tabs; the look changes only
     * on select and deselect.
     */
    override fun onLeave(index: Int, totalCount: Int, leavePercent: Float, leftToRight: Boolean) {
    }

    override fun onEnter(index: Int, totalCount: Int, enterPercent: Float, leftToRight: Boolean) {
    }


}
