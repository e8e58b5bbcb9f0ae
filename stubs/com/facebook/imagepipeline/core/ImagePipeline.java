// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.facebook.cache.common.CacheKey;
import com.facebook.cache.disk.FileCache;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.backends.okhttp.OkHttpNetworkFetcher;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Fetches a picture into the disk cache (unless it is there), decodes it and hands it on. */
public class ImagePipeline {
	private static final ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
		Thread t = new Thread(r, "image-pipeline");
		t.setDaemon(true);
		return t;
	});
	private static final Handler main = new Handler(Looper.getMainLooper());
	final FileCache fileCache;
	private final OkHttpNetworkFetcher fetcher;

	ImagePipeline(FileCache fileCache, OkHttpNetworkFetcher fetcher) {
		this.fileCache = fileCache;
		this.fetcher = fetcher;
	}

	public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request,
			Object callerContext) {
		return fetchDecodedImage(request, (Runnable) null);
	}

	/** As above; then runs done on the main thread. */
	public DataSource<CloseableReference<CloseableImage>> fetchDecodedImage(ImageRequest request,
			final Runnable done) {
		final DataSource<CloseableReference<CloseableImage>> source = new DataSource<>();
		final Uri uri = request.getSourceUri();
		final CacheKey key = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(request, null);
		pool.execute(() -> {
			try {
				File file = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : fileCache.fileOf(key);
				if (!file.isFile()) {
					fetch(uri, file);
				}
				Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap == null) {
					throw new IOException("cannot decode " + uri);
				}
				source.setResult(new CloseableReference<CloseableImage>(new CloseableStaticBitmap(bitmap)));
			} catch (Exception e) {
				source.setFailure(e);
			}
			if (done != null) {
				main.post(done);
			}
		});
		return source;
	}

	private void fetch(Uri uri, File file) throws IOException {
		file.getParentFile().mkdirs();
		File part = new File(file.getPath() + ".tmp");
		try (InputStream in = fetcher != null ? fetcher.fetch(uri) : new URL(uri.toString()).openStream()) {
			Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		if (!part.renameTo(file)) {
			throw new IOException("cannot keep " + uri);
		}
	}
}
