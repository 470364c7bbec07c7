/*
 * Implements MainHomepageService with empty bodies: getAuthCode never calls its callback,
 * getMainHomepageFragment returns null and init does nothing.
 */
package com.dratavia

import android.content.Context
import android.support.v4.app.Fragment
import com.dratavia.commonservice.homepage.MainHomepageService
import com.sollenia.sdk.manager.CallbackManager

class HomepageImpl : MainHomepageService {
    override fun getAuthCode(params: Any?, callBack: CallbackManager.Callback) {
    }
    override fun getMainHomepageFragment(): Fragment? {
        return null
    }

    override fun init(context: Context) {

    }


}
