// Small replacement for XListView (me.maxwin.view, never published / not served), written from the app's callers.
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

/**
 * The waterfall list with a pull-to-refresh header (position 0) and a load-more footer (the last position).
 * Pulling the list down past the header's height and letting go starts a refresh; the footer, while load-more is
 * on, asks for the next page when the user drags or flings the list toward its end with the footer in view (once for
 * the same rows, again after a drag), never on a layout alone. Both are plain text rows.
 */
public class XListView extends PLA_AbsListView {

    public interface IXListViewListener {
        void onRefresh(boolean flag);

        void onLoadMore();

        /** Once, after the header's first layout. */
        void onHeaderViewGlobalLayout();
    }

    private final TextView mHeader;
    private final TextView mFooter;
    private final int mRefreshHeight;
    private IXListViewListener mListener;
    private OnScrollListener mCustomScrollListener;
    private boolean mPullRefresh = true;
    private boolean mPullLoad;
    private boolean mRefreshing;
    private boolean mLoading;
    private boolean mFling;
    /** The row count when the footer last asked; a fling over the same rows asks no more (a failed load would loop). */
    private int mAskedAt = -1;
    private String mRefreshTime;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefreshHeight = Math.round(60 * getResources().getDisplayMetrics().density);
        mHeader = hintRow(context, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        mFooter = hintRow(context, Gravity.CENTER);
        addHeaderView(mHeader);
        addFooterView(mFooter);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
                mFling = scrollState == SCROLL_STATE_FLING;
                if (mCustomScrollListener != null) {
                    mCustomScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(PLA_AbsListView view, int first, int visible, int total) {
                if (mFling) {
                    askAtFooter();
                }
                if (mCustomScrollListener != null) {
                    mCustomScrollListener.onScroll(view, first, visible, total);
                }
            }
        });
        mHeader.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mListener != null) {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    mListener.onHeaderViewGlobalLayout();
                }
            }
        });
    }

    /** The user moved the list toward its end: with the footer (the last row) in view, asks for the next page. */
    private void askAtFooter() {
        int total = getCount();
        if (mPullLoad && !mLoading && getLastVisiblePosition() == total - 1 && total != mAskedAt && mListener != null) {
            mLoading = true;
            mAskedAt = total;
            mFooter.setText("正在加载...");
            // not from inside a scroll or draw pass: the listener changes the adapter
            post(mListener::onLoadMore);
        }
    }

    private static TextView hintRow(Context context, int gravity) {
        TextView row = new TextView(context);
        row.setGravity(gravity);
        int pad = Math.round(8 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        setRowHeight(row, 0);
        return row;
    }

    private static void setRowHeight(View row, int height) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        params.height = height;
        row.setLayoutParams(params);
    }

    private void showHeader(int height) {
        String hint = mRefreshing ? "正在刷新..." : height >= mRefreshHeight ? "松开刷新" : "下拉刷新";
        mHeader.setText(mRefreshTime == null ? hint : hint + "\n上次更新: " + mRefreshTime);
        setRowHeight(mHeader, height);
    }

    public void setXListViewListener(IXListViewListener listener) {
        mListener = listener;
    }

    public void setCustomOnScrollListener(OnScrollListener listener) {
        mCustomScrollListener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        mPullRefresh = enable;
    }

    /** Shows the footer (and asks for more pages through it) or hides it. */
    public void setPullLoadEnable(boolean enable) {
        mPullLoad = enable;
        stopLoadMore();
        setRowHeight(mFooter, enable ? ViewGroup.LayoutParams.WRAP_CONTENT : 0);
    }

    /** No more pages: the footer goes until load-more is enabled again. */
    public void setFootViewNull() {
        setPullLoadEnable(false);
    }

    /** Shows the refreshing header (when pull-to-refresh is on) and calls the listener's onRefresh with the flag. */
    public void startRefresh(boolean flag) {
        if (mPullRefresh) {
            mRefreshing = true;
            showHeader(mRefreshHeight);
        }
        if (mListener != null) {
            mListener.onRefresh(flag);
        }
    }

    public void stopRefresh() {
        mRefreshing = false;
        showHeader(0);
    }

    public void stopLoadMore() {
        mLoading = false;
        mFooter.setText("查看更多");
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
        showHeader(mHeader.getLayoutParams().height);
    }

    /** At the top, a pull down opens the header instead of scrolling. */
    @Override
    protected void onDragBy(int dy) {
        mAskedAt = -1; // the user's drag to the footer asks again
        int shown = mHeader.getLayoutParams().height;
        if (mPullRefresh && !mRefreshing && getScrollY() == 0 && (dy < 0 || shown > 0)) {
            showHeader(Math.max(0, shown - dy / 2));
        } else {
            super.onDragBy(dy);
            if (dy > 0) {
                askAtFooter();
            }
        }
    }

    @Override
    protected void onRelease(int velocityY) {
        int shown = mHeader.getLayoutParams().height;
        if (!mRefreshing && shown > 0) {
            if (shown >= mRefreshHeight) {
                startRefresh(true);
            } else {
                showHeader(0);
            }
            velocityY = 0;
        }
        super.onRelease(velocityY);
    }
}
