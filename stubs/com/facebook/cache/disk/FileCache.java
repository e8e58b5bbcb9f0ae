// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.cache.disk;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.CacheKey;

import java.io.File;

/** The fetched pictures' bytes, one file per URI. */
public class FileCache {
	private final File dir;

	public FileCache(File dir) {
		this.dir = dir;
	}

	public File fileOf(CacheKey key) {
		return new File(dir, Integer.toHexString(key.getUriString().hashCode()) + ".cnt");
	}

	public boolean hasKey(CacheKey key) {
		return fileOf(key).isFile();
	}

	public BinaryResource getResource(CacheKey key) {
		return hasKey(key) ? new FileBinaryResource(fileOf(key)) : null;
	}
}
