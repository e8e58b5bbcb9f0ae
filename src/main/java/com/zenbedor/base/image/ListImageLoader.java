/*
 * An abstract ImageLoader that adds no code; its constructor only passes the context on.
 */
package com.zenbedor.base.image;

import android.content.Context;

/**
 * 用于List的图片加载：加载期间ImageView保留当前的图片（见ImageLoader.displayImage）
 */
public abstract class ListImageLoader extends ImageLoader {

    public ListImageLoader(Context context) {
        super(context);
    }
}
