// Stand-in for SmartRefreshLayout 1.x's RefreshState: the states the stand-in goes through (not an enum, as the callers' partial `when`s need).
package com.scwang.smartrefresh.layout.constant

class RefreshState private constructor() {
    companion object {
        @JvmField val None = RefreshState()
        @JvmField val PullDownToRefresh = RefreshState()
        @JvmField val Refreshing = RefreshState()
        @JvmField val TwoLevel = RefreshState()
    }
}
