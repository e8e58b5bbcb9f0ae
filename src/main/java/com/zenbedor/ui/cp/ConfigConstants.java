/*
 * Builds one shared Fresco image-pipeline setup and supplies small factories for the drawee
 * hierarchies, controllers, decode options and resized requests that callers use with it.
 * getImagePipelineConfig builds the config on its first call and returns that same instance
 * afterwards. The config has a bitmap memory cache capped at a tenth of the heap, a main and a
 * small-image disk cache under KwDirs.getDir(4), and an OkHttp network fetcher.
 * sPlaceholderDrawable and sErrorDrawable are shared static state: they are read each time
 * getGenericDraweeHierarchy builds a hierarchy, so they must be assigned before that call to
 * appear.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.internal.Supplier;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ProgressBarDrawable;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.imagepipeline.backends.okhttp.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.MemoryCacheParams;
import com.facebook.imagepipeline.common.ImageDecodeOptions;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.base.utils.KwDirs;
import com.squareup.okhttp.OkHttpClient;

import java.io.File;

public class ConfigConstants {

	private static final String IMAGE_PIPELINE_CACHE_DIR = "fresco_cache";
	private static final String IMAGE_PIPELINE_SMALL_CACHE_DIR = "fresco_small_cache";

	/**
	 * Byte counts, with ByteConstants.MB being 1024 * 1024, so 50 MB is 52,428,800 bytes, well
	 * inside int range.
	 */
	public static final int MAX_DISK_CACHE_SIZE = 50 * ByteConstants.MB;
	public static final int MAX_DISK_CACHE_LOW_SIZE = 30 * ByteConstants.MB;
	public static final int MAX_DISK_CACHE_VERYLOW_SIZE = 10 * ByteConstants.MB;
	public static final int MAX_SMALL_DISK_CACHE_SIZE = 20 * ByteConstants.MB;
	public static final int MAX_SMALL_DISK_LOW_CACHE_SIZE = 10
			* ByteConstants.MB;
	public static final int MAX_SMALL_DISK_VERYLOW_CACHE_SIZE = 5
			* ByteConstants.MB;

	/**
	 * Null until the first getImagePipelineConfig call, then kept for the life of the process.
	 */
	private static ImagePipelineConfig sImagePipelineConfig;
	/**
	 * Read at build time, so assigning a new drawable later leaves hierarchies that were already
	 * built unchanged.
	 */
	public static Drawable sPlaceholderDrawable;
	public static Drawable sErrorDrawable;

	private ConfigConstants() {
	}

	/**
	 * Heap limit in bytes; for example, a 256 MB heap gives 268,435,456, which makes
	 * MAX_MEMORY_CACHE_SIZE 26,843,545 bytes.
	 */
	private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime()
			.maxMemory();
	public static final int MAX_MEMORY_CACHE_SIZE = MAX_HEAP_SIZE / 10;

	/**
	 * The context is used only on the first call; later calls return the cached config whatever
	 * context they pass.
	 */
	public static ImagePipelineConfig getImagePipelineConfig(Context context) {
		if (sImagePipelineConfig == null) {
			sImagePipelineConfig = configureCaches(context);
		}
		return sImagePipelineConfig;
	}

	private static ImagePipelineConfig configureCaches(Context context) {
		// The total size and the eviction-queue size are both capped at a tenth of the heap, while
		// entry counts and single-entry size are set to Integer.MAX_VALUE, so only total bytes
		// limit the cache.
		final MemoryCacheParams bitmapCacheParams = new MemoryCacheParams(
				MAX_MEMORY_CACHE_SIZE, // Max total size of elements in the
										// cache
				Integer.MAX_VALUE, // Max entries in the cache
				MAX_MEMORY_CACHE_SIZE, // Max total size of elements in eviction
										// queue
				Integer.MAX_VALUE, // Max length of eviction queue
				Integer.MAX_VALUE); // Max cache entry size
		// Returns the same params object every time, so the memory cap stays fixed once the
		// pipeline reads it.
		Supplier<MemoryCacheParams> bitmapCacheParamsSupplier = new Supplier<MemoryCacheParams>() {
			@Override
			public MemoryCacheParams get() {
				return bitmapCacheParams;
			}
		};

		/* 小图 磁盘缓存配置 */
		DiskCacheConfig smallImgDiskCacheConfig = DiskCacheConfig
				.newBuilder(context)
				.setBaseDirectoryPath(new File(KwDirs.getDir(4)))
				.setBaseDirectoryName(IMAGE_PIPELINE_SMALL_CACHE_DIR)
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)// 默认缓存的最大大小。
				.setMaxCacheSizeOnLowDiskSpace(MAX_SMALL_DISK_LOW_CACHE_SIZE)// 缓存的最大大小,使用设备时低磁盘空间。
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_SMALL_DISK_VERYLOW_CACHE_SIZE)// 缓存的最大大小,当设备极低磁盘空间
				.build();

		/* 正常磁盘配置 */
		DiskCacheConfig mainDiskCacheConfig = DiskCacheConfig
				.newBuilder(context)
				.setBaseDirectoryPath(new File(KwDirs.getDir(4)))
				.setBaseDirectoryName(IMAGE_PIPELINE_CACHE_DIR)
				.setMaxCacheSize(MAX_DISK_CACHE_SIZE)// 默认缓存的最大大小。
				.setMaxCacheSizeOnLowDiskSpace(MAX_DISK_CACHE_LOW_SIZE)// 缓存的最大大小,使用设备时低磁盘空间。
				.setMaxCacheSizeOnVeryLowDiskSpace(MAX_DISK_CACHE_VERYLOW_SIZE)// 缓存的最大大小,当设备极低磁盘空间
				.build();
		// A default client that the pipeline uses for every network fetch.
		OkHttpClient okHttpClient = new OkHttpClient();
		// Both disk caches share the 50 MB normal cap and differ only in their low-space caps: 30
		// MB and 10 MB for the main cache, 10 MB and 5 MB for the small one.
		ImagePipelineConfig config = ImagePipelineConfig
				.newBuilder(context)
				.setBitmapMemoryCacheParamsSupplier(bitmapCacheParamsSupplier)
				.setNetworkFetcher(new OkHttpNetworkFetcher(okHttpClient))
				.setMainDiskCacheConfig(mainDiskCacheConfig)
				.setSmallImageDiskCacheConfig(smallImgDiskCacheConfig).build();

		return config;
	}

	public static RoundingParams getRoundingParams() {
		// The radius is in pixels and applies to all four corners.
		return RoundingParams.fromCornersRadius(7f);
	}

	public static GenericDraweeHierarchy getGenericDraweeHierarchy(
			Context context) {
		GenericDraweeHierarchyBuilder builder = new GenericDraweeHierarchyBuilder(
				context.getResources());
		// A new ProgressBarDrawable is made for each hierarchy because a drawable carries the
		// bounds and state of one view.
		GenericDraweeHierarchy hierarchy = builder
				.setFailureImage(sErrorDrawable)
				.setPlaceholderImage(sPlaceholderDrawable)
				.setProgressBarImage(new ProgressBarDrawable()).build();
		return hierarchy;
	}

	public static SimpleDraweeControllerBuilder getSimpleDraweeControllerBuilder(
			SimpleDraweeControllerBuilder builder, Uri uri,
			Object callerContext, DraweeController oldController) {
		// Only sets fields on the caller's builder and returns it, so the caller still has to call
		// build().
		return builder.setUri(uri).setCallerContext(callerContext)
				.setOldController(oldController);
	}

	public static ImageDecodeOptions getImageDecodeOptions() {
		// For animated images, the preview shows the last frame instead of the first.
		ImageDecodeOptions imageDecodeOptions = ImageDecodeOptions
				.newBuilder().setUseLastFrameForPreview(true).build();
		return imageDecodeOptions;
	}

	public static ImageRequest getImageRequest(InstrumentedDraweeView view,
			String path) {
		// A width of 0 falls back to 500x500. Negative values such as MATCH_PARENT (-1) or
		// WRAP_CONTENT (-2) pass through unchanged, and so does a height of 0 when the width is
		// not 0.
		int width = view.getLayoutParams().width;
		int height = view.getLayoutParams().height;
		if (width == 0) {
			width = 500;
			height = 500;
		}
		// FULL_FETCH allows the request to go all the way to disk or the network instead of
		// stopping at the caches.
		ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(path))
				.setLowestPermittedRequestLevel(
						ImageRequest.RequestLevel.FULL_FETCH)
				.setResizeOptions(new ResizeOptions(width, height)).build();
		return request;
	}

	public static DraweeController getDraweeController(ImageRequest request,
			InstrumentedDraweeView view) {
		// Passing the view's current controller lets Fresco reuse it. Animations start on their
		// own, and tapping a failed image does not retry.
		DraweeController draweeController = Fresco.newDraweeControllerBuilder()
				.setAutoPlayAnimations(true)
				.setControllerListener(view.getListener())
				.setImageRequest(request)
				.setOldController(view.getController())
				.setTapToRetryEnabled(false).build();
		return draweeController;
	}

	public static void init(Resources rs) {
	}

}
