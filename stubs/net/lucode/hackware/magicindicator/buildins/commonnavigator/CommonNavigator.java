// Small replacement for MagicIndicator (not served), written from the app's callers: the adapter's titles in a horizontal row that scrolls, with its indicator drawn over the row.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class CommonNavigator extends HorizontalScrollView {
    private final FrameLayout row;
    private final LinearLayout titles;
    private IPagerIndicator indicator;
    private int position;
    private float offset;

    public CommonNavigator(Context context) {
        super(context);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        row = new FrameLayout(context);
        titles = new LinearLayout(context);
        row.addView(titles, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(row, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the titles and the indicator at once; the library's setAdapter only keeps the adapter
     * and builds its views once attached to a MagicIndicator or notified of a change.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.addView((View) adapter.getTitleView(getContext(), i),
                    new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        indicator = adapter.getIndicator(getContext());
        row.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        onPageSelected(0);
    }

    /**
     * The library's navigator also takes positionOffsetPixels as a third argument.
     */
    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        offset = positionOffset;
        placeIndicator();
    }

    public void onPageSelected(int position) {
        for (int i = 0; i < titles.getChildCount(); i++) {
            titles.getChildAt(i).setSelected(i == position);
        }
        onPageScrolled(position, 0);
        View title = titles.getChildAt(position);
        smoothScrollTo(title.getLeft() - (getWidth() - title.getWidth()) / 2, 0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        placeIndicator();
    }

    /** Under the title at position, moved toward the next one by offset. */
    private void placeIndicator() {
        View from = titles.getChildAt(position);
        View to = titles.getChildAt(Math.min(position + 1, titles.getChildCount() - 1));
        indicator.showUnder(from.getLeft() + (to.getLeft() - from.getLeft()) * offset,
                from.getRight() + (to.getRight() - from.getRight()) * offset);
    }
}
