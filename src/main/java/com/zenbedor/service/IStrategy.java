package com.zenbedor.service;

// 每个任务的下载策略。
public interface IStrategy {	
	// 返回下载时使用的临时路径
	public String createTempPath(DownloadTask task);	
	
	// 返回下载完后的路径，一般为文件最终命名。
	public String createSavePath(DownloadTask task);
	
	// 检查下载结果，返回true表示下载成功
	public boolean onSuccess(DownloadTask task);
}
