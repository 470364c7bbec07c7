/*
 * Binds one applet tile in a grid: a name, a colored vector background with a network icon on top,
 * and a click action. The click either opens the full applet list or starts the auth check for
 * that applet. Entries flagged isOther form a fixed "all apps" tile with a resource background and
 * no images. Because holders are recycled, each branch resets what the other branch sets.
 */
package com.dratavia.module_common_business.view.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.support.graphics.drawable.VectorDrawableCompat
import android.support.v7.widget.RecyclerView
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadNetUrl
import com.dratavia.module_common_business.utils.setOnVoidFastClickListener
import com.noober.background.drawable.DrawableCreator

class AppletAdapter(context: Context, list: MutableList<MainHomepageEntity.AppletEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.AppletEntity>(context, list, layout) {

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        // The stored color is uppercased and defaults to white when null. Color.parseColor throws
        // IllegalArgumentException for a string it cannot parse, so the value must be a valid
        // color string.
        val bg = data.applyImgBackground?.toUpperCase() ?: "#FFFFFF"
        val appletImg = VectorDrawableCompat.create(mContext.resources, R.drawable.ic_applet_bg, mContext.theme)
        val imageView = holder.itemView.findViewById<ImageView>(R.id.img_background)
        if (data.isOther) {
            holder.itemView.findViewById<TextView>(R.id.txt_applet_name).text = "全部应用"
            DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 45f).toFloat())
                    .setSolidColor(Color.parseColor(bg))
                    .setStrokeColor(Color.parseColor("#999999"))
                    .setStrokeWidth(1f)
                    .build()
            // The "all apps" entry uses a fixed background resource, and the tinted image and the
            // center image are cleared because the recycled holder may still show an applet icon.
            holder.itemView.findViewById<ImageView>(R.id.img_background).setBackgroundResource(R.drawable.ic_more_new)
            imageView.setImageDrawable(null)
            holder.itemView.findViewById<ImageView>(R.id.img_center).setImageDrawable(null)
        } else {
            holder.itemView.findViewById<TextView>(R.id.txt_applet_name).text = data.applyName
            DrawableCreator.Builder()
                    .setCornersRadius(DisplayUtil.dip2px(mContext, 45f).toFloat())
                    .setSolidColor(Color.parseColor(bg))
                    .build()
            if (appletImg != null) {
                // mutate gives this drawable its own state before the color filter is applied, so
                // the tint does not reach other drawables loaded from the same resource.
                appletImg.mutate()
                // SRC_ATOP paints the background color over the vector's opaque pixels only, so
                // the shape keeps its outline but takes the applet's color.
                appletImg.setColorFilter(Color.parseColor(bg), PorterDuff.Mode.SRC_ATOP)
            }
            imageView.setImageDrawable(null)
            imageView.setImageDrawable(appletImg)
            // A recycled "all apps" holder still has its background resource.
            imageView.background = null
            val centerView = holder.itemView.findViewById<ImageView>(R.id.img_center)

            centerView.loadNetUrl(mContext, data.applySmallImg, RequestOptions())
        }
        // The listener is replaced on every bind and captures this bind's data, so a recycled
        // holder always acts on its current entry.
        holder.itemView.setOnVoidFastClickListener {
            if (data.isOther) {
                CommonBusinessUtils.navigatorVirtualWeb(mContext, "/miniAppList", true, true, null)
            } else {
                val user = AppConfig.applicationUser
                //走认证拦截流程
                //特殊处理：小程序首页进入
                data.urlTypeChild = "APPLY_HOME"
                // urlTypeChild was just written onto the list entity itself, so checkAuth receives
                // it and the value stays on that entry after this click.
                CommonBusinessUtils.checkAuth(user, null, data, mContext)
            }
        }
    }
}
