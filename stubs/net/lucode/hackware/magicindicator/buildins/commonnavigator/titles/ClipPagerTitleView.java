// Small replacement for MagicIndicator (not served), written from the app's callers: a title whose text takes the clip colour while it is selected.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

public class ClipPagerTitleView extends TextView implements IPagerTitleView {
    private int textColor;
    private int clipColor;

    public ClipPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        applyColors();
    }

    public void setClipColor(int color) {
        clipColor = color;
        applyColors();
    }

    /**
     * Switches colour on selection; the library's view clips the second colour in gradually as the
     * page scrolls.
     */
    private void applyColors() {
        super.setTextColor(new ColorStateList(new int[][] {{android.R.attr.state_selected}, {}},
                new int[] {clipColor, textColor}));
    }
}
