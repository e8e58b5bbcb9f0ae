// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.cache.common;

/** A picture's key in the disk cache: its URI. */
public class CacheKey {
	private final String uri;

	public CacheKey(String uri) {
		this.uri = uri;
	}

	public String getUriString() {
		return uri;
	}
}
