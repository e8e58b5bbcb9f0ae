/*
 * Declares what a local video cache manager offers: downloading a video item's file to a local
 * path, tracking, resuming and cancelling MV downloads, requesting play URLs on first play, on
 * resume or asynchronously, and checking, sizing and clearing cached files.
 */
package com.zenbedor.ui.video;

import com.zenbedor.base.bean.VideoItem;

/** 
 * 本地视频缓存管理
 */
public interface IVideoCacheMgr {
	/**
	 * Error codes run consecutively from 1 to 4.
	 */
	public static final int ERROR_URL_EMPTY = 1;
	public static final int ERROR_LOCALURL_EMPTY = ERROR_URL_EMPTY+1;
	public static final int ERROR_NETWORK_ERROR = ERROR_LOCALURL_EMPTY+1;
	public static final int ERROR_FILE_IO_ERROR = ERROR_NETWORK_ERROR+1;
	
	/*视频下载处理*/
	public abstract boolean canDownCacheFile();
	public abstract boolean isCacheing();
	/* MV下载处理*/
	public abstract boolean isDownedMVFile();
	public abstract boolean isDowningMVFile();
	public abstract boolean breakDownMVFile(VideoItem item, String strLocalUrl);
	/**
	 * Returns the cached MV file's path for the item, given its local path.
	 */
	public abstract String getCachedMvFile(VideoItem item, String strLocalUrl);
	public abstract void clearMvCacheFiles();
	public abstract int getMvCacheFileTotalSize();
	public abstract boolean cancelCacheMvById(VideoItem item);
	
	public abstract void breakCacheFile();
	public abstract boolean canDragProcess();
	public abstract void closeCacheProxyWork();
	
	/**
	 * 第一次请求视频播放地址接口
	 */
	public abstract boolean startDownCacheFile(VideoItem item, String localurl);
	/**
	 * 断点续传请求视频播放地址
	 */
	public abstract boolean continueRequestMVPlayUrl(VideoItem item, String url);
	/**
	 * 异步请求视频播放地址
	 */
	public abstract void asyncRequestMVPlayUrl(VideoItem item, String localurl);
	/** 重播地址 */
	public abstract void rePlayAndDownMv(VideoItem item, String localurl);
	
	public abstract void checkCacheFileIsValid(VideoItem item, String localurl);
	public abstract boolean hasCacheFile(VideoItem item, String localurl);
	public abstract boolean hasAnyCacheFile(VideoItem item);
	
	/**
	 * Clears older cached files.
	 */
	public abstract void autoClearOldCacheFiles();
}
