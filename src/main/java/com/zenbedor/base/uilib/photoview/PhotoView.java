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
}
