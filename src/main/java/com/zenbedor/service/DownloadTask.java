package com.zenbedor.service;

import android.os.Handler;

public final class DownloadTask {
	/**
	 * Selects the queue by ordinal.
	 */
	public DownloadMgr.DownType	type; 			// 下载类型
	public int 				taskID; 		// 每个下载任务都有一个ID
	public DownloadDelegate	delegate; 		// 每个下载任务都需要有回调
	public Handler			targetHandler;	// 执行回调所在线程的Handler
	public String			url;			// 下载的地址
	public String 			referurl;		// 请求使用的referUrl
	public String 			savePath;		// 下载存放的文件名（全路径）
	public String			tempPath;		// 临时文件路径
	public int				serverSize;		// 下载文件的大小

	public int 				totalSize;		// 文件的总大小
	/**
	 * Checked by the scheduler: a running head task is left alone instead of being restarted.
	 */
	public boolean			running;		// 标识当前任务已经开始执行
	public boolean			started;		// 标识下载是否已开始
	public IStrategy downloadStrategy;// 该任务的下载策略
}
