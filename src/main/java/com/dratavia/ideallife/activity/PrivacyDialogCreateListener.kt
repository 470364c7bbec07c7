/*
 * When the privacy dialog builds its view, turns the supplied text into a styled, clickable string
 * and shows it in the dialog's agreement TextView. Two character ranges of the text become links.
 * Each link is colored and, when tapped, opens a web page through the router's "/gt/link" route,
 * with the page address passed as JSON under EXTRA_PARAMS.
 */
package com.dratavia.ideallife.activity

import android.graphics.Color
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import com.dratavia.commonlib.utils.GsonUtils
import com.dratavia.ideallife.R
import com.dratavia.ideallife.view.PrivacyDialog
import com.dratavia.platform.router.NavRouter

internal class PrivacyDialogCreateListener(private val activity: MainNativeActivity, private val txt: String, private val dialog: PrivacyDialog) : PrivacyDialog.OnDialogCreateViewListener {
    override fun onCreate() {
        val spBuilder = SpannableStringBuilder()
        spBuilder.append(txt)
        val foregroundAgreementColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
        val foregroundPrivacyColorSpan = ForegroundColorSpan(Color.parseColor("#4984F2"))
        // On click, a one-entry map holding the page address under "url" is serialized to JSON and
        // handed to the route. updateDrawState removes the default underline so only the color
        // marks the link.
        val clickAgreementSpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val params = HashMap<String, String>()
                params["url"] = "https://portal.example/h5/userDeal?terminalId=140"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params)).toUri(activity, "/gt/link")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        val clickPrivacySpan = object : ClickableSpan() {
            override fun onClick(view: View) {
                val params = HashMap<String, String>()
                params["url"] = "https://portal.example/h5/userPrivacy?terminalId=140"
                NavRouter.getInstance().withString("EXTRA_PARAMS", GsonUtils.toJson(params)).toUri(activity, "/gt/link")
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        // The offsets are fixed positions in txt with an exclusive end, so txt must be at least 75
        // characters long or setSpan throws. The links also shift if the wording changes. Each
        // link's color and click spans share one range so the colored text is exactly the tappable
        // text.
        spBuilder.setSpan(clickAgreementSpan, 61, 69, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spBuilder.setSpan(foregroundAgreementColorSpan, 61, 69, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spBuilder.setSpan(foregroundPrivacyColorSpan, 70, 75, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        spBuilder.setSpan(clickPrivacySpan, 70, 75, Spannable.SPAN_INCLUSIVE_INCLUSIVE)
        dialog.findViewById<TextView>(R.id.txt_agreement).text = spBuilder
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpans, so
        // the links would be colored but would not respond.
        dialog.findViewById<TextView>(R.id.txt_agreement).movementMethod = LinkMovementMethod.getInstance()

    }
}
