/*
 * Debug and info logging behind one flag, off until setEnable(true) is called.
 */
package com.sollenia.sdk.util

import android.util.Log

object LogUtil {
    private var enable = false

    fun setEnable(b: Boolean) { enable = b }
    fun d(tag: String, msg: String) { if (enable) Log.d(tag, msg) }
    fun i(tag: String, msg: String) { if (enable) Log.i(tag, msg) }
}
