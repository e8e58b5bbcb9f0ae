/*
 * An ImageView that can be given its image by drawable resource name instead of by id, either as
 * one fixed image or as a state list. Each name is resolved with getIdentifier against the
 * context's package, and an id of 0 means not found, so the image is left unchanged. A state list
 * is made from one base name plus four fixed suffixes and built in setStatusID. The view can also
 * report its first draw to a listener, exactly once.
 */
package com.zenbedor.base.uilib;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.yourking.R;

public class BaseImageView extends ImageView {

	/**
	 * Appended to a base name to find each state image. For example, "btn" becomes "btn_normal",
	 * "btn_pressed", "btn_disabled" and "btn_selected".
	 */
	final static String KEYNORMAL = "_normal";
	final static String KEYPRESSED = "_pressed";
	final static String KEYDISABLE = "_disabled";
	final static String KEYSELECTED = "_selected";
	private FirstDrawListener firstDrawListener;
	/**
	 * Cleared only once a listener has been notified. A listener set after earlier draws is still
	 * called on the next draw.
	 */
	private boolean firstDraw = true;

	public BaseImageView(Context context) {
		super(context);
	}

	public BaseImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.BaseImageView);
		final String status_image = ta.getString(R.styleable.BaseImageView_BaseImageView_statusbk);
		String back_image = ta.getString(R.styleable.BaseImageView_BaseImageView_bkimage);
		// Recycled as soon as both strings are read, since the TypedArray is not used after this.
		ta.recycle();
		Resources res = context.getResources();
		if (null == res) return;
		// bkimage takes precedence. statusbk is only consulted when bkimage is empty or absent.
		if (!TextUtils.isEmpty(back_image)) {//直接设置背景
			int imageId = res.getIdentifier(back_image, "drawable", context.getPackageName());
			try {
				Drawable d = null;
				if (imageId == 0)
					d = null;
				else {
					d = getResources().getDrawable(imageId);
				}
				if (null != d) super.setImageDrawable(d);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		else if (!TextUtils.isEmpty(status_image)) {//如果是设置状态背景：
			String normal_image = status_image + KEYNORMAL;
			String pressed_image = status_image + KEYPRESSED;
			String disable_image = status_image + KEYDISABLE;
			String selected_image = status_image + KEYSELECTED;
			// The order is normal, pressed, disabled, selected. setStatusID reads each image by
			// position.
			int[] ids = new int[] {
					res.getIdentifier(normal_image, "drawable", context.getPackageName()),
					res.getIdentifier(pressed_image, "drawable", context.getPackageName()),
					res.getIdentifier(disable_image, "drawable", context.getPackageName()),
					res.getIdentifier(selected_image, "drawable", context.getPackageName()) };
			try {
				StateListDrawable slist = setStatusID(ids);
				super.setImageDrawable(slist);
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Does nothing for an empty name, a missing context or resources, or a name that resolves to
	 * no drawable.
	 */
	public void setBkImage(String imageName) {
		if (!TextUtils.isEmpty(imageName)) {
			Context context = this.getContext();
			if (null == context) return;
			Resources res = context.getResources();
			if (null == res) return;
			int imageId = res.getIdentifier(imageName, "drawable", context.getPackageName());
			Drawable d = null;
			try {
				if (imageId == 0)
					d = null;
				else {
					d = getResources().getDrawable(imageId);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (null != d) super.setImageDrawable(d);
		}
	}

	/**
	 * The given context is used for the name lookup, while the drawable itself is loaded through
	 * this view's own resources.
	 */
	public void setBkImage(String imageName, Context context) {
		if (!TextUtils.isEmpty(imageName) && null != context) {
			Resources res = context.getResources();
			if (null == res) return;
			int imageId = res.getIdentifier(imageName, "drawable", context.getPackageName());
			Drawable d = null;
			try {
				if (imageId == 0)
					d = null;
				else {
					d = getResources().getDrawable(imageId);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
			if (null != d) super.setImageDrawable(d);
		}
	}

	/**
	 * Preconditions are checked through KwDebug.classicAssert. A loading failure is reported to
	 * classicAssert together with the exception instead of being printed.
	 */
	public void setStatusImage(String status_image, Context context) {
		KwDebug.classicAssert(!TextUtils.isEmpty(status_image));
		KwDebug.classicAssert(null != context);
		String normal_image = status_image + KEYNORMAL;
		String pressed_image = status_image + KEYPRESSED;
		String disable_image = status_image + KEYDISABLE;
		String selected_image = status_image + KEYSELECTED;

		Resources res = context.getResources();
		int[] ids = new int[] {
				res.getIdentifier(normal_image, "drawable", context.getPackageName()),
				res.getIdentifier(pressed_image, "drawable", context.getPackageName()),
				res.getIdentifier(disable_image, "drawable", context.getPackageName()),
				res.getIdentifier(selected_image, "drawable", context.getPackageName()) };
		try {
			StateListDrawable slist = setStatusID(ids);
			super.setImageDrawable(slist);
		} catch (Throwable e) {
			KwDebug.classicAssert(false, e);
		}
	}

	/**
	 * Maps four resource ids to one StateListDrawable. An id of 0 becomes a null drawable for that
	 * state.
	 */
	private StateListDrawable setStatusID(int[] ids) {
		Drawable normal = null, pressed = null, disable = null, selected = null;
		if (ids.length < 3) { return null; }
		StateListDrawable slist = new StateListDrawable();
		normal = ids[0] == 0 ? null : getResources().getDrawable(ids[0]);
		pressed = ids[1] == 0 ? null : getResources().getDrawable(ids[1]);
		disable = ids[2] == 0 ? null : getResources().getDrawable(ids[2]);
		selected = ids[3] == 0 ? null : getResources().getDrawable(ids[3]);

		// StateListDrawable uses the first entry whose states match, so the order matters. Pressed
		// combinations come first, then selected, but only when a selected image exists.
		slist.addState(View.PRESSED_FOCUSED_STATE_SET, pressed);
		slist.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		slist.addState(View.PRESSED_FOCUSED_WINDOW_FOCUSED_STATE_SET, pressed);
		slist.addState(View.PRESSED_FOCUSED_SELECTED_STATE_SET, pressed);
		if (selected != null) {
			slist.addState(View.SELECTED_STATE_SET, selected);
		}
		// Any enabled view that matched nothing above shows the normal image.
		slist.addState(View.ENABLED_STATE_SET, normal);
		// EMPTY_STATE_SET matches every state, so it catches what remains, such as a disabled
		// view, and shows the disabled image.
		slist.addState(View.EMPTY_STATE_SET, disable);

		return slist;
	}

	public void setFirstDrawListener(FirstDrawListener listener) {
		firstDrawListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (firstDraw) {
			if (null != firstDrawListener) {
				firstDraw = false;
				firstDrawListener.onFirstDraw();
			}
		}
	}

	public static interface FirstDrawListener {
		void onFirstDraw();
	}

}
