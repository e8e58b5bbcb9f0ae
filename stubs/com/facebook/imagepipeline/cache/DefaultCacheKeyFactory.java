// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.cache;

import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.request.ImageRequest;

public class DefaultCacheKeyFactory {
	private static final DefaultCacheKeyFactory instance = new DefaultCacheKeyFactory();

	public static DefaultCacheKeyFactory getInstance() {
		return instance;
	}

	public CacheKey getEncodedCacheKey(ImageRequest request, Object callerContext) {
		return new CacheKey(request.getSourceUri().toString());
	}
}
