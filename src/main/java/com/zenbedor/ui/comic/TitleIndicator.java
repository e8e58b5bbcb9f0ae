/*
 * Draws a row of tab titles above a ViewPager and keeps it in step with the pager. init stores the
 * tabs and the pager and marks the starting tab. onScrolled moves the underline by the pager's
 * pixel scroll, and onSwitched sets the highlighted title and snaps the line to it. Drawing and
 * touch both split the width into equal slices, one per tab, so the slice a tap lands in is the
 * tab the pager turns to. init must come before onScrolled, which reads the pager's width.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.yourking.R;

import java.util.List;

/**
 * The row of tab titles over a ViewPager: the tabs share the width equally, the current title is
 * drawn in the selected colour, and a line under the titles follows the pager as it scrolls. A tap
 * on a title turns the pager to that tab.
 */
public class TitleIndicator extends View {
	private List<IndicatorFragment.TabInfo> mTabs;
	private ViewPager mPager;
	private int mCurrentTab;
	/** The pager's scroll in pages, e.g. 1.5 halfway from the second tab to the third. */
	private float mScrollPages;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int mSelectedColor;
	private final int mUnselectedColor;

	public TitleIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextPaint.setTextSize(ScreenUtility.sp2px(15));
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mLinePaint.setColor(getResources().getColor(R.color.mainheadbk));
		mSelectedColor = getResources().getColor(R.color.tab_indicator_text_selected);
		mUnselectedColor = getResources().getColor(R.color.tab_indicator_text_unselected);
	}

	public void init(int cur, List<IndicatorFragment.TabInfo> tabs, ViewPager pager) {
		mTabs = tabs;
		mPager = pager;
		onSwitched(cur);
	}

	/**
	 * @param scrollX the pager's scroll in pixels: (page width + page margin) per page plus the
	 *                offset into the next page
	 */
	public void onScrolled(int scrollX) {
		int pageWidth = mPager.getWidth() + mPager.getPageMargin();
		// A pager that is not yet laid out has width 0; skipping then avoids dividing by zero and
		// keeps the last position.
		if (pageWidth > 0) {
			// Example: pages 1080 px wide with no margin and a scrollX of 1620 give 1.5.
			mScrollPages = (float) scrollX / pageWidth;
			invalidate();
		}
	}

	public void onSwitched(int position) {
		mCurrentTab = position;
		mScrollPages = position;
		invalidate();
	}

	/** One row of titles high (a plain View would take all the height it is offered). */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(ScreenUtility.dip2px(40), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mTabs == null || mTabs.isEmpty())
			return;
		float tabWidth = (float) getWidth() / mTabs.size();
		// Centres the text vertically: ascent is negative, so halving the height minus descent
		// minus ascent puts the middle of the glyphs at half the height.
		float baseline = (getHeight() - mTextPaint.descent() - mTextPaint.ascent()) / 2;
		for (int i = 0; i < mTabs.size(); i++) {
			mTextPaint.setColor(i == mCurrentTab ? mSelectedColor : mUnselectedColor);
			canvas.drawText(mTabs.get(i).getName(), tabWidth * i + tabWidth / 2, baseline, mTextPaint);
		}
		// The line is half a tab wide and centred under the (scrolling) current tab.
		float left = tabWidth * mScrollPages + tabWidth / 4;
		canvas.drawRect(left, getHeight() - ScreenUtility.dip2px(2), left + tabWidth / 2, getHeight(),
				mLinePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mTabs == null || mTabs.isEmpty())
			return false;
		if (event.getAction() == MotionEvent.ACTION_UP) {
			// Example: with 3 tabs on 900 px, a lift at x = 650 gives 650 * 3 / 900 = 2, the third
			// tab.
			int tab = (int) (event.getX() * mTabs.size() / getWidth());
			if (tab >= 0 && tab < mTabs.size()) {
				mPager.setCurrentItem(tab);
			}
		}
		// Once there are tabs every touch is kept, so the view also receives the ACTION_UP that
		// follows the down.
		return true;
	}
}
