// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.cache;

/** Kept but not applied: decoded pictures are not cached in memory. */
public class MemoryCacheParams {
	public MemoryCacheParams(int maxCacheSize, int maxCacheEntries, int maxEvictionQueueSize,
			int maxEvictionQueueEntries, int maxCacheEntrySize) {
	}
}
