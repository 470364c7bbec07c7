/*
 * Application that, on creation, initialises the GtFutureLife singleton with this package's id and
 * a WeChat app id.
 */
package com.dratavia.ideallife

import android.app.Application

class FakeApp : Application() {
    override fun onCreate() {
        super.onCreate()
        GtFutureLife.getInstance().initApplication(
            this, "com.dratavia.fangshanxia",
            "YOUR_WECHAT_APP_ID"
        )
    }
}
