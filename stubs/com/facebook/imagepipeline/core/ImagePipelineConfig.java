// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.core;

import android.content.Context;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.imagepipeline.backends.okhttp.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.MemoryCacheParams;

public class ImagePipelineConfig {
	final DiskCacheConfig mainDiskCacheConfig;
	final OkHttpNetworkFetcher networkFetcher;

	ImagePipelineConfig(Builder b) {
		mainDiskCacheConfig = b.mainDiskCacheConfig != null ? b.mainDiskCacheConfig
				: DiskCacheConfig.newBuilder(b.context).build();
		networkFetcher = b.networkFetcher;
	}

	public static Builder newBuilder(Context context) {
		return new Builder(context);
	}

	public static class Builder {
		final Context context;
		DiskCacheConfig mainDiskCacheConfig;
		OkHttpNetworkFetcher networkFetcher;

		Builder(Context context) {
			this.context = context;
		}

		public Builder setBitmapMemoryCacheParamsSupplier(Supplier<MemoryCacheParams> supplier) {
			return this;
		}

		public Builder setNetworkFetcher(OkHttpNetworkFetcher fetcher) {
			networkFetcher = fetcher;
			return this;
		}

		public Builder setMainDiskCacheConfig(DiskCacheConfig config) {
			mainDiskCacheConfig = config;
			return this;
		}

		public Builder setSmallImageDiskCacheConfig(DiskCacheConfig config) {
			return this;
		}

		public ImagePipelineConfig build() {
			return new ImagePipelineConfig(this);
		}
	}
}
