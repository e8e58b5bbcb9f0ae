/*
 * Wraps ViewPager so a RuntimeException raised during touch handling is swallowed and reported as
 * an unhandled event. It also records where each touch went down and returns false for moves that
 * are more vertical than horizontal.
 */
package com.zenbedor.ui.user;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {
	private float mDownX;

	private float mDownY;

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		try {
			return super.onInterceptTouchEvent(event);
		} catch (RuntimeException e) {
		}
		return false;
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The parent handles the event first; only the return value is changed afterwards. For a move
	 * 10 px sideways and 30 px down from the press, diff is 20, so false is returned even though
	 * the pager has already seen the move.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {
			boolean ret = super.onTouchEvent(event);
			int action = event.getAction();
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mDownY = event.getY();
				mDownX = event.getX();
				break;
			case MotionEvent.ACTION_MOVE:
				float lenX = Math.abs(event.getX() - mDownX);
				float lenY = Math.abs(event.getY() - mDownY);
				float diff = lenY - lenX;
				// mostly vertical movement is not consumed
				if (diff > 0) {
					return false;
				}
				break;
			default:
				break;
			}
			return ret;
		} catch (RuntimeException e) {
		}
		return false;
	}

}
