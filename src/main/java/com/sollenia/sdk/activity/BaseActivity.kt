/*
 * Activity base with two window helpers: one removes the title bar feature, one makes the status
 * bar translucent.
 */
package com.sollenia.sdk.activity

import android.support.v7.app.AppCompatActivity
import android.view.Window
import android.view.WindowManager

open class BaseActivity : AppCompatActivity() {
    // Call before super.onCreate.
    fun hideActionBar() {
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
    }

    fun translucentStatusBar() {
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
    }
}
