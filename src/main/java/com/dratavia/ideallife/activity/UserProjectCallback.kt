package com.dratavia.ideallife.activity

import com.sollenia.sdk.manager.CallbackManager

/** Hands the project the main page answers to TokenHeaderCallback. */
class UserProjectCallback(private val setTokenCallback: SetTokenToHeaderCallback) : CallbackManager.Callback {
    override fun onSuccess(result: Any?) {
        TokenHeaderCallback(setTokenCallback.activity, setTokenCallback.needRefresh).onSuccess(result)
    }
}
