// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.core;

import com.facebook.cache.disk.FileCache;

public class ImagePipelineFactory {
	private static ImagePipelineFactory instance;
	private final ImagePipeline pipeline;

	private ImagePipelineFactory(ImagePipelineConfig config) {
		pipeline = new ImagePipeline(new FileCache(config.mainDiskCacheConfig.getDirectory()),
				config.networkFetcher);
	}

	public static void initialize(ImagePipelineConfig config) {
		instance = new ImagePipelineFactory(config);
	}

	/** Throws NullPointerException before initialize, as Fresco does. */
	public static ImagePipelineFactory getInstance() {
		if (instance == null) {
			throw new NullPointerException("ImagePipelineFactory was not initialized!");
		}
		return instance;
	}

	public ImagePipeline getImagePipeline() {
		return pipeline;
	}

	public FileCache getMainFileCache() {
		return pipeline.fileCache;
	}
}
