// Stand-in for Alipay's PayTask (a billing service): every order answers unpaid ("6001", cancelled).
package com.alipay.sdk.app

import android.app.Activity

class PayTask(activity: Activity) {
    fun payV2(orderInfo: String, showLoading: Boolean): Map<String, String> =
            mapOf("resultStatus" to testNextResultStatus).also { testNextResultStatus = "6001" }

    companion object {
        /** Test-only: the resultStatus of the next payV2 answer, back to "6001" after it. */
        @JvmField @Volatile var testNextResultStatus = "6001"
    }
}
