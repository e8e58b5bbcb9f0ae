// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.common;

/** Kept but not applied: only the first frame of a picture is decoded. */
public class ImageDecodeOptions {
	public static Builder newBuilder() {
		return new Builder();
	}

	public static class Builder {
		public Builder setUseLastFrameForPreview(boolean last) {
			return this;
		}

		public ImageDecodeOptions build() {
			return new ImageDecodeOptions();
		}
	}
}
