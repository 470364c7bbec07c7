// Stand-in for MagicIndicator: a text title in the selected or normal colour.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class SimplePagerTitleView extends TextView implements IPagerTitleView {
    protected int mSelectedColor;
    protected int mNormalColor;

    public SimplePagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Unlike the library's title, no 10dp side padding and no end ellipsis are set.
        setSingleLine();
    }

    public void onSelected(int index, int totalCount) { setTextColor(mSelectedColor); }
    public void onDeselected(int index, int totalCount) { setTextColor(mNormalColor); }
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {}
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {}

    public int getSelectedColor() { return mSelectedColor; }
    public void setSelectedColor(int color) { mSelectedColor = color; }
    public int getNormalColor() { return mNormalColor; }
    public void setNormalColor(int color) { mNormalColor = color; }
}
