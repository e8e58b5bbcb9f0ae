// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.cache.disk;

import android.content.Context;

import java.io.File;

/** Where a disk cache lives (its size limits are kept but not applied). */
public class DiskCacheConfig {
	final File dir;

	DiskCacheConfig(Builder b) {
		dir = new File(b.base, b.name);
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public File getDirectory() {
		return dir;
	}

	public static class Builder {
		File base;
		String name = "image_cache";

		Builder(Context context) {
			base = context.getCacheDir();
		}

		public Builder setBaseDirectoryPath(File base) {
			this.base = base;
			return this;
		}

		public Builder setBaseDirectoryName(String name) {
			this.name = name;
			return this;
		}

		public Builder setMaxCacheSize(long size) {
			return this;
		}

		public Builder setMaxCacheSizeOnLowDiskSpace(long size) {
			return this;
		}

		public Builder setMaxCacheSizeOnVeryLowDiskSpace(long size) {
			return this;
		}

		public DiskCacheConfig build() {
			return new DiskCacheConfig(this);
		}
	}
}
