// Stand-in for guideview (com.binioter.guideview): a view shown beside the highlighted target.
package com.binioter.guideview

import android.view.LayoutInflater
import android.view.View

interface Component {
    fun getView(inflater: LayoutInflater): View
    fun getAnchor(): Int
    fun getXOffset(): Int
    fun getYOffset(): Int

    companion object {
        const val ANCHOR_TOP = 2
        const val ANCHOR_BOTTOM = 4
    }
}
