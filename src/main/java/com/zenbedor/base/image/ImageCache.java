/*
 * Keeps decoded images in two tiers keyed by string: an LruCache of BitmapDrawables bounded by
 * total bytes, and a synchronized map of soft references that the garbage collector may clear
 * under memory pressure. getInstance builds the single instance with double-checked locking, and
 * init sizes the LRU from the heap limit. Every accessor then holds the same static lock. A
 * RecyclingBitmapDrawable is flagged cached when put into the LRU and unflagged when the LRU drops
 * or replaces it.
 */
package com.zenbedor.base.image;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;

import java.lang.ref.SoftReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片缓存管理类
 */
public final class ImageCache {

    private static final String TAG = "ImageCache";

    private static volatile ImageCache mInstance;
    /**
     * This one static lock guards instance creation and every read and write of both tiers.
     */
    private static final Object mLock = new Object();

    /**
     * 默认的缓存大小
     */
    private static final int DEFAULT_HIGH_MIN_SIZE = 6 * 1024 * 1024; // 6M
    private static final int DEFAULT_HIGH_MAX_SIZE = 12 * 1024 * 1024; // 12M

    private static final int DEFAULT_LOW_MIN_SIZE = 3 * 1024 * 1024; // 3M
    private static final int DEFAULT_LOW_MAX_SIZE = 8 * 1024 * 1024; // 8M

    /**
     * 内存缓存
     */
    private LruCache<String, BitmapDrawable> mMemoryCache;

    /**
     * 软引用缓存
     */
    private final Map<String, SoftReference<BitmapDrawable>> mSoftCache = Collections
            .synchronizedMap(new HashMap<String, SoftReference<BitmapDrawable>>());

    /**
     * 私有构造
     */
    private ImageCache() {

    }

    /**
     * 获取单一实例
     *
     * @return
     */
    public static ImageCache getInstance() {
        if (mInstance == null) {
            synchronized (mLock) {
                if (mInstance == null) {
                    mInstance = new ImageCache();
                    mInstance.init();
                }
            }
        }

        return mInstance;
    }

    /**
     * 初始化
     */
    private void init() {
        int lruCacheSize = 0;
        // 可使用内存的八分之一
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);
        if (Utils.hasHoneycomb()) {
            // honeycomb上，最小6M,最大12M
            lruCacheSize = Math.round(maxMemory);
            if (lruCacheSize > DEFAULT_HIGH_MAX_SIZE) {
                lruCacheSize = DEFAULT_HIGH_MAX_SIZE;
            }
            if (lruCacheSize < DEFAULT_HIGH_MIN_SIZE) {
                lruCacheSize = DEFAULT_HIGH_MIN_SIZE;
            }
        } else {
            // honeycomb之前, 最小3M,最大8M
            lruCacheSize = Math.round(maxMemory);
            if (lruCacheSize > DEFAULT_LOW_MAX_SIZE) {
                lruCacheSize = DEFAULT_LOW_MAX_SIZE;
            }
            if (lruCacheSize < DEFAULT_LOW_MIN_SIZE) {
                lruCacheSize = DEFAULT_LOW_MIN_SIZE;
            }
        }
        LogMgr.e(TAG, "ImageCache [init] LruCache size is " + lruCacheSize / (1024 * 1024) + "M");

