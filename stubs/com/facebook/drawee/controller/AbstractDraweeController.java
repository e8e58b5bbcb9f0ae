// A plain stand-in for Fresco (com.facebook.fresco 1.13 is not used: see README), written from the app's callers:
// the called members only; pictures are fetched from their URI, kept in a disk cache file and decoded with BitmapFactory.
package com.facebook.drawee.controller;

import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;

import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.request.ImageRequest;

/** Fetches its request when attached and puts the picture into the hierarchy. */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AbstractDraweeController implements DraweeController {
	private static int ids;
	private final String id = "controller_" + (++ids);
	private final ImageRequest request;
	private final ControllerListener listener;
	private final Object callerContext;
	private GenericDraweeHierarchy hierarchy;
	private DataSource<CloseableReference<CloseableImage>> source;

	public AbstractDraweeController(ImageRequest request, ControllerListener listener, Object callerContext) {
		this.request = request;
		this.listener = listener;
		this.callerContext = callerContext;
	}

	@Override
	public void setHierarchy(GenericDraweeHierarchy hierarchy) {
		this.hierarchy = hierarchy;
	}

	@Override
	public void onAttach() {
		if (source != null || request == null) {
			return;
		}
		if (listener != null) {
			listener.onSubmit(id, callerContext);
		}
		final DataSource<CloseableReference<CloseableImage>>[] mine = new DataSource[1];
		mine[0] = source = Fresco.getImagePipeline().fetchDecodedImage(request, () -> {
			if (source != mine[0]) {
				return;
			}
			CloseableReference<CloseableImage> result = source.getResult();
			if (result == null) {
				if (hierarchy != null) {
					hierarchy.setFailure();
				}
				if (listener != null) {
					listener.onFailure(id, source.getFailureCause());
				}
				return;
			}
			CloseableStaticBitmap image = (CloseableStaticBitmap) result.get();
			if (hierarchy != null) {
				hierarchy.setImage(new BitmapDrawable(null, image.getUnderlyingBitmap()));
			}
			if (listener != null) {
				listener.onFinalImageSet(id, image, null);
			}
		});
	}

	@Override
	public void onDetach() {
		if (source != null && !source.isFinished() && listener != null) {
			listener.onRelease(id);
		}
		source = null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}
}
