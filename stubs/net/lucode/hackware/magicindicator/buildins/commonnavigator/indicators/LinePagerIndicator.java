// Small replacement for MagicIndicator (not served), written from the app's callers: a line along the bottom under the selected title.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

public class LinePagerIndicator extends View implements IPagerIndicator {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float left;
    private float right;

    public LinePagerIndicator(Context context) {
        super(context);
    }

    /**
     * One colour only; the library's setColors takes several and blends between them while
     * scrolling.
     */
    public void setColors(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    public void showUnder(float left, float right) {
        this.left = left;
        this.right = right;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left, getHeight() - height, right, getHeight(), paint);
    }
}
