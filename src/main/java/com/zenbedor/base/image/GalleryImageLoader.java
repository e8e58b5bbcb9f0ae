/*
 * Process-wide SimpleImageLoader for gallery views whose display options use the soft-reference
 * cache and the about logo as placeholder.
 */
package com.zenbedor.base.image;

import android.content.Context;

import com.zenbedor.yourking.App;
import com.zenbedor.yourking.R;

/**
 * 用于画廊界面
 *
 */
public class GalleryImageLoader extends SimpleImageLoader {

	private static GalleryImageLoader mGalleryImageLoader;
	public static GalleryImageLoader getInstance(Context context) {
		// A null context falls back to App.getInstance(); once the instance exists the argument is
		// ignored.
		Context applicationContext = context;
		if (applicationContext == null) {
			applicationContext = App.getInstance();
		}

		if (mGalleryImageLoader == null) {
			// Checked again under the class lock so two racing first calls build only one loader.
			synchronized (GalleryImageLoader.class) {
				if (mGalleryImageLoader == null) {
					mGalleryImageLoader = new GalleryImageLoader(applicationContext);
				}
			}
		}

		return mGalleryImageLoader;
	}

	protected GalleryImageLoader(Context context) {
		super(context);
	}

	@Override
	protected ImageDisplayOptions getImageDisplayOptions() {
		return ImageDisplayOptions.createGalleryImageOptions(R.drawable.about_logo);
	}
}
