/*
 * Declares the homepage service as an ARouter IProvider, offering a nullable home fragment and an
 * auth-code request answered through a callback.
 */
package com.dratavia.commonservice.homepage

import android.support.v4.app.Fragment
import com.alibaba.android.arouter.facade.template.IProvider
import com.sollenia.sdk.manager.CallbackManager

interface MainHomepageService : IProvider {
    fun getMainHomepageFragment(): Fragment?
    fun getAuthCode(params: Any? = null, callBack: CallbackManager.Callback)
}
