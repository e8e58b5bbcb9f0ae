// A small replacement for the library SmartRefreshLayout (1.x), written from the app's callers:
// a layout around one content view (from XML). Dragging the content down while it cannot scroll up
// starts a refresh, dragging it up while it cannot scroll down starts a load-more; the content stays
// pulled aside until finishRefresh / finishLoadMore.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Unlike the library, no header or footer view is shown and only the content moves; the setters
 * and finish calls return nothing, where the library's return the layout.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private final int touchSlop;
    private final float triggerDistance;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshing;
    private boolean loading;
    private boolean dragging;
    private boolean pullingDown;
    private float startY;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        triggerDistance = 48 * context.getResources().getDisplayMetrics().density;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadMore(boolean enable) {
        enableLoadMore = enable;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void finishRefresh() {
        if (refreshing) {
            refreshing = false;
            settle(0);
        }
    }

    public void finishLoadMore() {
        if (loading) {
            loading = false;
            settle(0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        track(ev);
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return true;
    }

    private void track(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - startY;
                if (!dragging && canPull(dy)) {
                    dragging = true;
                    pullingDown = dy > 0;
                    startY = ev.getY();
                    dy = 0;
                }
                if (dragging) {
                    float offset = pullingDown ? Math.max(0, dy) : Math.min(0, dy);
                    getChildAt(0).setTranslationY(offset / 2);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    release();
                }
                break;
        }
    }

    private boolean canPull(float dy) {
        if (refreshing || loading || getChildCount() == 0) {
            return false;
        }
        View content = getChildAt(0);
        return dy > touchSlop && enableRefresh && !content.canScrollVertically(-1)
                || dy < -touchSlop && enableLoadMore && !content.canScrollVertically(1);
    }

    private void release() {
        float moved = getChildAt(0).getTranslationY();
        if (moved >= triggerDistance && refreshListener != null) {
            refreshing = true;
            settle(triggerDistance);
            refreshListener.onRefresh(this);
        } else if (moved <= -triggerDistance && loadMoreListener != null) {
            loading = true;
            settle(-triggerDistance);
            loadMoreListener.onLoadMore(this);
        } else {
            settle(0);
        }
    }

    private void settle(float y) {
        getChildAt(0).animate().translationY(y);
    }
}
