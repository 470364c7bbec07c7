/*
 * Reports whether a package with the given name is among the installed packages.
 */
package com.dratavia.ideallife.utils

import android.content.Context

object RuxinAppUtils {
    fun isApplicationAvailable(context: Context, packageName: String) =
        context.packageManager.getInstalledPackages(0).any { it.packageName == packageName }
}
