/*
 * RecyclerView adapter that inflates the same row layout into a plain holder at every position and
 * counts rows from the list it was given; subclasses supply onBindViewHolder.
 */
package com.dratavia.commonlib.recyclerview

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** One row layout per item; subclasses bind mDatas[position]. */
abstract class BaseAdapter<T>(protected val mContext: Context, protected val mDatas: List<T>, private val layout: Int) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * attachToRoot is false because RecyclerView adds the row itself; parent still gives the
     * layout its params.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        RecyclerViewBaseViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false))

    override fun getItemCount() = mDatas.size

    /**
     * Finds a child of the row by id, for subclasses binding a holder.
     */
    fun getViewById(holder: RecyclerView.ViewHolder, id: Int): View = holder.itemView.findViewById(id)
}
