/*
 * Computes how much memory a Bitmap takes by wrapping it in a BitmapDrawable and handing that to
 * BitmapUtils.getBitmapSize.
 */
package com.zenbedor.base.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.zenbedor.base.image.BitmapUtils;

/**
 * 位图内存大小
 */
public final class KwBitmapUtils {

    private KwBitmapUtils() {
    }

    /**
     * Memory the bitmap takes, in bytes.
     */
    public static int getBitmapsize(Bitmap bitmap) {
        return BitmapUtils.getBitmapSize(new BitmapDrawable(null, bitmap));
    }
}
