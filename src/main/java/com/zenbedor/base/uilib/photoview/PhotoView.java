/*
 * Subclasses the library's PhotoView, changing only how the maximum scale is set.
 */
package com.zenbedor.base.uilib.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Zoomable ImageView: the photoview library's view under the app's name.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * The readers set the medium and maximum scales equal (a double tap zooms straight to the
	 * maximum); the library wants the maximum above the medium, so it gets the smallest step above.
	 */
	@Override
	public void setMaximumScale(float maximumScale) {
		// Math.nextUp gives the next float above. Example: medium 2.0 and maximum 2.0 give a
		// maximum of 2.0000002, which the library accepts.
		super.setMaximumScale(Math.max(maximumScale, Math.nextUp(getMediumScale())));
	}
}
