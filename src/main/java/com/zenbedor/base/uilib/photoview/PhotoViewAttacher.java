/*
 * Adds nothing to the library's attacher; it only takes the ImageView to attach to.
 */
package com.zenbedor.base.uilib.photoview;

import android.widget.ImageView;

/**
 * The photoview library's attacher under the app's name; the code uses only its inherited
 * OnViewTapListener.
 */
public class PhotoViewAttacher extends uk.co.senab.photoview.PhotoViewAttacher {

	public PhotoViewAttacher(ImageView imageView) {
		super(imageView);
	}
}
