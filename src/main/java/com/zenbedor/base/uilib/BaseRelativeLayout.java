/*
 * A RelativeLayout that lets outside code observe and intercept its touch events without
 * subclassing it. One optional listener is called before and after the normal dispatch. Another
 * optional listener gets the first say in interception before the default behaviour runs.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BaseRelativeLayout extends RelativeLayout {
	public interface DispatchTouchEventListener{
		void OnBeforeDispatchTouchEvent(MotionEvent ev);
		void OnAfterDispatchTouchEvent(MotionEvent ev);
	}
	public interface OnInterceptTouchEventListener{
		boolean onInterceptTouchEvent(MotionEvent ev);
	}
	private DispatchTouchEventListener mDispatchTouchEventListener = null;
	private OnInterceptTouchEventListener mOnInterceptTouchEventListener = null;
	
	public BaseRelativeLayout(Context context){
		super(context);
	}
	public BaseRelativeLayout(Context context, AttributeSet attrs){
		super(context,attrs);
	}
	public BaseRelativeLayout(Context context,  AttributeSet attrs, int  defStyle){
		super(context,attrs,defStyle);
	}
	
	public void setDispatchTouchEventListener(DispatchTouchEventListener listener)
	{
		mDispatchTouchEventListener = listener;
	}
	/**
	 * The after-callback runs whatever the dispatch result was. The value returned is always the
	 * one from super.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if ( null != mDispatchTouchEventListener ) {
			mDispatchTouchEventListener.OnBeforeDispatchTouchEvent(ev);
		}
		
		boolean ret = super.dispatchTouchEvent(ev);

		if ( null != mDispatchTouchEventListener ) {
			mDispatchTouchEventListener.OnAfterDispatchTouchEvent(ev);
		}
		
		return ret;
	}
	
	public void setOnInterceptTouchEventListener(OnInterceptTouchEventListener listener)
	{
		mOnInterceptTouchEventListener = listener;
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// When the listener returns true, the event is intercepted at once. When it returns false
		// or no listener is set, RelativeLayout's default decision applies.
		if ( null != mOnInterceptTouchEventListener ) {
			if ( mOnInterceptTouchEventListener.onInterceptTouchEvent(ev) ) {
				return true;
			}
		}

		return super.onInterceptTouchEvent(ev);
	}
}
