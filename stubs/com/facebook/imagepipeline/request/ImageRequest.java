// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequest {
	public enum RequestLevel {
		FULL_FETCH
	}

	final Uri uri;
	final ResizeOptions resizeOptions;

	ImageRequest(Uri uri, ResizeOptions resizeOptions) {
		this.uri = uri;
		this.resizeOptions = resizeOptions;
	}

	public static ImageRequest fromUri(String uri) {
		return new ImageRequest(Uri.parse(uri), null);
	}

	public Uri getSourceUri() {
		return uri;
	}

	public ResizeOptions getResizeOptions() {
		return resizeOptions;
	}
}
