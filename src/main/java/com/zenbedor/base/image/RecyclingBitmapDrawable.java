/*
 * A BitmapDrawable carrying one flag that ImageCache sets. ImageTask wraps only successfully
 * decoded files in this type, so the failure image is never one of these.
 */
package com.zenbedor.base.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * 可以被ImageCache标记的BitmapDrawable
 * <p>
 * ImageCache marks it cached when it enters the memory cache and uncached when it is evicted.
 * The bitmap is not recycled here: an evicted drawable may still be shown by a view, and nothing
 * counts the views showing it.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    private boolean mCached;

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsCached(boolean isCached) {
        mCached = isCached;
    }
}
