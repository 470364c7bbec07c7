/*
 * Open holder that only wraps the row view, for adapters and binders.
 */
package com.dratavia.commonlib.recyclerview

import android.support.v7.widget.RecyclerView
import android.view.View

open class RecyclerViewBaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
