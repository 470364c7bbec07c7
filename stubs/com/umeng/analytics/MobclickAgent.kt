// Stand-in for Umeng analytics' MobclickAgent: an analytics service, so events are only logged.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic fun onEvent(context: Context, eventId: String) = onEvent(context, eventId, emptyMap())
    @JvmStatic fun onEvent(context: Context, eventId: String, map: Map<String, String>) { Log.d("MobclickAgent", "$eventId $map") }
}
