/*
 * Binds one homepage widget item into a titled card that holds a nested RecyclerView of activity
 * cells and a "more" link. onCreateViewHolder inflates the card. onBindViewHolder sets the title
 * from locationDescription and hands the item's recommendationContentResponseDTOList to a new
 * PlainTextCellAdapter. That adapter fills each row with an image, a title, a fee tag chosen by
 * isFee and a status tag chosen by activityStatus, and makes the row open the cell's link and log
 * an event. The "more" click builds a fresh cell entity that borrows the first entry's appId and
 * sends it through the same link routine.
 */
package com.dratavia.module_common_business.viewbinder

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.BaseItemViewBinder
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.commonlib.recyclerview.RecyclerViewBaseViewHolder
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.homepage.MainHomepageEntity
import com.dratavia.module_common_business.utils.CommonBusinessUtils
import com.dratavia.module_common_business.utils.loadRoundImage
import com.noober.background.drawable.DrawableCreator

class MainHomepageCommonNEW2021_009Binder(activity: Activity) :
    BaseItemViewBinder<MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity,
            RecyclerViewBaseViewHolder>(activity) {

    val fragments: ArrayList<Fragment> = ArrayList()

    /**
     * attachToRoot is false, so the RecyclerView adds the row itself rather than the parent.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerViewBaseViewHolder {
        return RecyclerViewBaseViewHolder(
            inflater.inflate(
                R.layout.common_binder_main_home_new2021_009,
                parent,
                false
            )
        )
    }

    /**
     * A recycled holder runs through this again, so both paths set the title, adapter and "more"
     * listener; otherwise a reused card would keep the previous item's cells and click target.
     */
    override fun onBindViewHolder(holder: RecyclerViewBaseViewHolder, item: MainHomepageEntity.WidgetTotalEntity.SingleWidgetEntity) {
        val data: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>? = item.recommendationContentResponseDTOList

        val view = holder.itemView
        val list = view.findViewById<RecyclerView>(R.id._cells)

        // A null or empty list shows the title alone, with no cells and no "more" target. Past this
        // check data is non-null, which is what makes data[0] below valid.
        if (data.isNullOrEmpty()) {
            view.findViewById<TextView>(R.id.txt_title).text = item.locationDescription
            list.adapter = null
            view.findViewById<TextView>(R.id.txt_more).setOnClickListener(null)
            return
        }

        // A new adapter is built on every bind rather than reused, so the rows always come from
        // this item's list.
        val cellAdapter = PlainTextCellAdapter(mActivity, list = data, layout = R.layout.common_item_new2021_009)
        //标题
        val txtTitle = view.findViewById<TextView>(R.id.txt_title)
        txtTitle.text = item.locationDescription
        list.adapter = cellAdapter

        // The listener captures data, so appId comes from the first entry of the list bound here
        // when the click happens; the URL and type fields are fixed strings, so appId is the only
        // value that changes per item.
        view.findViewById<TextView>(R.id.txt_more).setOnClickListener {
            val url = "https://activity.example/h5/activity"
            val cell = MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity()
            cell.url = url
            cell.urlTypeChild = "APPLY_SECOND"
            cell.appId = data[0].appId
            cell.jumpType = "1"
            cell.urlType = "APPLY"
            // goLink does the navigation first, then the click is logged with NEW2021-009 as the
            // value of "name".
            CommonBusinessUtils.goLink(mActivity, cell)
            CommonBusinessUtils.umengClickParamEvent(mActivity,"function_click","name", "NEW2021-009")
        }

        cellAdapter.notifyDataSetChanged()

    }

    /**
     * Binds one row per entry of mDatas, using mContext from BaseAdapter to load images, convert
     * dp and handle clicks.
     */
    class PlainTextCellAdapter(context: Context, list: List<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>, layout: Int) : BaseAdapter<MainHomepageEntity.WidgetTotalEntity.CellWidgetEntity>(context, list, layout) {

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val data = mDatas[position]
            val view = holder.itemView
            val imgAct : ImageView = view.findViewById(R.id.img_act)
            // The radius argument 14 matches the large corner of the status tags below.
            loadRoundImage(imgAct, mContext, data.imgUrl, 14)
            val txtFee : TextView = view.findViewById(R.id.txt_fee)
            val txtActStatus : TextView = view.findViewById(R.id.txt_status)
            val txtMainTitle : TextView = view.findViewById(R.id.txt_main_title)
            txtMainTitle.text = data.title

            // dip2px scales dp by the screen density; on a density-2 screen 14dp comes to about
            // 28px and 4dp to about 8px.
            val cornersRadius14 = DisplayUtil.dip2px(mContext, 14f)
            val cornersRadius4 = DisplayUtil.dip2px(mContext, 4f)

            // The three status fills share one corner shape, 14dp as the third corner argument and
            // 4dp for the rest, and differ only in color; all five drawables are rebuilt on every
            // bind, whichever ones get used.
            val blueRoundBg: Drawable = DrawableCreator.Builder()
                .setCornersRadius(
                    cornersRadius4, cornersRadius4,
                    cornersRadius14, cornersRadius4
                )
                .setSolidColor(Color.parseColor("#FF1677FF"))
                .build()

            val alphaBlueRoundBg: Drawable = DrawableCreator.Builder()
                .setCornersRadius(
                    cornersRadius4, cornersRadius4,
                    cornersRadius14, cornersRadius4
                )
                .setSolidColor(Color.parseColor("#FF8BBBFF"))
                .build()

            val greyRoundBg: Drawable = DrawableCreator.Builder()
                .setCornersRadius(cornersRadius4, cornersRadius4, cornersRadius14, cornersRadius4)
                .setSolidColor(Color.parseColor("#FFA2A2A2"))
                .build()

            // The fee fills set no corner radius, unlike the status fills.
            val feeRoundBg: Drawable = DrawableCreator.Builder()
                .setSolidColor(Color.parseColor("#FFFDDFDF"))
                .build()

            val noFeeRoundBg: Drawable = DrawableCreator.Builder()
                .setSolidColor(Color.parseColor("#FFFFECE3"))
                .build()

            // Only the exact string "1" selects the charged label; any other value, null included,
            // falls to the free label and its fill.
            if ("1" == data.isFee) {
                txtFee.text =  "收费"
                txtFee.setTextColor(Color.parseColor("#FFF56361"))
                txtFee.background = feeRoundBg
            } else {
                txtFee.text =  "免费"
                txtFee.setTextColor(Color.parseColor("#FFFF6010"))
                txtFee.background = noFeeRoundBg
            }

            //1-3 报名状态，11-13 活动状态
            when(data.activityStatus){
                "1","11" -> {
                    // Codes 1 and 11 share this label and the pale fill.
                    txtActStatus.text = "即将开始"
                    txtActStatus.background = alphaBlueRoundBg
                }
                "2" ->{
                    txtActStatus.text = "报名中"
                    txtActStatus.background = blueRoundBg
                }
                "12" ->{
                    txtActStatus.text = "进行中"
                    txtActStatus.background = blueRoundBg
                }
                "3" ->{
                    txtActStatus.text = "报名结束"
                    txtActStatus.background = greyRoundBg
                }
                "13" ->{
                    txtActStatus.text = "已结束"
                    txtActStatus.background = greyRoundBg
                }
                // A code matching no branch, null included, shows no status.
                else -> {
                    txtActStatus.text = ""
                    txtActStatus.background = null
                }
            }

            // The listener is replaced on each rebind and captures this row's entity, so a click
            // always routes to the data shown at this position.
            holder.itemView.setOnClickListener {
                CommonBusinessUtils.apply {
                    goLink(mContext, data)
                    umengClickParamEvent(mContext,"function_click","name", "NEW2021-009")
                }
            }
        }

    }

}
