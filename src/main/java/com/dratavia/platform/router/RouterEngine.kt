/*
 * Navigation backend behind NavRouter.toUri, given the path and the extras bundle.
 */
package com.dratavia.platform.router

import android.content.Context
import android.os.Bundle

interface RouterEngine {
    fun navigate(context: Context, path: String, extras: Bundle)
}
