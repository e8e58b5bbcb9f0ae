/*
 * Static entry point that forwards every call to one SmallPicCacheMgrImpl, which is created, and
 * its handler thread started, when this class is initialised. asynGetPic and cancel return false
 * for an empty url or when the request could not be queued. Results arrive later through
 * onGetPicFinish.
 */
package com.zenbedor.base.smallpiccache;

import android.graphics.Bitmap;

public final class SmallPicCacheMgr {

    private static SmallPicCacheMgrImpl mSmallPicCacheMgr = new SmallPicCacheMgrImpl();

    public static boolean asynGetPic(String url, ISmallPicCacheListener listener, Object extraObj, boolean bAutoLoad, String filepath) {

        return mSmallPicCacheMgr.asynGetPic(url, listener, extraObj, bAutoLoad, filepath);
    }

    public static void clearPics(ISmallPicCacheListener listener) {
        mSmallPicCacheMgr.clearPics(listener);
    }

    public static boolean cancel(String url, ISmallPicCacheListener listener) {

        return mSmallPicCacheMgr.cancel(url, listener);
    }

    /**
     * 下载完成通知interface
     */
    public interface ISmallPicCacheListener {

        /**
         * 图片下载结束通知
         *
         * @param bSuccess    是否下载成功
         * @param key         图片的url
         * @param filePath    图片的完整路径(基于UI线程，需要做io的工作 需要在子线程中进行)
         * @param extraObj    通知高级的附加数据
         * @param circleBitmap 自动加载的图片
         */
        void onGetPicFinish(boolean bSuccess, String key, String filePath, Object extraObj, Bitmap circleBitmap);
    }
}
