// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.common;

public class ResizeOptions {
	public final int width;
	public final int height;

	public ResizeOptions(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
