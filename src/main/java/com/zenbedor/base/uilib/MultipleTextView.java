/*
 * A ViewGroup that flows its children into lines. setTextViews builds the children and tags every
 * clickable TextView with its index. onMeasure stores each child's offset in mLefts and mTops, and
 * onLayout only adds the padding, so those two arrays are the only state passed from measure to
 * layout. The listener must be set before any text is clicked.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Shows one clickable text per string, left to right, starting a new line when the next one does
 * not fit. Clicks report the string's index in the list last given to setTextViews.
 */
public class MultipleTextView extends ViewGroup {

	public interface OnMultipleTVItemClickListener {
		void onMultipleTVItemClick(View view, int position);

		void onCloseClick(View view, int position);
	}

	/**
	 * Gap between items on a line and between lines, converted once at class load with the system
	 * density.
	 */
	private static final int SPACING = ScreenUtility.dip2px(8);
	private static final int PADDING_H = ScreenUtility.dip2px(10);
	private static final int PADDING_V = ScreenUtility.dip2px(5);

	private OnMultipleTVItemClickListener mListener;
	/**
	 * Each child's place inside the padding, set by onMeasure.
	 */
	private int[] mLefts = new int[0];
	private int[] mTops = new int[0];
	/**
	 * Read by setTextViews, so it has to be set before the texts.
	 */
	private boolean mClose = false;

	/**
	 * Both clicks read the position from the clicked view's tag.
	 */
	private final OnClickListener mItemClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tag is the Integer set in newItemText. mListener is read at click time, so it
			// may be set after the texts.
			mListener.onMultipleTVItemClick(v, (Integer) v.getTag());
		}
	};
	private final OnClickListener mCloseClick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			mListener.onCloseClick(v, (Integer) v.getTag());
		}
	};

	public MultipleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnMultipleTVItemClickListener(OnMultipleTVItemClickListener listener) {
		mListener = listener;
	}

	/**
	 * With close on, each text gets a close mark after it that reports onCloseClick.
	 */
	public void setClose(boolean close) {
		mClose = close;
	}

	/**
	 * Replaces the shown texts with these.
	 */
	public void setTextViews(List<String> texts) {
		// Clearing first restarts the indices at 0, so old tags never mix with new ones.
		removeAllViews();
		for (int i = 0; i < texts.size(); i++) {
			TextView text = newItemText(texts.get(i), i, mItemClick);
			if (!mClose) {
				addView(text);
				continue;
			}
			LinearLayout item = new LinearLayout(getContext());
			// With close on, the box is grey too, so text and close mark read as one chip. Both
			// children carry the same index.
			item.setBackgroundColor(Color.LTGRAY);
			item.addView(text);
			item.addView(newItemText("×", i, mCloseClick));
			addView(item);
		}
	}

	private TextView newItemText(String s, int position, OnClickListener click) {
		TextView text = new TextView(getContext());
		text.setText(s);
		text.setTextColor(Color.DKGRAY);
		text.setBackgroundColor(Color.LTGRAY);
		text.setPadding(PADDING_H, PADDING_V, PADDING_H, PADDING_V);
		text.setTag(position);
		text.setOnClickListener(click);
		return text;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED width, such as inside a horizontal scroller, gives one line that never
		// wraps.
		int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
				? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
		int lineWidth = Math.max(maxWidth - getPaddingLeft() - getPaddingRight(), 0);
		// AT_MOST lets a child be narrower than a line but never wider, so a very long text wraps
		// inside its own TextView.
		int childSpec = MeasureSpec.makeMeasureSpec(lineWidth, MeasureSpec.AT_MOST);
		int count = getChildCount();
		mLefts = new int[count];
		mTops = new int[count];
		int x = 0, y = 0, lineHeight = 0, widest = 0;
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(childSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			// x > 0 keeps the first item of a line on it even when it alone is too wide, so no
			// line is left empty. Example: lineWidth 300, children 120, 120 and 80 wide, SPACING
			// 16. x runs 0 then 136; at 272, 272 + 80 > 300, so the third starts a new line.
			if (x > 0 && x + child.getMeasuredWidth() > lineWidth) {
				x = 0;
				y += lineHeight + SPACING;
				lineHeight = 0;
			}
			mLefts[i] = x;
			mTops[i] = y;
			x += child.getMeasuredWidth() + SPACING;
			lineHeight = Math.max(lineHeight, child.getMeasuredHeight());
			// x already includes the trailing spacing; taking it off gives the right edge of the
			// child just placed.
			widest = Math.max(widest, x - SPACING);
		}
		int width = widest + getPaddingLeft() + getPaddingRight();
		// The last line's height is added here, since the loop adds a line's height only when a
		// wrap closes it.
		int height = y + lineHeight + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	/**
	 * Places the children where the last onMeasure put them.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Relies on onMeasure having run for the same children, since the arrays are rebuilt
			// on every measure pass.
			int left = getPaddingLeft() + mLefts[i], top = getPaddingTop() + mTops[i];
			child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
		}
	}
}
