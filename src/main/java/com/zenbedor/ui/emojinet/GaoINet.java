/*
 * Fetches a URL's text, preferring a cached file under two hours old, and returns it through a
 * Delegate callback. requestAsync runs requestInternal on a NET pool thread, then posts the
 * callback through MessageManager.syncRun. requestInternal tries the cache first, then the
 * network, then the same path on the configured server IP. It writes fresh data back to the cache
 * and falls back to stale cache when both network attempts fail. The two cache flags must be set
 * before requestAsync, because the worker thread reads them.
 */
package com.zenbedor.ui.emojinet;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;

import java.io.File;

public class GaoINet {

	// 界面状态-刷新
	static final public String REFRESH_WORD = "╮(╯▽╰)╭";

	// 界面状态-无内容
	static final public String NOTHING_WORD = "(~_~;)";

	/** 请求返回的回调 */
	public interface Delegate {
		/** 异步请求的回调 */
		public void onGaoNetResponseComplete(final String htmlResult);
	}

	/**
	 * Both flags start true, and RequestDispatcher.refresh changes them per refresh.
	 */
	public GaoINet() {
		bCacheReadAllowed = true;
		bCacheWriteAllowed = true;
	}


	public void setCacheReadAllowed(boolean bAllowed) {
		bCacheReadAllowed = bAllowed;
	}

	public void setCacheWriteAllowed(boolean bAllowed) {
		bCacheWriteAllowed = bAllowed;
	}

	/*
	 * 在后台线程发出请求，有效缓存优先，否则请求网络。
	 * 请求结束后在主线程调用传入的回调函数。始终返回true。
	 */
	public boolean requestAsync(final String url, final Delegate delegate) {
		MessageManager.Runner run = new MessageManager.Runner() {
			@Override
			public void call() {
				final String data = requestInternal(url);
				final MessageManager.Runner run = new MessageManager.Runner() {
					@Override
					public void call() {
						delegate.onGaoNetResponseComplete(data);
					}
				};
				MessageManager.getInstance().syncRun(run);
			}
		};

		KwThreadPool.runThread(KwThreadPool.JobType.NET, run);
		return true;
	}

	/**
	 * The result may be null or empty when both network attempts fail and no cache file was read.
	 */
	private String requestInternal(String url) {
		String data = readFromCache(url);
		if (!TextUtils.isEmpty(data)
				&& isValid(getPathByKey(url))) {
			return data;
		}

		String netData = readFromNet(url);
		if (TextUtils.isEmpty(netData)) {
			// 主域名失败时改用备用服务器IP重试
			String ip = ConfMgr.getStringValue("appconfig", "serverip",
					"203.0.113.10");
			String replaceDomainStr="http://"+ip;
			// The retry still caches under the original url, so later reads of that url find it.
			netData = readFromNet(UrlManagerUtils.replayDomain(url, replaceDomainStr));
		}
		if (!TextUtils.isEmpty(netData)) {
			writeToCache(url, netData);
			return netData;
		}
		// 网络失败时退回到过期的缓存
		return data;
	}

	private String readFromCache(String url) {
		return bCacheReadAllowed ? getCacheData(url) : null;
	}

	private void writeToCache(String url, String data) {
		if (bCacheWriteAllowed && (!TextUtils.isEmpty(url))
				&& (!TextUtils.isEmpty(data))) {
			KwFileUtils.writeFile(getPathByKey(url), data.getBytes());
		}
	}

	private String readFromNet(String url) {
		HttpSession httpSession = new HttpSession();
		return httpSession.getString(url, "UTF-8");
	}

	/**
	 * Takes a cache file path, not a URL. For a file written 90 minutes ago, time is 5,400,000 ms,
	 * which is under 7,200,000, so it returns true. A missing file reports lastModified 0, giving
	 * a huge age and false.
	 */
	private boolean isValid(String url){
		boolean bRet = false;
		try {
			File file = new File(url);
			long now = new KwDate().getTime();
			long lastModified = file.lastModified();
			// 缓存的有效期为 2小时
			long EXPIRE_TIME = 2 * 60 * 60 * 1000;
			long time = (now - lastModified);
			if (time >= 0 && time < EXPIRE_TIME) {
				bRet = true;// 文件在有效期内
			} else {
				bRet = false;// 文件已经过了有效期
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		return bRet;
	}

	private String getCacheData(String url) {
		return KwFileUtils.fileRead(getPathByKey(url));
	}

	/**
	 * Distinct URLs with an equal hashCode share one cache file.
	 */
	private String getPathByKey(String key) {
		return KwDirs.getDir(4) + key.hashCode();
	}


	boolean bCacheReadAllowed;
	boolean bCacheWriteAllowed;
}
