/*
 * Supplies the tab bar from the activity's tabs list: one title view per entry, with label, icon,
 * theme color and a click listener, plus an indicator that draws nothing. getTitleView casts each
 * entry to TabTotalEntity.SingleTabEntity, so an element of any other type throws
 * ClassCastException.
 */
package com.dratavia.ideallife.activity

import android.content.Context
import android.graphics.Color
import com.dratavia.ideallife.R
import com.dratavia.module_common_business.config.AppConfig
import com.dratavia.module_common_business.data.homepage.TabTotalEntity
import com.dratavia.module_common_business.view.TabIndicatorView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator

class TabNavigatorAdapter(internal val activity: MainNativeActivity) : CommonNavigatorAdapter() {
    override fun getTitleView(context: Context, index: Int): IPagerTitleView {
        val tabIndicatorView = TabIndicatorView(context)
        // A null tabName shows an empty label instead of failing.
        tabIndicatorView.setText((activity.tabs[index] as TabTotalEntity.SingleTabEntity).tabName
                ?: "")
        tabIndicatorView.setOnClickListener(TabTitleClickListener(this, index))
        // tabType picks the local icon selector. An unknown or null type falls back to the home
        // icon, so a type of "VIDEO" gets icon_home_selector.
        when ((activity.tabs[index] as TabTotalEntity.SingleTabEntity).tabType) {
            "HOME" ->
                tabIndicatorView.setTabLocalTab(R.drawable.icon_home_selector)
            "MY" ->
                tabIndicatorView.setTabLocalTab(R.drawable.icon_mine_selector)
            "SQUARE" ->
                tabIndicatorView.setTabLocalTab(R.drawable.icon_square_selector)
            "MARKET" ->
                tabIndicatorView.setTabLocalTab(R.drawable.icon_market_selector)
            else ->
                tabIndicatorView.setTabLocalTab(R.drawable.icon_home_selector)
        }
        // Color.parseColor throws IllegalArgumentException if the configured theme color is not a
        // valid color string.
        tabIndicatorView.setSelectedColor(Color.parseColor(AppConfig.getAppThemeColor()))
        return tabIndicatorView
    }

    override fun getCount(): Int {
        return activity.tabs.size
    }

    /**
     * A width and height of zero make the line indicator invisible, so the selected state is shown
     * only by the title views' own coloring.
     */
    override fun getIndicator(context: Context?): IPagerIndicator {
        return LinePagerIndicator(context).apply {
            this.setLineWidth(0F)
            this.setLineHeight(0F)
        }
    }

}
