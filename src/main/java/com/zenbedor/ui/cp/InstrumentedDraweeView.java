/*
 * Times each image request of this view. The listener from getListener records the start on
 * submit. On the first of final image, failure or release, it reports the elapsed uptime to the
 * PerfListener. The caller must attach that listener to the view's controller, and
 * initInstrumentation supplies the PerfListener.
 */
package com.zenbedor.ui.cp;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.os.SystemClock;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.controller.ControllerListener;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;

/**
 * A drawee view that reports each of its image requests (start, success, failure, cancellation and
 * the time waited) to a PerfListener, through the controller listener that getListener returns.
 */
public class InstrumentedDraweeView extends SimpleDraweeView implements Instrumented {
	private PerfListener mPerfListener;
	private long mStartTime;
	/**
	 * True between a submit and its first outcome, so each request is reported once; a release
	 * after the image is set is not counted as a cancellation.
	 */
	private boolean mRunning;

	private final ControllerListener<ImageInfo> mListener = new BaseControllerListener<ImageInfo>() {
		@Override
		public void onSubmit(String id, Object callerContext) {
			// uptimeMillis does not jump when the wall clock is changed, so the durations stay
			// correct.
			mStartTime = SystemClock.uptimeMillis();
			mRunning = true;
			if (mPerfListener != null)
				mPerfListener.reportStart();
		}

		@Override
		public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
			if (mRunning && mPerfListener != null)
				mPerfListener.reportSuccess(SystemClock.uptimeMillis() - mStartTime);
			mRunning = false;
		}

		@Override
		public void onFailure(String id, Throwable throwable) {
			if (mRunning && mPerfListener != null)
				mPerfListener.reportFailure(SystemClock.uptimeMillis() - mStartTime);
			mRunning = false;
		}

		@Override
		public void onRelease(String id) {
			if (mRunning && mPerfListener != null)
				mPerfListener.reportCancellation(SystemClock.uptimeMillis() - mStartTime);
			mRunning = false;
		}
	};

	public InstrumentedDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
		super(context, hierarchy);
	}

	@Override
	public void initInstrumentation(String tag, PerfListener perfListener) {
		mPerfListener = perfListener;
	}

	public ControllerListener<ImageInfo> getListener() {
		return mListener;
	}
}
