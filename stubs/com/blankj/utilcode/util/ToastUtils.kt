// Stand-in for utilcode's ToastUtils: a short toast, shown on the main thread.
package com.blankj.utilcode.util

import android.os.Handler
import android.os.Looper
import android.widget.Toast

object ToastUtils {
    fun showShort(text: String) {
        Handler(Looper.getMainLooper()).post { Toast.makeText(Utils.getApp(), text, Toast.LENGTH_SHORT).show() }
    }
}
