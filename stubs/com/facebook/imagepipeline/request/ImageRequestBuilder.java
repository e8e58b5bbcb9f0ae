// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.request;

import android.net.Uri;

import com.facebook.imagepipeline.common.ResizeOptions;

public class ImageRequestBuilder {
	private final Uri uri;
	private ResizeOptions resizeOptions;

	private ImageRequestBuilder(Uri uri) {
		this.uri = uri;
	}

	public static ImageRequestBuilder newBuilderWithSource(Uri uri) {
		return new ImageRequestBuilder(uri);
	}

	public ImageRequestBuilder setLowestPermittedRequestLevel(ImageRequest.RequestLevel level) {
		return this;
	}

	public ImageRequestBuilder setResizeOptions(ResizeOptions resizeOptions) {
		this.resizeOptions = resizeOptions;
		return this;
	}

	public ImageRequestBuilder setAutoRotateEnabled(boolean enabled) {
		return this;
	}

	public ImageRequest build() {
		return new ImageRequest(uri, resizeOptions);
	}
}
