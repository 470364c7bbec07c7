// Stand-in for MagicIndicator: selects a title of a MagicIndicator.
package net.lucode.hackware.magicindicator;

public class FragmentContainerHelper {
    private final MagicIndicator magicIndicator;

    public FragmentContainerHelper(MagicIndicator magicIndicator) {
        this.magicIndicator = magicIndicator;
    }

    public void handlePageSelected(int index) {
        magicIndicator.getNavigator().onPageSelected(index);
    }
}
