/*
 * Adds URL loading to PhotoView. setImageUri records the url, shows the progress bar and
 * subscribes to the image pipeline with callbacks on the UI thread. mUrl, checked in both
 * callbacks, decides whether a result still belongs to this view. mPicture owns the reference
 * behind the bitmap on screen and is closed only when a newer picture replaces it.
 */
package com.zenbedor.base.uilib.photoview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

/**
 * PhotoView that loads its picture from a URL through the image pipeline, showing the given progress bar while it
 * loads.
 */
public class MyPhotoView extends PhotoView {
	private ProgressBar mProgressBar;
	/**
	 * The URL asked for last. A view that is reused asks again before an older load is done, and
	 * only the last one's picture is shown.
	 */
	private String mUrl;
	private CloseableReference<CloseableImage> mPicture;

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
	 * Loads the URL through the image pipeline (so the picture is in its disk cache, where saving
	 * a picture copies it from) and shows it on the main thread; the progress bar shows until
	 * then, and a failed load leaves the picture as it was. size is not used: every caller passes
	 * null and the picture is decoded at full size. The picture shown is held until another takes
	 * its place: the pipeline reuses a bitmap once nobody holds it.
	 */
	public void setImageUri(final String url, ResizeOptions size) {
		mUrl = url;
		setProgressVisibility(View.VISIBLE);
		// The view itself is passed as the pipeline's caller context.
		Fresco.getImagePipeline().fetchDecodedImage(ImageRequest.fromUri(url), this)
				.subscribe(new BaseDataSubscriber<CloseableReference<CloseableImage>>() {
					@Override
					protected void onNewResultImpl(DataSource<CloseableReference<CloseableImage>> source) {
						CloseableReference<CloseableImage> result = source.getResult();
						// A stale url, a null result or an image that is not a static bitmap, such
						// as an animation, is closed at once. This subscriber owns the reference
						// it got from getResult.
						if (!url.equals(mUrl) || result == null || !(result.get() instanceof CloseableStaticBitmap)) {
							CloseableReference.closeSafely(result);
							return;
						}
						setProgressVisibility(View.INVISIBLE);
						setImageBitmap(((CloseableStaticBitmap) result.get()).getUnderlyingBitmap());
						// Closed only after the new bitmap is set, so the view never shows a
						// bitmap whose reference was released.
						CloseableReference.closeSafely(mPicture);
						mPicture = result;
					}

					@Override
					protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> source) {
						// A failure for a superseded url leaves the progress bar alone, because
						// the newer load is still running.
						if (url.equals(mUrl)) {
							setProgressVisibility(View.INVISIBLE);
						}
					}
				}, UiThreadImmediateExecutorService.getInstance());
	}

	private void setProgressVisibility(int visibility) {
		// The progress bar is optional; with none set, loading only changes the picture.
		if (mProgressBar != null) {
			mProgressBar.setVisibility(visibility);
		}
	}
}
