package com.dratavia.module_common_business.pay

import android.app.Activity
import com.alipay.sdk.app.PayTask

/** Pays an order with Alipay off the main thread; answers [view] on the main thread ("9000" is paid). */
class PayImpl(private val activity: Activity, private val view: IPayView) {
    fun goToAliPay(order: String) {
        Thread {
            val status = PayTask(activity).payV2(order, true)["resultStatus"]
            activity.runOnUiThread { if (status == "9000") view.onPaySuccess() else view.onPayFail() }
        }.start()
    }
}
