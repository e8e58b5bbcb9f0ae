/*
 * Measures a VideoView in one of two modes chosen by setAspectRatio: mode 1 takes the full size
 * offered, and any other value keeps VideoView's own measuring.
 */
package com.zenbedor.ui.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView whose picture either keeps the video's aspect ratio inside the view (0, the
 * VideoView default) or fills the whole space the layout gives it (1).
 */
public class MediaVideoView extends VideoView {
	int aspectRatio = 0;

	public MediaVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 0 fits the video into the view, 1 fills the view (the picture is stretched to it).
	 */
	public void setAspectRatio(int ratio) {
		// An unchanged value returns early; a change requests a new layout so that onMeasure runs
		// again.
		if (aspectRatio == ratio)
			return;
		aspectRatio = ratio;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (aspectRatio == 1) {
			// getDefaultSize returns the offered size for exact and at-most specs, and 0 when the
			// spec is unspecified.
			setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
					getDefaultSize(0, heightMeasureSpec));
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}
}
