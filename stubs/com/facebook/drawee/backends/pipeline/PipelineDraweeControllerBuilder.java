// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.SimpleDraweeControllerBuilder;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

public class PipelineDraweeControllerBuilder implements SimpleDraweeControllerBuilder {
	private ImageRequest request;
	private ControllerListener listener;
	private Object callerContext;

	@Override
	public PipelineDraweeControllerBuilder setUri(Uri uri) {
		request = ImageRequestBuilder.newBuilderWithSource(uri).build();
		return this;
	}

	@Override
	public PipelineDraweeControllerBuilder setCallerContext(Object callerContext) {
		this.callerContext = callerContext;
		return this;
	}

	@Override
	public PipelineDraweeControllerBuilder setOldController(DraweeController oldController) {
		return this;
	}

	public PipelineDraweeControllerBuilder setImageRequest(ImageRequest request) {
		this.request = request;
		return this;
	}

	public PipelineDraweeControllerBuilder setControllerListener(ControllerListener listener) {
		this.listener = listener;
		return this;
	}

	public PipelineDraweeControllerBuilder setAutoPlayAnimations(boolean autoPlay) {
		return this;
	}

	public PipelineDraweeControllerBuilder setTapToRetryEnabled(boolean enabled) {
		return this;
	}

	@Override
	public AbstractDraweeController build() {
		return new AbstractDraweeController(request, listener, callerContext);
	}
}
