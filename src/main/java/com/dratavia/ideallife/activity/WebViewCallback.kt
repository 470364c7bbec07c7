/*
 * Shows a busy state on the activity while its web view loads a page. When loading starts, two
 * progress bars fade in, the go button fades out and is disabled, and the window stops taking
 * touches. When loading finishes the reverse happens, and each fade takes 300 ms.
 */
package com.dratavia.ideallife.activity

import android.graphics.Bitmap
import android.view.WindowManager
import android.widget.Button
import android.widget.ProgressBar
import com.dratavia.ideallife.R
import com.sollenia.sdk.view.MrWebView

class WebViewCallback(private val activity: MainNativeActivity) : MrWebView.Callback {
    override fun onPageStarted(webView: MrWebView?, url: String?, favicon: Bitmap?) {
        activity.findViewById<ProgressBar>(R.id._web_loading).animate().setDuration(300).alpha(1F)
        activity.findViewById<ProgressBar>(R.id._loading).animate().setDuration(300).alpha(1F)
        activity.findViewById<Button>(R.id._go).animate().setDuration(300).alpha(0f)
        activity.findViewById<Button>(R.id._go).isEnabled = false
        // FLAG_NOT_TOUCHABLE blocks every touch on the window and stays set until the delayed
        // block in onPageFinished clears it.
        activity.window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
        )
    }

    override fun onPageFinished(webView: MrWebView?, url: String?) {
        // Restoring waits 500 ms after the page finishes, so touch and the go button return only
        // after that delay.
        activity.findViewById<ProgressBar>(R.id._web_loading).postDelayed({
            activity.findViewById<ProgressBar>(R.id._web_loading).animate().setDuration(300).alpha(0F)
            activity.findViewById<ProgressBar>(R.id._loading).animate().setDuration(300).alpha(0F)
            activity.findViewById<Button>(R.id._go).animate().setDuration(300).alpha(1f)
            activity.findViewById<Button>(R.id._go).isEnabled = true
            activity.window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE)
        }, 500)
    }
}
