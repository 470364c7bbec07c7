package com.dratavia.module_common_business.jsbridge

/** Answers a page's call with any number of strings. */
interface CallBackFunction {
    fun onCallBack(vararg data: String)
}
