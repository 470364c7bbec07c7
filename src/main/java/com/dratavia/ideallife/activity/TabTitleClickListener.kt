package com.dratavia.ideallife.activity

import android.view.View

/** Selects the tab at index when its title is clicked. */
class TabTitleClickListener(private val adapter: TabNavigatorAdapter, private val index: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        adapter.activity.mFragmentContainerHelper.handlePageSelected(index)
        adapter.activity.switchPages(index)
    }
}
