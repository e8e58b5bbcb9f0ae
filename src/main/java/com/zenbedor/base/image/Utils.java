/*
 * Static helpers: SDK level checks against named Android versions, and the string under which a
 * decoded image is cached.
 */
package com.zenbedor.base.image;

import android.os.Build;

/**
 * 系统版本判断, 图片缓存的key
 */
public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasHoneycombMR1() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }

    public static boolean hasJellyBean() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }

    public static boolean hasKitKat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * 图片缓存的key: the url and the size the view decodes it at, so one image shown at two sizes
     * is cached twice. The display options do not change the decoded bitmap.
     */
    public static String getImageCacheKey(String url, ImageViewAware imageViewAware,
            ImageDisplayOptions displayOptions) {
        // Example: url /sdcard/a.jpg in a 200x100 view gives /sdcard/a.jpg#W200#H100. The size is
        // read from the view at call time, so keys made before and after layout can differ.
        return url + "#W" + imageViewAware.getDecodeWidth() + "#H" + imageViewAware.getDecodeHeight();
    }
}
