/*
 * Binds a homepage widget item into a titled card that shows up to two clickable images from
 * recommendationContentResponseDTOList. With two or more entries the first two go into pic1 and
 * pic2. With exactly one, it goes into pic3 instead, and with none all three images are hidden.
 * Each visible image opens its entry's link through CommonBusinessUtils.goLink and logs a click
 * tagged NEW2021-010; entries past the second are never shown.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage

class MainHomepageCommonNEW2021_010Binder(activity: Activity) :
    BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity,
            RecyclerViewBaseViewHolder>(activity) {


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_main_home_new2021_010,
                parent,
                false
            )
        )
    }

    /**
     * All three images get their visibility set in every branch, because a recycled holder may
     * come from a card with a different count; click listeners are set only on the images made
     * visible.
     */
    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val data: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>? = item.recommendationContentResponseDTOList

        val view = holder.itemView

        //标题
        val txtTitle = view.findViewById<TextView>(R.id.txt_title)
        // The title is set before the list check, so it shows even when there are no images.
        txtTitle.text = item.locationDescription

        //两张图时显示 pic1、pic2，一张图时显示 pic3
        if (!data.isNullOrEmpty()) {
            // Two or more items show the first two; a null or empty list hides all three images.
            if (data.size >= 2){
                val imgOne = view.findViewById<ImageView>(R.id.pic1)
                imgOne.visibility = View.VISIBLE
                val imgTwo = view.findViewById<ImageView>(R.id.pic2)
                imgTwo.visibility = View.VISIBLE
                val imgThree = view.findViewById<ImageView>(R.id.pic3)
                imgThree.visibility = View.GONE
                // data[1] is in range only because this branch requires at least two items.
                loadRoundImage(imgOne, mActivity, data[0].imgUrl, 14)
                loadRoundImage(imgTwo, mActivity, data[1].imgUrl, 14)
                // Each listener captures data and reads its index at click time; the index matches
                // the image it was loaded into.
                imgOne.setOnClickListener {
                    CommonBusinessUtils.apply {
                        goLink(mActivity, data[0])
                        umengClickParamEvent(mActivity,"function_click","name", "NEW2021-010")
                    }
                }
                imgTwo.setOnClickListener {
                    CommonBusinessUtils.apply {
                        goLink(mActivity, data[1])
                        umengClickParamEvent(mActivity,"function_click","name", "NEW2021-010")
                    }
                }

            }else if (data.size == 1){
                val imgOne = view.findViewById<ImageView>(R.id.pic1)
                imgOne.visibility = View.GONE
                val imgTwo = view.findViewById<ImageView>(R.id.pic2)
                imgTwo.visibility = View.GONE
                val imgThree = view.findViewById<ImageView>(R.id.pic3)
                imgThree.visibility = View.VISIBLE
                loadRoundImage(imgThree, mActivity, data[0].imgUrl, 14)
                imgThree.setOnClickListener {
                    CommonBusinessUtils.apply {
                        goLink(mActivity, data[0])
                        umengClickParamEvent(mActivity,"function_click","name", "NEW2021-010")
                    }
                }
            }

        } else {
            // Only visibility is reset here; listeners and images set by an earlier bind stay on
            // the hidden views.
            view.findViewById<ImageView>(R.id.pic1).visibility = View.GONE
            view.findViewById<ImageView>(R.id.pic2).visibility = View.GONE
            view.findViewById<ImageView>(R.id.pic3).visibility = View.GONE
        }
    }


}
