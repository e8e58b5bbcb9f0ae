/*
 * Wraps one ImageView so the loader can read the size to decode at and set drawable, scale type
 * and tag through one object. The decode size falls back from the laid-out size to the layout
 * params to the screen size. A row not yet measured, with a MATCH_PARENT width, thus decodes at
 * full screen width.
 */
package com.zenbedor.base.image;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * ImageView的包装，提供解码需要的大小
 */
public class ImageViewAware {

    private final ImageView mImageView;

    public ImageViewAware(ImageView imageView) {
        mImageView = imageView;
    }

    public ImageView getImageView() {
        return mImageView;
    }

    /**
     * The view's width once laid out, else its layout width, else the screen width.
     */
    public int getDecodeWidth() {
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        return decodeSize(mImageView.getWidth(), params == null ? 0 : params.width,
                mImageView.getResources().getDisplayMetrics().widthPixels);
    }

    /**
     * The view's height once laid out, else its layout height, else the screen height.
     */
    public int getDecodeHeight() {
        ViewGroup.LayoutParams params = mImageView.getLayoutParams();
        return decodeSize(mImageView.getHeight(), params == null ? 0 : params.height,
                mImageView.getResources().getDisplayMetrics().heightPixels);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        mImageView.setScaleType(scaleType);
    }

    public void setTag(Object tag) {
        mImageView.setTag(tag);
    }

    /**
     * Layout sizes below 1 are MATCH_PARENT / WRAP_CONTENT, not pixels.
     */
    private static int decodeSize(int viewSize, int layoutSize, int screenSize) {
        // Example: a view not yet laid out (width 0) with layout width 200 gives 200. With
        // MATCH_PARENT (-1) it gives the screen width instead.
        if (viewSize > 0) {
            return viewSize;
        }
        if (layoutSize > 0) {
            return layoutSize;
        }
        return screenSize;
    }
}
