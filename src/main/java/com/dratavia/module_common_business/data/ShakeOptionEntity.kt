/*
 * Reply data of judgeShake; its defaults are false and null.
 */
package com.dratavia.module_common_business.data

class ShakeOptionEntity(var status: Boolean = false, var code: String? = null, var appId: String? = null)
