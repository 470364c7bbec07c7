/*
 * Backs a ViewPager with one prebuilt view per data item. setData calls the subclass's createView
 * for every item up front and keeps the views in a list. From then on the pager only attaches and
 * detaches those same views. Page count and lookups come from the views list, and the data list is
 * kept alongside so updateView can hand a subclass the item and view for a position.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.view.View
import android.view.ViewGroup

abstract class EasyPagerAdapter<T> : PagerAdapter {

    var mContext: Context
    public var views: ArrayList<View> = ArrayList()
    public var mDatas: List<T>? = null

    constructor(context: Context) : super() {
        this.mContext = context
    }

    override fun getCount(): Int {
        return views.size
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view === any
    }

    override fun destroyItem(container: ViewGroup, position: Int, any: Any) {
        container.removeView(views.get(position % views.size))
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val view = views.get(position % views.size)
        val parent = view.parent
        // A view can have only one parent, so it is detached from any previous container before
        // being added here.
        if (parent != null) {
            (parent as ViewGroup).removeView(view)
        }
        container.addView(view)
        return view
    }

    fun updateView(position: Int) {
        updateView(position, mDatas?.get(position), views.get(position))
    }

    /**
     * The views of the earlier data are replaced. The page count follows views, not mDatas.
     */
    public fun setData(list: List<T>) {
        mDatas = list
        views.clear()
        for (position in 0 until list.size) {
            var data = list[position]
            var createdView = createView(position, data)
            views.add(createdView)
        }
        notifyDataSetChanged()
    }

    abstract fun createView(position: Int, data: T?): View

    abstract fun updateView(position: Int, data: T?, view: View)


}
