/*
 * Keeps one process-wide LRU memory cache of bitmaps keyed by string, with each entry's cost
 * measured by KwBitmapUtils and its total capped at a byte budget. Empty keys are ignored for
 * every operation. Adding never replaces a bitmap already cached under the same key.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.zenbedor.base.utils.KwBitmapUtils;

public class ImageCache {

	private static ImageCache _inst = new ImageCache();

	private LruCache<String, Bitmap> mMemoryCache;

	public static ImageCache getInst() {
		return _inst;
	}

	protected ImageCache() {


		// The budget is an eighth of the maximum heap, but at least 20 MB. For example, a 256 MB
		// heap gives 32 MB, and a 128 MB heap gives 20 MB.
		int memClass = (int) Runtime.getRuntime().maxMemory();
		memClass = Math.max(memClass / 8, 20 * 1024 * 1024);

		mMemoryCache = new LruCache<String, Bitmap>(
				memClass) {
			@Override
			protected int sizeOf(final String key, final Bitmap bitmap) {

				// A bitmap reported as size 0 is counted as 2048 so that every entry uses part of
				// the budget.
				int size = KwBitmapUtils.getBitmapsize(bitmap);
				// 大小为0时按2048计算
				return size == 0 ? 2048 : size;
			}
		};

	}

	public void clearCache() {

		if (mMemoryCache != null && mMemoryCache.size() > 0) {
			mMemoryCache.evictAll();
		}

	}

	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (TextUtils.isEmpty(key) || bitmap == null) {
			return;
		}
		// A key already present keeps its first bitmap.
		if (getBitmapFromMemCache(key) == null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String key) {
		if (TextUtils.isEmpty(key)) {
			return null;
		}
		return mMemoryCache.get(key);

	}

	public void removeBitmapFromMemCache(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		mMemoryCache.remove(key);
	}
}
