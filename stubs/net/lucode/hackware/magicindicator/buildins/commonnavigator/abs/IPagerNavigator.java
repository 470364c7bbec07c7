// Stand-in for MagicIndicator: what a MagicIndicator shows.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerNavigator {
    void onPageSelected(int position);
}
