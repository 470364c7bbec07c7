/*
 * When run, selects the given tab by first updating the indicator through the fragment container
 * helper and then switching the shown page.
 */
package com.dratavia.ideallife.activity

internal class SwitchPageRunnable(private val activity: MainNativeActivity, private val firstTab: Int) : Runnable {
    override fun run() {
        activity.mFragmentContainerHelper.handlePageSelected(firstTab)
        activity.switchPages(firstTab)
    }
}