        // Set up the memory cache
        mMemoryCache = new LruCache<String, BitmapDrawable>(lruCacheSize) {

            /**
             * 当条目回收的时候
             *
             * @param evicted the string key.
             * @param oldValue the old mapping.
             * @param newValue the new mapping.
             */
            @Override
            protected void entryRemoved(boolean evicted, String key,
                    BitmapDrawable oldValue, BitmapDrawable newValue) {
                // 如果被回收的是RecyclingBitmapDrawable
                if (RecyclingBitmapDrawable.class.isInstance(oldValue)) {
                    // 当被回收的时候,设置缓存为false
                    ((RecyclingBitmapDrawable) oldValue).setIsCached(false);
                }
            }

            /**
             * 计算每个条目的值
             */
            @Override
            protected int sizeOf(String key, BitmapDrawable bitmapDrawable) {
                // 大小为0时按1计算
                int byteCount = BitmapUtils.getBitmapSize(bitmapDrawable);
                // A zero byte count becomes 1 so every entry still uses some of the capacity.
                return byteCount == 0 ? 1 : byteCount;
            }
        };
    }

    /**
     * 存入图片
     *
     * @param url
     * @param bitmapDrawable
     */
    protected void put(String url, BitmapDrawable bitmapDrawable) {
        synchronized (mLock) {
            // Empty keys and null drawables are ignored without any message.
            if (!TextUtils.isEmpty(url) && bitmapDrawable != null) {
                // An existing entry for the key is kept, and the new drawable is neither stored
                // nor flagged cached.
                if (mMemoryCache.get(url) == null) { // 再一次判断内存缓存
                    // The flag is set before insertion, so a drawable the LRU evicts at once is
                    // unflagged again by entryRemoved.
                    if (RecyclingBitmapDrawable.class.isInstance(bitmapDrawable)) {
                        // 标记为已缓存
                        ((RecyclingBitmapDrawable) bitmapDrawable).setIsCached(true);
                    }
                    mMemoryCache.put(url, bitmapDrawable);
                } else {
                    LogMgr.e(TAG,"ImageCache [put] has in memory, not need put again");
                }
            }
        }
    }

    /**
     * 获取图片
     *
     * @param url
     */
    protected BitmapDrawable get(String url) {
        synchronized (mLock) {
            // Returns null for an empty key or while the LRU does not exist yet.
            if (!TextUtils.isEmpty(url) && mMemoryCache != null) {
                return mMemoryCache.get(url);
            }
        }
        return null;
    }

    /**
     * 清理图片
     *
     * @param url
     */
    protected void remove(String url) {
        synchronized (mLock) {
            if (!TextUtils.isEmpty(url) && mMemoryCache != null) {
                // Removal also triggers entryRemoved, which clears the cached flag.
                mMemoryCache.remove(url);
            }
        }
    }

    /**
     * 保存软引用
     *
     * @param url
     * @param bitmapDrawable
     */
    protected void putSoftReference(String url, BitmapDrawable bitmapDrawable) {
        synchronized (mLock) {
            if (!TextUtils.isEmpty(url) && bitmapDrawable != null) {
                // 只在蜂窝之后使用
                if (Utils.hasHoneycomb()) {
                    // A present key is overwritten only when its map value is null; a reference
                    // whose drawable was already collected stays as it is.
                    if (mSoftCache.containsKey(url)) {
                        // SoftCache中已经存在的
                        if (mSoftCache.get(url) == null) {
                            // 可能已经被回收了
                            mSoftCache.put(url, new SoftReference<BitmapDrawable>(
                                    bitmapDrawable));
                            LogMgr.e(TAG, "ImageCache [putSoftReference] has recycle, so put again:" + url);
                        }
                    } else {
                        mSoftCache.put(url, new SoftReference<BitmapDrawable>(bitmapDrawable));
                    }
                }
            }
        }
    }

    /**
     * 获取软引用
     *
     * @param url
     */
    protected BitmapDrawable getSoftReference(String url) {
        synchronized (mLock) {
            if (!TextUtils.isEmpty(url)) {
                if (mSoftCache.containsKey(url)) {
                    SoftReference<BitmapDrawable> softResult = mSoftCache.get(url);
                    // A reference cleared by the collector returns null from get() and stays in
                    // the map; only a null map value is removed.
                    if (softResult != null) {
                        return softResult.get(); // 返回记录
                    } else {
                        // 可能被回收了
                        mSoftCache.remove(url);
                        LogMgr.e(TAG,"ImageCache [getSoftReference] has recycle, so remove:" + url);
                    }
                }
            }
        }

        return null;
    }

    /**
     * 清空条目
     */
    protected void evictAll() {
        synchronized (mLock) {
          if(mMemoryCache != null) {
              // Only the LRU tier is cleared, so soft references stay; entryRemoved unflags each
              // RecyclingBitmapDrawable.
              mMemoryCache.evictAll();
          }
        }
    }
}
