/*
 * Declares the callbacks that report a download task's life: a start event with its source, sizes
 * and HTTP details, progress reports with length and speed, and a finish event with an error code.
 * The nested enums and HttpInfo are the values these callbacks carry.
 */
package com.zenbedor.service;

// 每个下载任务的回调代理。
public interface DownloadDelegate {
	// 下载开始
	public void DownloadDelegate_Start(int taskID, String url, String path, int totalSize, int startPos,
									   DataSrc src, HttpInfo info);

	// 下载进度回调
	public void DownloadDelegate_Progress(int taskID, int currentlen, int totalSize, float speed);

	// 下载结束
	public void DownloadDelegate_Finish(int taskID, ErrorCode errorCode, String url);

	public enum ErrorCode {
		SUCCESS, NO_NET, NET_ERROR, IO_ERROR, NO_SDCARD, NOSPACE, ONLYWIFI, DATAERROR, OTHERS
	}

	public enum DataSrc {
		NET, LOCAL_PART, LOCAL_FULL
	}

	public static final class HttpInfo {
		public String url = "";
		public String url302 = "";
		public int code = 0;
		public String serverIP = "";
		public String proxy = "";
		public long connectTime = 0;

		@Override
		public String toString() {
			// Each field is tagged and separated by '|'; fields never set print as empty strings
			// or zero.
			return "HttpInfo" + " u:" + this.url + "|" + "302:" + this.url302 + "|" + "c:" + this.code + "|"
					+ "sip:" + this.serverIP + "|" + "p:" + this.proxy + "|" + "ct:" + this.connectTime;
		}
	}
}
