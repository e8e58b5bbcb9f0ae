package com.zenbedor.base.uilib.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.imagepipeline.common.ResizeOptions;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * PhotoView that loads its picture from a URL itself, showing the given progress bar while it
 * loads.
 */
public class MyPhotoView extends PhotoView {
	private static final ExecutorService loader = Executors.newCachedThreadPool();
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	private ProgressBar mProgressBar;
	/**
	 * The URL asked for last. A view that is reused asks again before an older load is done, and
	 * only the last one's picture is shown.
	 */
	private String mUrl;

	public MyPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void SetProgressBar(ProgressBar progressBar) {
		mProgressBar = progressBar;
	}

	/**
	 * Keeps the picture clear of a header of this height over the view's top.
	 */
	public void SetHPadding(int padding) {
		setPadding(0, padding, 0, 0);
	}

	/**
	 * Loads the URL on a background thread and shows it on the main thread; the progress bar
	 * shows until then, and a failed load leaves the picture as it was. size is not used: every
	 * caller passes null and the picture is decoded at full size.
	 */
	public void setImageUri(final String url, ResizeOptions size) {
		mUrl = url;
		setProgressVisibility(View.VISIBLE);
		loader.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!url.equals(mUrl)) {
							return;
						}
						setProgressVisibility(View.INVISIBLE);
						if (bitmap != null) {
							setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private void setProgressVisibility(int visibility) {
		if (mProgressBar != null) {
			mProgressBar.setVisibility(visibility);
		}
	}

	/**
	 * Null when the picture cannot be fetched or decoded.
	 */
	private static Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
