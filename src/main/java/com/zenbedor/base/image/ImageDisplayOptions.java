/*
 * Mutable set of display settings read by ImageLoader: placeholder and failure resource ids, which
 * cache tier to use, decode size and scale types. The factories fix the tier. List options use the
 * LRU, gallery options use soft references with CENTER while loading and FIT_XY on success, and
 * simple options use neither.
 */
package com.zenbedor.base.image;

import android.widget.ImageView;

/**
 * 显示Image的相关设置
 */
public final class ImageDisplayOptions {

    /**
     * Fields are public and mutable, so changing one affects every caller that shares this object.
     */
    public int mLoadingId;

    public int mFailureId;

    public int mDecodeWidth = -1;

    public int mDecodeHeigth = -1;

    public boolean mUseLruCache;

    public boolean mUseSoftReferenceCache;

    public ImageView.ScaleType mLoadingScaleType;

    public ImageView.ScaleType mSuccessScaleType;

    private ImageDisplayOptions(int loadingId, int failureId,
            boolean useLruCache,
            boolean useSoftReferenceCache) {
        mLoadingId = loadingId;
        mFailureId = failureId;
        mUseLruCache = useLruCache;
        mUseSoftReferenceCache = useSoftReferenceCache;
    }

    private ImageDisplayOptions(int loadingId, boolean useLruCache,
            boolean useSoftReferenceCache) {
        // The failure image is the same resource as the loading image.
        this(loadingId, loadingId, useLruCache, useSoftReferenceCache);
    }

    /**
     * 主要用于List
     * <p>
     *
     * @param loadingId
     */
    public static ImageDisplayOptions createListImageOptions(int loadingId) {
        return new ImageDisplayOptions(loadingId, true, false);
    }

    /**
     * 主要用于加载单个图片的时候
     * <p>
     *
     * @param loadingId
     */
    public static ImageDisplayOptions createSimpleImageOptions(int loadingId) {
        return new ImageDisplayOptions(loadingId, false, false);
    }

    public static ImageDisplayOptions createGalleryImageOptions(int loadingId) {
        ImageDisplayOptions result = new ImageDisplayOptions(loadingId, false,
                true);
        result.mLoadingScaleType = ImageView.ScaleType.CENTER;
        result.mSuccessScaleType = ImageView.ScaleType.FIT_XY;
        return result;
    }
}
