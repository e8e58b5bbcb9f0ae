/*
 * Loads one image file for one ImageView in two hops. The constructor runs on the UI thread and
 * fixes the decode size and cache key while the view can be read. run() decodes on a pool thread
 * and passes the bitmap back through MessageManager.asyncRun. show() then works on the UI thread
 * again, where it may touch the view, the cache and the listener. Nothing is shared between tasks
 * except the view's tag, which decides which of several tasks for one view may draw.
 */
package com.zenbedor.base.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.core.messagemgr.MessageManager;

/**
 * 图片加载任务
 * <p>
 * Made on the UI thread, where it reads the view's size. run() decodes the image file at that
 * size on a pool thread, then on the UI thread caches the result as the display options say and
 * shows it, unless the view has been given another url since (its tag is that url). A file that
 * cannot be decoded shows the options' failure image and is not cached.
 */
final class ImageTask implements Runnable {

    private static final String TAG = "ImageTask";

    private final ImageLoader.SpecialParameter mParameter;
    private final String mUrl;
    private final ImageViewAware mImageViewAware;
    private final ImageDisplayOptions mDisplayOptions;
    private final OnImageLoaderListener mListener;
    /**
     * Built from the same decode size the bitmap is decoded at, so the cached entry always matches
     * the pixels it holds.
     */
    private final String mCacheKey;
    /**
     * Read here rather than in run(), so the pool thread never reads the view.
     */
    private final int mDecodeWidth;
    private final int mDecodeHeight;

    ImageTask(ImageLoader.SpecialParameter parameter, String url, ImageViewAware imageViewAware,
            ImageDisplayOptions displayOptions, OnImageLoaderListener listener) {
        mParameter = parameter;
        mUrl = url;
        mImageViewAware = imageViewAware;
        mDisplayOptions = displayOptions;
        mListener = listener;
        mCacheKey = Utils.getImageCacheKey(url, imageViewAware, displayOptions);
        mDecodeWidth = imageViewAware.getDecodeWidth();
        mDecodeHeight = imageViewAware.getDecodeHeight();
    }

    @Override
    public void run() {
        Bitmap bitmap = null;
        // Tells a decoded file apart from the failure image: only a decoded file is cached, gets
        // the success scale type and reaches the listener.
        boolean success = false;
        try {
            bitmap = BitmapUtils.decodeSampledBitmapFromFile(mUrl, mDecodeWidth, mDecodeHeight);
            success = bitmap != null;
            if (!success && mDisplayOptions.mFailureId != 0) {
                bitmap = BitmapUtils.decodeSampledBitmapFromResource(mParameter.getResources(),
                        mDisplayOptions.mFailureId, mDecodeWidth, mDecodeHeight);
            }
        } catch (OutOfMemoryError error) {
            // Out of memory in either decode leaves bitmap null, so show() leaves the view
            // unchanged.
            LogMgr.e(TAG, "ImageTask [run] out of memory:" + mUrl);
        }
        // Final copies for the anonymous Runner, which runs later on the UI thread.
        final Bitmap result = bitmap;
        final boolean loaded = success;
        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
            @Override
            public void call() {
                show(result, loaded);
            }
        });
    }

    private void show(Bitmap bitmap, boolean loaded) {
        ImageView imageView = mImageViewAware.getImageView();
        // The tag holds the url the view was last asked for, so a recycled list row drops a slower
        // older task. A null bitmap, from no file and no failure id or from out of memory, changes
        // nothing.
        if (!mUrl.equals(imageView.getTag()) || bitmap == null) {
            return;
        }
        if (!loaded) {
            mImageViewAware.setImageDrawable(new BitmapDrawable(mParameter.getResources(), bitmap));
            return;
        }
        // Only a decoded file becomes a RecyclingBitmapDrawable, the type ImageCache marks; the
        // failure image above is a plain BitmapDrawable.
        BitmapDrawable drawable = new RecyclingBitmapDrawable(mParameter.getResources(), bitmap);
        // Same choice as ImageLoader.displayImage: the LRU cache first, the soft references only
        // without it.
        if (mDisplayOptions.mUseLruCache) {
            mParameter.getImageCache().put(mCacheKey, drawable);
        } else if (mDisplayOptions.mUseSoftReferenceCache) {
            mParameter.getImageCache().putSoftReference(mCacheKey, drawable);
        }
        if (mDisplayOptions.mSuccessScaleType != null) {
            mImageViewAware.setScaleType(mDisplayOptions.mSuccessScaleType);
        }
        mImageViewAware.setImageDrawable(drawable);
        // The listener hears only of a real load, never of the failure image.
        if (mListener != null) {
            mListener.onImageSuccess(mUrl, imageView);
        }
    }
}
