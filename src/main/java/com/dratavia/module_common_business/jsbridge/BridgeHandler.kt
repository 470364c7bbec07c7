package com.dratavia.module_common_business.jsbridge

/** An app function the page may call by its name; it answers through [function]. */
interface BridgeHandler {
    fun handler(data: String, function: CallBackFunction)
}
