/*
 * Builds the query data that identify this app, device and user: a cached realtime log URL, two
 * string suffixes and a map form. The login uid is read through MessageManager.syncRun and cached
 * once a user is logged in. clearLoginUid drops those caches, so the next call reads the uid
 * again.
 */
package com.zenbedor.base.log;

import android.text.TextUtils;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;

import java.util.HashMap;

public class UrlManagerUtils {

	private static String real_time_log_url = null;

	/**
	 * Built on the first call, so a version, device id or server id that changes later never
	 * reaches the cached URL.
	 */
	public static String getRealTimeLogUrl() {
		if (real_time_log_url == null) {
			real_time_log_url = String.format("http://uplog.logs.example/uplog?ver=%s&uid=%s&sid=%s&app=%s",
					AppInfo.VERSION_CODE, DeviceInfo.DEVICE_ID,
					AppInfo.SERVER_ID, "FuCiYuan");
		}
		return real_time_log_url;
	}

	public static String tag_added;
	public static boolean bnewuser = true;

	/**
	 * Once a logged-in user id has been appended, the text up to that id is stored in tag_added
	 * and returned as is by later calls. With no login the uid stays empty and nothing is cached.
	 */
	public static String getUrlSuffix() {
		if (!TextUtils.isEmpty(tag_added)) {
			return tag_added;
		}

		final StringBuilder fsb = new StringBuilder();

		fsb.append("plat=ar&ver=").append(AppInfo.VERSION_CODE).append("&did=")
				.append(DeviceInfo.DEVICE_ID).append("&sid=")
				.append(AppInfo.SERVER_ID).append("&channel=")
				.append(AppInfo.CHANNEL).append("&app=").append("FuCiYuan")
				.append("&source=youzi")
				.append("&iscover=").append(AppInfo.COVER_INSTALL)
				.append("&forb=").append(AppInfo.ISFORTIP)
				.append("&loginuid=");

		MessageManager.getInstance().syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				if (ModMgr.getUserMgr().isLogin()) {
					fsb.append(ModMgr.getUserMgr().getUserID());
					tag_added = fsb.toString();
				}
			}
		});

		// Added after tag_added may have been stored, so only results that are not cached carry
		// it: newu=1 while bnewuser is true, which is its default, and 0 otherwise.
		fsb.append("&newu=");

		if (bnewuser) {
			fsb.append(1);
		} else {
			fsb.append(0);
		}

		return fsb.toString();
	}

	public static void setNewUser(boolean b) {
		bnewuser = b;
	}



	/**
	 * Same fields as getUrlSuffix but with forb fixed to "1" and no newu. Both methods share
	 * tag_added, so whichever caches first decides what the other returns.
	 */
	public static String getUrlSuffixex() {
		if (!TextUtils.isEmpty(tag_added)) {
			return tag_added;
		}

		final StringBuilder fsb = new StringBuilder();

		fsb.append("plat=ar&ver=").append(AppInfo.VERSION_CODE).append("&did=")
				.append(DeviceInfo.DEVICE_ID).append("&sid=")
				.append(AppInfo.SERVER_ID).append("&channel=")
				.append(AppInfo.CHANNEL).append("&app=").append("FuCiYuan")
				.append("&source=youzi")
				.append("&iscover=").append(AppInfo.COVER_INSTALL)
				.append("&forb=").append("1")
				.append("&loginuid=");

		MessageManager.getInstance().syncRun(new MessageManager.Runner() {
			@Override
			public void call() {
				if (ModMgr.getUserMgr().isLogin()) {
					fsb.append(ModMgr.getUserMgr().getUserID());
					tag_added = fsb.toString();
				}
			}
		});

		return fsb.toString();
	}

	private static boolean needCheckLogin = true;

	private static HashMap<String, String> tag_added_map = null;
	public static HashMap<String, String> getUrlSuffixMap() {
		if (null == tag_added_map) {
			tag_added_map = new HashMap<String, String>();
			tag_added_map.put("plat", "ar");
			tag_added_map.put("ver", AppInfo.VERSION_CODE);
			tag_added_map.put("uid", DeviceInfo.DEVICE_ID);
			tag_added_map.put("sid", AppInfo.SERVER_ID);
			tag_added_map.put("channel", AppInfo.CHANNEL);
			tag_added_map.put("app", "FuCiYuan");
			tag_added_map.put("forb", AppInfo.ISFORTIP);
			tag_added_map.put("source", "youzi");
			tag_added_map.put("iscover", AppInfo.COVER_INSTALL ? "true" : "false");
		}

		// Callers get a copy, so their changes never reach the cached base map. The uid check
		// repeats until a login is seen; then loginuid is kept in the cache and the check is
		// skipped. Without a login the copy gets an empty loginuid.
		final HashMap<String, String> ret = new HashMap<String, String>(
				tag_added_map);
		if (needCheckLogin) {
			MessageManager.getInstance().syncRun(new MessageManager.Runner() {
				@Override
				public void call() {
					if (ModMgr.getUserMgr().isLogin()) {
						String uid = String.valueOf(ModMgr.getUserMgr()
								.getUserID());
						tag_added_map.put("loginuid", uid);
						ret.put("loginuid", uid);
						needCheckLogin = false;
					} else {
						ret.put("loginuid", "");
					}
				}
			});
		}

		return ret;
	}

	/** Drops the cached login uid of both suffixes, for a login or logout to take effect. */
	public static void clearLoginUid() {
		tag_added = null;
		tag_added_map = null;
		needCheckLogin = true;
	}

	/**
	 * Replaces everything up to and including the first ".com" with destDomain: "a.com/x" with
	 * "b.net" gives "b.net/x". Every occurrence of that prefix is replaced, and an empty URL or
	 * one without ".com" comes back unchanged.
	 */
	public static String replayDomain(String srcUrl, String destDomain) {
		if(TextUtils.isEmpty(srcUrl)){
			return srcUrl;
		}
		int index = srcUrl.indexOf(".com");
		String toReplaceString = null;

		if(index == -1){
			return srcUrl;
		}

		toReplaceString = srcUrl.substring(0, index + 4);
		return srcUrl.replace(toReplaceString, destDomain);
	}
}
