// Small replacement for PLA_AbsListView of the PLA library (never published / not served), written from the app's callers.
package com.huewu.pla.lib.internal;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

/**
 * A vertically scrolling waterfall list: full-width header rows, then the adapter's views in columns (each one
 * goes under the shortest column so far), then full-width footer rows. Positions count the headers first, as in
 * ListView. Every row is a child view; the content scrolls with the view's scrollY. The column count comes from
 * {@link #setColumnCount} or from android:numColumns in the layout (2 when neither is given).
 */
public class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

    public interface OnScrollListener {
        int SCROLL_STATE_IDLE = 0;
        int SCROLL_STATE_TOUCH_SCROLL = 1;
        int SCROLL_STATE_FLING = 2;

        void onScrollStateChanged(PLA_AbsListView view, int scrollState);

        void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
    }

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final ArrayList<View> mHeaders = new ArrayList<>();
    private final ArrayList<View> mFooters = new ArrayList<>();
    private ArrayList<View> mItems = new ArrayList<>();
    private int[] mItemTypes = new int[0];
    /** Headers, items and footers, indexed by position. */
    private final ArrayList<View> mRows = new ArrayList<>();
    private int[] mLefts = new int[0];
    private int[] mTops = new int[0];
    private int mContentHeight;
    private int mColumnCount;
    private int mPendingSelection = -1;

    private ListAdapter mAdapter;
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            rebuild();
        }

        @Override
        public void onInvalidated() {
            rebuild();
        }
    };

    private OnScrollListener mOnScrollListener;
    private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
    private final OverScroller mScroller;
    private final VelocityTracker mVelocityTracker = VelocityTracker.obtain();
    private final int mTouchSlop;
    private final int mMinFling;
    private final int mMaxFling;
    private float mDownY;
    private float mLastY;
    private boolean mDragging;

    public PLA_AbsListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int columns = attrs == null ? 2 : attrs.getAttributeIntValue(ANDROID_NS, "numColumns", 2);
        mColumnCount = Math.max(1, columns);
        mScroller = new OverScroller(context);
        ViewConfiguration config = ViewConfiguration.get(context);
        mTouchSlop = config.getScaledTouchSlop();
        mMinFling = config.getScaledMinimumFlingVelocity();
        mMaxFling = config.getScaledMaximumFlingVelocity();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
        }
        mItems = new ArrayList<>();
        mItemTypes = new int[0];
        rebuild();
    }

    public void setColumnCount(int count) {
        mColumnCount = Math.max(1, count);
        requestLayout();
    }

    /** Headers, adapter items and footers. */
    public int getCount() {
        return mRows.size();
    }

    @Override
    public Object getItemAtPosition(int position) {
        int index = position - mHeaders.size();
        return index >= 0 && index < mItems.size() ? mAdapter.getItem(index) : null;
    }

    public int getLastVisiblePosition() {
        return visiblePosition(true);
    }

    /** Puts the top of this position at the top of the list at the next layout. */
    public void setSelection(int position) {
        mPendingSelection = position;
        requestLayout();
    }

    public void smoothScrollToPosition(int position) {
        if (position < 0 || position >= mRows.size()) {
            return;
        }
        int target = clampScroll(mRows.get(position).getTop() - getPaddingTop());
        mScroller.forceFinished(true);
        mScroller.startScroll(0, getScrollY(), 0, target - getScrollY());
        setScrollState(OnScrollListener.SCROLL_STATE_FLING);
        postInvalidateOnAnimation();
    }

    protected void addHeaderView(View view) {
        mHeaders.add(view);
        rebuild();
    }

    protected void addFooterView(View view) {
        mFooters.add(view);
        rebuild();
    }

    protected void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    /** A drag moved the finger by -dy pixels; the content follows. */
    protected void onDragBy(int dy) {
        scrollTo(0, clampScroll(getScrollY() + dy));
    }

    /** The finger left the screen after a drag, with this vertical speed in pixels a second. */
    protected void onRelease(int velocityY) {
        if (Math.abs(velocityY) > mMinFling) {
            mScroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, clampScroll(Integer.MAX_VALUE));
            setScrollState(OnScrollListener.SCROLL_STATE_FLING);
            postInvalidateOnAnimation();
        } else {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /** Asks the adapter for every item view (handing back the old view of the same type) and keeps them as children. */
    private void rebuild() {
        // Every adapter view is made at once here and kept as a child, unlike the PLA library,
        // which, like ListView, only makes views for the rows on screen and recycles the rest.
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        ArrayList<View> items = new ArrayList<>(count);
        int[] types = new int[count];
        for (int i = 0; i < count; i++) {
            types[i] = mAdapter.getItemViewType(i);
            boolean reuse = i < mItems.size() && types[i] >= 0 && types[i] == mItemTypes[i];
            items.add(mAdapter.getView(i, reuse ? mItems.get(i) : null, this));
        }
        mItems = items;
        mItemTypes = types;
        mRows.clear();
        mRows.addAll(mHeaders);
        mRows.addAll(items);
        mRows.addAll(mFooters);

        HashSet<View> rows = new HashSet<>(mRows);
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (!rows.contains(getChildAt(i))) {
                removeViewInLayout(getChildAt(i));
            }
        }
        for (View row : mRows) {
            if (row.getParent() != this) {
                ViewGroup.LayoutParams params = row.getLayoutParams();
                addViewInLayout(row, -1, params != null ? params : generateDefaultLayoutParams(), true);
            }
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // as ListView, the adapter's count is read again here: rows added without a notify still show
        if (mAdapter != null && mAdapter.getCount() != mItems.size()) {
            rebuild();
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int inner = width - getPaddingLeft() - getPaddingRight();
        int columnWidth = inner / mColumnCount;
        mLefts = new int[mRows.size()];
        mTops = new int[mRows.size()];

        int position = 0;
        int y = getPaddingTop();
        for (View header : mHeaders) {
            y = placeRow(position++, header, getPaddingLeft(), y, inner);
        }
        int[] bottoms = new int[mColumnCount];
        Arrays.fill(bottoms, y);
        for (View item : mItems) {
            int column = 0;
            for (int c = 1; c < mColumnCount; c++) {
                if (bottoms[c] < bottoms[column]) {
                    column = c;
                }
            }
            bottoms[column] = placeRow(position++, item, getPaddingLeft() + column * columnWidth, bottoms[column], columnWidth);
        }
        for (int bottom : bottoms) {
            y = Math.max(y, bottom);
        }
        for (View footer : mFooters) {
            y = placeRow(position++, footer, getPaddingLeft(), y, inner);
        }
        mContentHeight = y + getPaddingBottom();

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        int height = heightMode == MeasureSpec.EXACTLY ? heightSize
                : heightMode == MeasureSpec.AT_MOST ? Math.min(heightSize, mContentHeight) : mContentHeight;
        setMeasuredDimension(width, height);
    }

    /** Measures a row at this width and notes where it goes; returns the y below it. */
    private int placeRow(int position, View row, int left, int top, int width) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        int heightSpec = params != null && params.height >= 0
                ? MeasureSpec.makeMeasureSpec(params.height, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        row.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
        mLefts[position] = left;
        mTops[position] = top;
        return row.getVisibility() == GONE ? top : top + row.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int p = 0; p < mRows.size(); p++) {
            View row = mRows.get(p);
            row.layout(mLefts[p], mTops[p], mLefts[p] + row.getMeasuredWidth(), mTops[p] + row.getMeasuredHeight());
        }
        int y = getScrollY();
        if (mPendingSelection >= 0 && mPendingSelection < mRows.size()) {
            y = mTops[mPendingSelection] - getPaddingTop();
        }
        mPendingSelection = -1;
        scrollTo(0, clampScroll(y));
        reportScroll();
    }

    private int clampScroll(int y) {
        return Math.max(0, Math.min(y, mContentHeight - getHeight()));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        reportScroll();
    }

    private void reportScroll() {
        if (mOnScrollListener == null) {
            return;
        }
        int first = Math.max(0, visiblePosition(false));
        int last = visiblePosition(true);
        mOnScrollListener.onScroll(this, first, last < 0 ? 0 : last - first + 1, mRows.size());
    }

    /** The first (or last) position whose row shows in the list, -1 when none does. */
    private int visiblePosition(boolean last) {
        int top = getScrollY();
        int bottom = top + getHeight();
        int found = -1;
        for (int p = 0; p < mRows.size(); p++) {
            View row = mRows.get(p);
            if (row.getVisibility() != GONE && row.getBottom() >= top && row.getTop() < bottom) {
                found = p;
                if (!last) {
                    break;
                }
            }
        }
        return found;
    }

    private void setScrollState(int state) {
        if (state != mScrollState) {
            mScrollState = state;
            if (mOnScrollListener != null) {
                mOnScrollListener.onScrollStateChanged(this, state);
            }
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(0, clampScroll(mScroller.getCurrY()));
            postInvalidateOnAnimation();
        } else if (mScrollState == OnScrollListener.SCROLL_STATE_FLING) {
            setScrollState(OnScrollListener.SCROLL_STATE_IDLE);
        }
    }

    /** Every touch passes here first (a down always does); a vertical move past the slop becomes a drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        mVelocityTracker.addMovement(ev);
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mVelocityTracker.clear();
                mVelocityTracker.addMovement(ev);
                mDownY = y;
                mLastY = y;
                // a touch during a fling stops it and holds the list
                mDragging = !mScroller.isFinished();
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(y - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mLastY = y;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
                if (mDragging) {
                    onDragBy(Math.round(mLastY - y));
                    mLastY = y;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE) {
            onInterceptTouchEvent(ev);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mVelocityTracker.addMovement(ev);
            if (mDragging) {
                mVelocityTracker.computeCurrentVelocity(1000, mMaxFling);
                onRelease(action == MotionEvent.ACTION_UP ? Math.round(mVelocityTracker.getYVelocity()) : 0);
            } else if (action == MotionEvent.ACTION_UP) {
                clickAt(Math.round(ev.getX()) + getScrollX(), Math.round(ev.getY()) + getScrollY());
            }
            mDragging = false;
        }
        return true;
    }

    private void clickAt(int x, int y) {
        for (int i = 0; i < mItems.size(); i++) {
            View item = mItems.get(i);
            if (item.getVisibility() == VISIBLE && x >= item.getLeft() && x < item.getRight()
                    && y >= item.getTop() && y < item.getBottom()) {
                performItemClick(item, i + mHeaders.size(), mAdapter.getItemId(i));
                return;
            }
        }
    }
}
