/*
 * Turns a plain ImageView into a Fresco host by holding its own DraweeHolder and forwarding window
 * attach and detach, temporary detach and touch events to it, so that the controller loads and
 * releases images in step with the view. setImageUri builds a request, installs a new controller
 * that replaces the old one, and shows the hierarchy's top-level drawable. If Fresco has not been
 * set up yet, the call initializes it and returns without loading anything.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.DraweeHolder;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.zenbedor.yourking.App;

public class DrawImageView extends ImageView {

	/**
	 * Created from every constructor through selfInit, so it is non-null in the lifecycle
	 * callbacks.
	 */
	private DraweeHolder<GenericDraweeHierarchy> mDraweeHolder;
	/**
	 * Holds the last non-empty URL given to setImageUri.
	 */
	public String url;

	public DrawImageView(Context context) {
		this(context, null);
	}

	public DrawImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public DrawImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		selfInit();
	}

	/**
	 * The null check keeps a single holder per view, built on a default hierarchy with no
	 * placeholder.
	 */
	private void selfInit() {
		if (mDraweeHolder == null) {
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(
					getResources()).build();
			mDraweeHolder = DraweeHolder.create(hierarchy, getContext());
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Detaching the holder lets its controller release the image while the view is off the
		// window; onAttachedToWindow reverses this.
		mDraweeHolder.onDetach();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		mDraweeHolder.onAttach();
	}

	@Override
	protected boolean verifyDrawable(Drawable dr) {
		// The super result is ignored: only the holder's top-level drawable counts as this view's
		// own, so invalidations from it redraw the view.
		super.verifyDrawable(dr);
		return dr == mDraweeHolder.getHierarchy().getTopLevelDrawable();
	}

	@Override
	public void onStartTemporaryDetach() {
		super.onStartTemporaryDetach();
		mDraweeHolder.onDetach();
	}

	@Override
	public void onFinishTemporaryDetach() {
		super.onFinishTemporaryDetach();
		mDraweeHolder.onAttach();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The holder sees the touch first, and the ImageView handles it only when the holder does
		// not consume it.
		return mDraweeHolder.onTouchEvent(event) || super.onTouchEvent(event);
	}

	public void setImageUri(String url, ResizeOptions size) {
		// A null or empty URL changes nothing, not even the url field.
		if (TextUtils.isEmpty(url))
			return;
		this.url = url;
		// Clears the previous image before the new controller is installed.
		setImageBitmap(null);
		final ImageRequest request = ImageRequestBuilder
				.newBuilderWithSource(Uri.parse(url))
				.setResizeOptions(size)
				.setAutoRotateEnabled(true)
				.build();
		ImagePipeline  imagePipeline = null;
		// Fresco.getImagePipeline throws NullPointerException before Fresco.initialize has run. On
		// that call the pipeline is set up but imagePipeline stays null, so nothing loads until
		// setImageUri is called again.
		try {
			imagePipeline = Fresco.getImagePipeline();
		} catch (NullPointerException e) {
			ImagePipelineConfig imagePipelineConfig = ConfigConstants
					.getImagePipelineConfig(getContext());
			Fresco.initialize(App.getInstance(), imagePipelineConfig);
		}
		if (imagePipeline == null)
			return;
		// A separate fetch whose result is read in onFinalImageSet; the controller issues its own
		// request as well. It is closed when the image is set, fails, or its controller is
		// released (replaced by the next call, or detached).
		final DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline
				.fetchDecodedImage(request, App.getInstance());
		// Passing the holder's current controller as the old controller lets Fresco reuse it
		// instead of building a new one.
		AbstractDraweeController controller = Fresco.newDraweeControllerBuilder() // return
																			// builder
				.setOldController(mDraweeHolder.getController())
				.setImageRequest(request)
				.setControllerListener(
						new BaseControllerListener<ImageInfo>() {
							@Override
							public void onFinalImageSet(String id,
									ImageInfo imageInfo,
									Animatable anim) {
								super.onFinalImageSet(id, imageInfo, anim);

								CloseableReference<CloseableImage> image = null;
								// getResult is null if the separate fetch has not finished yet.
								// The finally block closes the data source and the image reference
								// whatever path is taken.
								try {
									image = dataSource.getResult();
									if (image != null) {
										CloseableImage img = image.get();// here you get the image
										if (img != null
												&& img instanceof CloseableStaticBitmap) {
											CloseableStaticBitmap closeableStaticBitmap = (CloseableStaticBitmap) img;
											closeableStaticBitmap
													.getUnderlyingBitmap();
										}
									}
								} finally {
									dataSource.close();
									CloseableReference
											.closeSafely(image);
								}
							}

							@Override
							public void onFailure(String id, Throwable throwable) {
								dataSource.close();
							}

							@Override
							public void onRelease(String id) {
								dataSource.close();
							}
						}).build();

		mDraweeHolder.setController(controller);
		// The view shows the hierarchy's drawable, which the controller fills when the image comes.
		setImageDrawable(mDraweeHolder.getTopLevelDrawable());
	}

}
