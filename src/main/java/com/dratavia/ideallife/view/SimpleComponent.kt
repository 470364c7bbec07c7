/*
 * Guide tip description: home_guide_tip is inflated without a parent, anchored below the target,
 * and shifted 0 horizontally and 8 vertically.
 */
package com.dratavia.ideallife.view

import android.view.LayoutInflater
import android.view.View
import com.binioter.guideview.Component
import com.dratavia.ideallife.R

/** The guide's tip below the AI button. */
class SimpleComponent : Component {
    override fun getView(inflater: LayoutInflater): View = inflater.inflate(R.layout.home_guide_tip, null)
    override fun getAnchor() = Component.ANCHOR_BOTTOM
    override fun getXOffset() = 0
    override fun getYOffset() = 8
}
