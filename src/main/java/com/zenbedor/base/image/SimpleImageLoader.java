/*
 * Plugs ImageTask into ImageLoader. processBitmap hands each request to KwThreadPool as an
 * IMMEDIATELY job, and the task posts its own result back to the UI thread. release() only empties
 * the memory cache and leaves any running tasks alone.
 */
package com.zenbedor.base.image;

import android.content.Context;

import com.zenbedor.base.utils.KwThreadPool;

/**
 * 加载本地图片文件的ImageLoader：url是图片文件的路径，按ImageView的大小解码
 * <p>
 * Subclasses choose the display options.
 */
public abstract class SimpleImageLoader extends ImageLoader {

    public SimpleImageLoader(Context context) {
        super(context);
    }

    @Override
    protected void processBitmap(String url, ImageViewAware imageViewAware,
            ImageDisplayOptions displayOptions, OnImageLoaderListener onImageLoaderListener) {
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
                new ImageTask(mParameter, url, imageViewAware, displayOptions, onImageLoaderListener));
    }

    /**
     * 清空内存缓存
     */
    @Override
    public void release() {
        evictAll();
    }
}
