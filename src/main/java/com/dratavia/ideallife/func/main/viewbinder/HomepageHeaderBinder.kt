/*
 * MultiType binder that turns a header entity into one inflated row: area and announcement texts,
 * a background and a banner image loaded by url, and a nested applet list. Views are looked up
 * again on every bind, since the holder keeps no references to them.
 */
package com.dratavia.ideallife.func.main.viewbinder

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.request.RequestOptions
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.view.adapter.AppletAdapter

/** The homepage's header: area name, background, first banner, applets, announcement. */
class HomepageHeaderBinder(activity: Activity) : BaseItemViewBinder<MainHomepageEntity.HeaderEntity, RecyclerViewBaseViewHolder>(activity) {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
            RecyclerViewBaseViewHolder(inflater.inflate(R.layout.home_binder_header, parent, false))

    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.HeaderEntity) {
        val view = holder.itemView
        view.findViewById<TextView>(R.id.txt_home_area).text = item.areaName
        view.findViewById<TextView>(R.id.txt_home_notice).text = item.announcement
        view.findViewById<ImageView>(R.id.img_home_bg).loadNetUrl(mActivity, item.bannerImgUrl, RequestOptions())
        // Only the first banner is shown; a null or empty list leaves banner null, so the image
        // loads with a null url.
        val banner = item.banner?.firstOrNull()
        view.findViewById<ImageView>(R.id.img_home_banner).run {
            loadNetUrl(mActivity, banner?.imgUrl, RequestOptions())
            // The click hands the banner to goLink as it is, null included.
            setOnClickListener { CommonBusinessUtils.goLink(mActivity, banner) }
        }
        // A null applet list gives an empty adapter; the list is copied, so later changes to
        // item.applet do not reach it.
        view.findViewById<RecyclerView>(R.id.rw_home_applet).adapter = AppletAdapter(mActivity, item.applet.orEmpty().toMutableList(), R.layout.common_item_applet)
    }
}
