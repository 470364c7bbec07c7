package com.dratavia.commonlib

import android.app.Application

open class BaseApplication : Application() {
    // Not @JvmStatic: that would clash with Application's own static getProcessName().
    companion object {
        fun getProcessName(): String = Application.getProcessName()
    }
}
