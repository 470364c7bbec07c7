/*
 * The subclasses at the end only fix a template code; all view work happens in PlainWidgetBinder.
 * It inflates one shared layout per holder and, on every bind, rebuilds the rows in code from the
 * entity's cell list. No state is kept between binds apart from the views of the recycled holder.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.support.v4.app.Fragment
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage

/** One plain look for the templates without their own: title, then image + title rows; a row opens its cell, reported as [code]. */
open class PlainWidgetBinder(activity: Activity, private val code: String) :
        BaseItemViewBinder<SingleWidgetEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            RecyclerViewBaseViewHolder(inflater.inflate(R.layout.common_binder_main_home_plain, parent, false))

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: SingleWidgetEntity) {
        holder.itemView.findViewById<TextView>(R.id.txt_title).text = item.locationDescription
        val rows = holder.itemView.findViewById<LinearLayout>(R.id.ll_cells)
        // Holders are reused for other items, so the old rows must go first; without this each
        // rebind would append another set of rows.
        rows.removeAllViews()
        // Row metrics derive from this one size: with a size of 80 px, a row has 10 px padding
        // above and below, and its title starts 20 px right of the image.
        val size = DisplayUtil.dip2px(mActivity, 40f)
        // Cells come from recommendationContentResponseDTOList; only when that list is null or
        // empty is recommendationInfoList used, and with both null or empty the widget shows just
        // its title.
        for (cell in item.recommendationContentResponseDTOList.orEmpty().ifEmpty { item.recommendationInfoList.orEmpty() }) {
            val row = LinearLayout(mActivity)
            row.gravity = Gravity.CENTER_VERTICAL
            row.setPadding(0, size / 8, 0, size / 8)
            val img = ImageView(mActivity)
            row.addView(img, size, size)
            loadRoundImage(img, mActivity, cell.imgUrl, 4)
            row.addView(TextView(mActivity).apply { text = cell.title; setPadding(size / 4, 0, 0, 0) })
            // Each click first opens the cell's link, then reports a function_click event whose
            // name parameter is this binder's code, e.g. WLF-003 for
            // MainHomepageCommonWLF003Binder.
            row.setOnClickListener {
                CommonBusinessUtils.goLink(mActivity, cell)
                CommonBusinessUtils.umengClickParamEvent(mActivity, "function_click", "name", code)
            }
            rows.addView(row)
        }
    }
}

/**
 * Every subclass passes its own code string unchanged to PlainWidgetBinder, so another template
 * needs only one more line like these.
 */
class MainHomepageCommonWLF001Binder(a: Activity) : PlainWidgetBinder(a, "WLF-001")
class MainHomepageCommonWLF002Binder(a: Activity) : PlainWidgetBinder(a, "WLF-002")
class MainHomepageCommonWLF003Binder(a: Activity) : PlainWidgetBinder(a, "WLF-003")
class MainHomepageCommonWLF004Binder(a: Activity) : PlainWidgetBinder(a, "WLF-004")
class MainHomepageCommonWLF005Binder(a: Activity) : PlainWidgetBinder(a, "WLF-005")
class MainHomepageCommonWLF006Binder(a: Activity) : PlainWidgetBinder(a, "WLF-006")
class MainHomepageCommonWLF007Binder(a: Activity) : PlainWidgetBinder(a, "WLF-007")
class MainHomepageCommonWLF008Binder(a: Activity) : PlainWidgetBinder(a, "WLF-008")
class MainHomepageCommonWLF009Binder(a: Activity) : PlainWidgetBinder(a, "WLF-009")
class MainHomepageCommonWLF0010Binder(a: Activity) : PlainWidgetBinder(a, "WLF-0010")
class MainHomepageCommonWLF0011Binder(a: Activity) : PlainWidgetBinder(a, "WLF-0011")
class MainHomepageCommonWLF0012Binder(a: Activity) : PlainWidgetBinder(a, "WLF-0012")
class MainHomepageCommonNEW2021_001Binder(a: Activity) : PlainWidgetBinder(a, "NEW2021-001")
class MainHomepageCommonNEW2021_002Binder(a: Activity) : PlainWidgetBinder(a, "NEW2021-002")
class MainHomepageCommonNEW2021_003Binder(a: Activity) : PlainWidgetBinder(a, "NEW2021-003")
class MainHomepageCommonNEW2021_004Binder(a: Activity) : PlainWidgetBinder(a, "NEW2021-004")
class MainHomepageCommonNEW2021_005Binder(a: Activity) : PlainWidgetBinder(a, "NEW2021-005")
class MainHomepageCommonNEW2021_006Binder(a: Activity) : PlainWidgetBinder(a, "NEW2021-006")
class MainHomepageCommonNEW2021_007Binder(a: Activity, fragment: Fragment) : PlainWidgetBinder(a, "NEW2021-007")
class MainHomepageCommonNEW2021_008Binder(a: Activity) : PlainWidgetBinder(a, "NEW2021-008")
