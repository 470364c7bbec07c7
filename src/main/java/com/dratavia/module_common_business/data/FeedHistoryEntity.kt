/*
 * Mutable holder for one feedback entry; every field defaults to null or 0.
 */
package com.dratavia.module_common_business.data

class FeedHistoryEntity(var advice: String? = null, var status: Int = 0, var replyContent: String? = null,
                        var screenShot: String? = null, var gmtCreate: String? = null)
