/*
 * PayImpl calls one of these per payment, on the main thread.
 */
package com.dratavia.module_common_business.pay

interface IPayView {
    fun onPayFail()
    fun onPaySuccess()
}
