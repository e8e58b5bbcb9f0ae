/*
 * A horizontal scroll view that, each time its intercept check runs, asks its parent not to
 * intercept the touch stream. This keeps horizontal drags inside it, even when it sits in another
 * scrolling container; scrolling itself is left to HorizontalScrollView.
 */
package com.zenbedor.ui.tv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

public class MyScrollView extends HorizontalScrollView{

     //构造函数
     public MyScrollView(Context context) {
         this(context, null);
     }
     public MyScrollView(Context context, AttributeSet attrs) {
         this(context, attrs, 0);
     }
     public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
         super(context, attrs, defStyle);
     }
     @Override
     public boolean onInterceptTouchEvent(MotionEvent ev) {
         //调用该方法 使得父视图无法拦截触摸事件
         getParent().requestDisallowInterceptTouchEvent(true);
         return super.onInterceptTouchEvent(ev);
    }
}
