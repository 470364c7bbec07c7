/*
 * Base MultiType item binder that keeps the hosting activity for subclasses' binding code.
 */
package com.dratavia.commonlib

import android.app.Activity
import android.support.v7.widget.RecyclerView
import me.drakeet.multitype.ItemViewBinder

abstract class BaseItemViewBinder<T, VH : RecyclerView.ViewHolder>(protected val mActivity: Activity) : ItemViewBinder<T, VH>()
