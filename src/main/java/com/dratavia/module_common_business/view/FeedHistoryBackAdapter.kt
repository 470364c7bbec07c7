/*
 * Binds one feedback history row: the question text, a reply status badge, the reply itself, a row
 * of screenshot thumbnails and the creation time. The status decides how the badge looks and
 * whether the answer views show. The screenshot field is split on semicolons, and on every bind it
 * is rebuilt into fresh card views whose images load through Glide.
 */
package com.dratavia.module_common_business.view

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.CardView
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.dratavia.basiclib.utils.DisplayUtil
import com.dratavia.commonlib.recyclerview.BaseAdapter
import com.dratavia.module_common_business.R
import com.dratavia.module_common_business.data.FeedHistoryEntity

class FeedHistoryBackAdapter(context: Context, list: MutableList<FeedHistoryEntity>, layout: Int) : BaseAdapter<FeedHistoryEntity>(context, list, layout) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = mDatas[position]
        val txtQuestion = getViewById(holder, R.id.txt_question) as TextView
        val txtStatus = getViewById(holder, R.id.txt_status) as TextView
        val txtAnswer = getViewById(holder, R.id.txt_answer) as TextView
        val txtTips2 = getViewById(holder, R.id.txt_tips2) as TextView
        val txtTime = getViewById(holder, R.id.txt_time) as TextView
        val llContainer = getViewById(holder, R.id.ll_container) as LinearLayout
        txtQuestion.text = data.advice
        val status = data.status
        // Status 0 shows the unreplied badge and hides the answer and its tip, while status 1
        // shows the replied badge and the replyContent. Any other value sets neither, so those
        // views keep whatever the recycled holder last showed.
        when (status) {
            0 -> {
                txtStatus.text = "未回复"
                txtStatus.background = ContextCompat.getDrawable(mContext, R.drawable.common_bg_round_stroke_red_5)
                txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_smart_red))
                txtAnswer.visibility = View.GONE
                txtTips2.visibility = View.GONE
            }
            1 -> {
                txtStatus.text = "已回复"
                txtStatus.background = ContextCompat.getDrawable(mContext, R.drawable.common_bg_round_stroke_blue_5)
                txtStatus.setTextColor(ContextCompat.getColor(mContext, R.color.color_shit_blue))
                txtAnswer.visibility = View.VISIBLE
                txtTips2.visibility = View.VISIBLE
                txtAnswer.text = data.replyContent
            }
            else -> {

            }
        }

        if (!TextUtils.isEmpty(data.screenShot)) {
            llContainer.visibility = View.VISIBLE
            // Thumbnails left from a recycled holder are removed first, otherwise every bind would
            // append another set.
            llContainer.removeAllViews()
            val tempList: List<String>? = data.screenShot?.split(";")
            var width: Float
            val ratio = 1
            if (tempList != null) {
                for (index in 0 until tempList.size) {
                    val cv = CardView(mContext)
                    // Each card takes a third of the screen width left after 23dp on each side: on
                    // a 1080px screen where 23dp maps to 69px, (1080 - 69 * 2) / 3 gives 314px.
                    width = (DisplayUtil.getScreenWidth(mContext) - DisplayUtil.dip2px(mContext, 23f) * 2) / 3f
                    val p = LinearLayout.LayoutParams(0, DisplayUtil.dip2px(mContext, 120f))
                    p.width = width.toInt()
                    // With ratio 1 the card is square, so the 120dp height passed to the
                    // constructor is replaced by the width.
                    p.height = (ratio * width).toInt()
                    cv.layoutParams = p
                    cv.radius = DisplayUtil.dip2px(mContext, 2f).toFloat()
                    // Only the second card gets 7dp margins on both sides, which spaces a row of
                    // three cards evenly; cards after the third get no margins.
                    if (index == 1) {
                        p.leftMargin = DisplayUtil.dip2px(mContext, 7f)
                        p.rightMargin = DisplayUtil.dip2px(mContext, 7f)
                    }
                    val imgPost = ImageView(mContext)
                    imgPost.scaleType = ImageView.ScaleType.CENTER_CROP
                    imgPost.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
                    cv.addView(imgPost)
                    llContainer.addView(cv)

                    mContext.let {
                        // The placeholder and a failed load both show the same default background.
                        Glide.with(it)
                                .load(tempList[index])
                                .apply(RequestOptions().placeholder(R.drawable.default_bg).error(R.drawable.default_bg))
                                .into(imgPost)
                    }
                }
            }
        } else {
            llContainer.visibility = View.GONE
        }

        txtTime.text = data.gmtCreate
    }


}
