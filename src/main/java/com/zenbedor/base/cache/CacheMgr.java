/*
 * Keeps short-lived text caches on disk, with one shared instance returned by getInstance. cache
 * writes the data file and then the time file, read returns the data only while isOutOfTime finds
 * the entry fresh, and cleanCategory removes a whole folder. The methods that store and read are
 * synchronized on the instance, so within this process a read does not run while a cache call is
 * writing.
 */
package com.zenbedor.base.cache;

import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.yourking.App;

import java.io.File;

/**
 * 分类缓存, 每条缓存有有效期. An entry is the raw text in its own file,
 * files/cache/&lt;category&gt;/&lt;md5 of key&gt;, and its expiry time (ms) in a ".time" file beside
 * it, so getFile's path holds only the data.
 */
public final class CacheMgr {

	private static final String TIME_SUFFIX = ".time";

	/**
	 * Created lazily by getInstance and kept for the life of the process.
	 */
	private static CacheMgr instance;

	private CacheMgr() {
	}

	/**
	 * Synchronized so that two first calls cannot each build their own instance.
	 */
	public static synchronized CacheMgr getInstance() {
		if (instance == null) {
			instance = new CacheMgr();
		}
		return instance;
	}

	/**
	 * Dereferences App.getInstance() directly, so it needs the application object to exist
	 * already.
	 */
	private static String getRoot() {
		return App.getInstance().getFilesDir() + File.separator + "cache" + File.separator;
	}

	/**
	 * Stores data under the key for lifeSeconds. n is taken for the callers and not used.
	 *
	 * @return whether both files were written
	 */
	public synchronized boolean cache(String category, int lifeSeconds, int n, String key, String data) {
		KwFileUtils.mkdir(getRoot() + category);
		String file = getFile(category, key);
		// The 1000L makes the product a long, so large lifetimes do not overflow int; for example,
		// 3600 seconds gives now + 3,600,000 ms.
		long expire = System.currentTimeMillis() + lifeSeconds * 1000L;
		// The && skips writing the time file when the data write fails, and the call then returns
		// false.
		return KwFileUtils.writeFile(file, data.getBytes())
				&& KwFileUtils.writeFile(file + TIME_SUFFIX, String.valueOf(expire).getBytes());
	}

	/**
	 * The cached text; null when missing or expired.
	 */
	public synchronized String read(String category, String key) {
		if (isOutOfTime(category, key)) {
			return null;
		}
		return KwFileUtils.fileRead(getFile(category, key));
	}

	/**
	 * True when the entry is expired or missing.
	 */
	public synchronized boolean isOutOfTime(String category, String key) {
		String file = getFile(category, key);
		if (!KwFileUtils.isExist(file)) {
			return true;
		}
		try {
			// With >=, an entry is stale from its exact expiry millisecond onward, and a stored
			// time that is not a number counts as expired.
			return System.currentTimeMillis() >= Long.parseLong(KwFileUtils.fileRead(file + TIME_SUFFIX));
		} catch (NumberFormatException e) {
			return true;
		}
	}

	/**
	 * Whether the data file is there, expired or not.
	 */
	public synchronized boolean isExist(String category, String key) {
		return KwFileUtils.isExist(getFile(category, key));
	}

	/**
	 * Path of the entry's data file, whether it exists or not.
	 */
	public String getFile(String category, String key) {
		// Not synchronized, because it only builds a string. The key goes through Md5Helper.toMD5
		// instead of being used raw as a file name.
		return getRoot() + category + File.separator + Md5Helper.toMD5(key);
	}

	/**
	 * Removes every entry of the category; null removes all categories.
	 */
	public synchronized void cleanCategory(String category) {
		KwFileUtils.deleteFile(category == null ? getRoot() : getRoot() + category);
	}
}
