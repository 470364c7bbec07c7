package com.dratavia.ideallife.view

import com.sollenia.sdk.util.LogUtil
import com.tencent.tauth.IUiListener
import com.tencent.tauth.UiError

/**
 * 腾讯SDK - 回调
 */
class TencentListener : IUiListener {

    override fun onComplete(o: Any?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onComplete $o")
    }

    override fun onCancel() {
        LogUtil.i(BaseWebView.TAG, "TencentListener onCancel")
    }

    override fun onError(p0: UiError?) {
        LogUtil.i(BaseWebView.TAG, "TencentListener onError $p0")
    }

}
