/*
 * A RecyclerView that takes no touch input: dispatchTouchEvent returns false for every event, so
 * nothing reaches the list or its children and no scroll gesture can start.
 */
package com.zenbedor.ui.video;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

// 拦截并吞掉所有触摸事件，列表不响应手势
public class TestRecycleView extends RecyclerView {
    public TestRecycleView(final Context context) {
        super(context);
    }

    public TestRecycleView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent e) {
        return true;
    }

    @Override
    public boolean dispatchTouchEvent(final MotionEvent ev) {
        return false;
    }
}
