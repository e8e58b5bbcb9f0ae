/*
 * Downloads one video at a time into a local cache file and reports that file's Uri to a single
 * listener. downVideo records the item, the listener and a fresh HttpSession in the shared
 * curtask, then starts an asynchronous download whose callbacks return here. Each callback acts
 * only if its session is still curtask's, so events from a replaced download are ignored.
 */
package com.zenbedor.ui.video;

import android.net.Uri;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDirs;

public class AnimCacheMgr implements IHttpNotify {
	private static AnimCacheMgr instance;

	static public AnimCacheMgr getInstance() {
		if (instance == null)
			instance = new AnimCacheMgr();
		return instance;
	}

	DownTask curtask;

	class DownTask {
		HttpSession session;
		VideoItem videoItem;
		String downpath;
	}

	VideoEventDelegate cachedelegate;

	public void downVideo(VideoItem item, VideoEventDelegate videoEventDelegate) {
		// A request for the video already in flight is dropped; finish and failure clear videoItem
		// so the same video can be requested again.
		if (curtask != null && curtask.videoItem != null
				&& curtask.videoItem.id == item.id)
			return;
		if (curtask == null)
			curtask = new DownTask();
		curtask.videoItem = item;
		cachedelegate = videoEventDelegate;
		String savePath = getVideoPath(item);
		curtask.downpath = savePath;
		curtask.session = new HttpSession();
		curtask.session.asyncDownload(item.url, savePath, this);
	}

	public interface VideoEventDelegate {
		public void onEventDownloadCache(Uri uri);
	}

	public String getVideoPath(VideoItem videoItem) {
		// The file name is the url's hashCode, so the same url always maps to the same cache file.
		return KwDirs.getDir(23) + videoItem.url.hashCode();
	}

	@Override
	public void IHttpNotifyStart(HttpSession session, int totalLength,
			HttpResult result) {
	}

	@Override
	public void IHttpNotifyProgress(HttpSession session, int totalLength,
			int currentLength, byte[] data, int dataLength) {
		if (currentLength > 0) {
			// Widened to long so large byte counts do not overflow; 3,000,000 of 20,000,000 bytes
			// gives 15.
			int pos = (int) (((long) currentLength * 100) / totalLength);
			if (curtask != null && curtask.session == session
					&& cachedelegate != null) {
				// start playback from the cache once enough has been downloaded
				if (pos > 10) {
					cachedelegate.onEventDownloadCache(Uri
							.parse(curtask.downpath));
				}
			}
			BaseToast.show(pos + "");
		}
	}

	@Override
	public void IHttpNotifyFinish(HttpSession session, HttpResult result) {
		BaseToast.show("下载成功");
		if (curtask != null && curtask.session == session
				&& cachedelegate != null) {
			cachedelegate.onEventDownloadCache(Uri.parse(curtask.downpath));
		}
		if (curtask != null && curtask.session == session)
			curtask.videoItem = null;
	}

	@Override
	public void IHttpNotifyFailed(HttpSession session, HttpResult result) {
		if (curtask != null && curtask.session == session)
			curtask.videoItem = null;
	}
}
