package com.zenbedor.base.image;

import android.widget.ImageView;

/**
 * 图片显示监听, called on the UI thread
 */
public interface OnImageLoaderListener {

    /**
     * 开始显示，在取缓存之前
     */
    void onImageStart(String url, ImageView imageView);

    /**
     * 图片已显示（来自缓存或加载完成）
     */
    void onImageSuccess(String url, ImageView imageView);
}
