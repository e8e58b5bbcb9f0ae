/*
 * Extends ViewPager so that chosen child views can keep gestures and paging can be frozen.
 * addConflict registers a view id together with the page position where it applies, and
 * onInterceptTouchEvent leaves touches inside that view to the view. setViewTouchMode begins or
 * ends a fake drag and, while on, blocks interception and arrow-key scrolling. onTouchEvent
 * swallows exceptions from the base class.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerCompat extends ViewPager {

	private List<ViewFocus> lateralTouchViews = new ArrayList<ViewFocus>();
	private boolean mViewTouchMode = false;

	public ViewPagerCompat(Context context, AttributeSet set) {
		super(context, set);
	}

	public class ViewFocus {
		int id;
		int itemPosition;

		public ViewFocus(int id, int itemPosition) {
			super();
			this.id = id;
			this.itemPosition = itemPosition;
		}
	}

	/**
	 * Entries are appended without a duplicate check, and the id is looked up on each intercepted
	 * event.
	 */
	public void addConflict(int id, int itemPosition) {
		lateralTouchViews.add(new ViewFocus(id, itemPosition));
	}

	public void setViewTouchMode(boolean viewTouchMode) {
		if (viewTouchMode && !this.isFakeDragging()) {
			this.beginFakeDrag();
		} else if (!viewTouchMode && this.isFakeDragging()) {
			this.endFakeDrag();
		}
		mViewTouchMode = viewTouchMode;
	}

	@Override
	public boolean arrowScroll(int direction) {
		if (mViewTouchMode)
			return false;
		// Only left and right arrows move pages; any other direction returns false.
		if (direction == ViewPager.FOCUS_LEFT || direction == ViewPager.FOCUS_RIGHT)
			return super.arrowScroll(direction);
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mViewTouchMode)
			return false;
		for (int i = 0; i < lateralTouchViews.size(); ++i) {
			View view = this.findViewById(lateralTouchViews.get(i).id);
			if (view != null) {
				// An entry counts only while the pager shows the page it was registered for.
				if (getCurrentItem() == lateralTouchViews.get(i).itemPosition) {
					Rect r = new Rect();
					view.getDrawingRect(r);
					offsetDescendantRectToMyCoords(view, r);
					// A touch inside a registered view's rect (in the pager's scrolled coordinates)
					// is not intercepted, so that view gets the gesture.
					if (r.contains((int) ev.getX() + getScrollX(), (int) ev.getY() + getScrollY())) {
						return false;
					}
				}
			}
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Any exception from the base handling is swallowed, and the event is reported as not
		// consumed.
		try {
			return super.onTouchEvent(ev);
		} catch (Exception e) {

		}
		return false;
	}

}
