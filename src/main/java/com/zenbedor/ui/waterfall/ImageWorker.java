package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenbedor.base.image.Utils;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.base.uilib.photoview.PhotoView;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.yourking.ImageCache;

import java.lang.ref.WeakReference;

/**
 * This class wraps up completing some arbitrary long running work when loading
 * a bitmap to an ImageView. It handles things like using a memory cache,
 * running the work in a background thread and setting a placeholder image.
 */
public class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 200;

	private boolean mFadeInBitmap = false;
	protected Context mContext;
	protected int mImageWidth;
	protected int mImageHeight;
	protected ImageWorkerAdapter mImageWorkerAdapter;
	private Bitmap mLoadingBitmap;
	public boolean mTopBitmap = false;
	public boolean mOriBitmap = false;
	ImageCache m_cache = new ImageCache();

	public ImageWorker(Context context, int imageWidth, int imageHeight) {
		mContext = context;
		setImageSize(imageWidth, imageHeight);
	}

	/**
	 * Set the target image width and height.
	 * 
	 * @param width
	 * @param height
	 */
	public void setImageSize(int width, int height) {
		mImageWidth = width;
		mImageHeight = height;
	}

	/**
	 * Load an image into specific ImageView.
	 * 
	 * @param strImgPath
	 *            尽量提高图片加载的成功机率，在外面判断是否存在
	 * @param strUrl
	 *            用于下载图片，加载成功判断
	 * @param imageView
	 */
	public void loadImage(String strImgPath, String strUrl, ImageView imageView) {
		// The memory cache is keyed by URL, not by file path, so the same URL always reuses a
		// decoded bitmap whatever path is passed.
		Bitmap orgBitmap = m_cache.getBitmapFromMemCache(strUrl);

		if (orgBitmap != null) {
			imageView.setImageBitmap(orgBitmap);
		} else {
			// The placeholder drawable must be set before execute(), because execute() may call
			// back synchronously when the file already exists, and the callback only accepts a
			// view whose drawable still points at this task.
			if (cancelPotentialWork(strUrl, imageView)) {
				final BitmapWorkerTask task = new BitmapWorkerTask(imageView);
				final AsyncDrawable asyncDrawable = new AsyncDrawable(
						mContext.getResources(), mLoadingBitmap, task);
				imageView.setImageDrawable(asyncDrawable);
				task.execute(strImgPath, strUrl);
			}
		}
	}

	public void setLoadingImage(Bitmap bitmap) {
		mLoadingBitmap = bitmap;
	}

	public void setLoadingImage(int resId) {
		try {
			// Decoding failures, including OutOfMemoryError, are swallowed; mLoadingBitmap then
			// keeps its previous value, which may be null.
			mLoadingBitmap = BitmapFactory.decodeResource(
					mContext.getResources(), resId);
		} catch (Throwable e) {
		}
	}

	/**
	 * If set to true, the image will fade-in once it has been loaded by the
	 * background thread.
	 */
	public void setImageFadeIn(boolean fadeIn) {
		mFadeInBitmap = fadeIn;
	}

	/**
	 * Cancels any pending work attached to the provided ImageView.
	 * 
	 * @param imageView
	 */
	public static void cancelWork(ImageView imageView) {
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null && !bitmapWorkerTask.isFinished()) {
			bitmapWorkerTask.cancel();
			LogMgr.d(TAG, "cancelWork - cancelled work for "
					+ bitmapWorkerTask.m_strUrl);
		}
	}

	/**
	 * Returns true if the current download has been canceled or if there was no
	 * download in progress on this image view. Returns false if the attached
	 * unfinished task deals with the same url.
	 */
	public static boolean cancelPotentialWork(String strUrl, ImageView imageView) {
		// A task with a null URL is one whose execute() found neither a file nor a URL; it is
		// treated like a finished task, so a new load may start.
		final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
		if (bitmapWorkerTask != null) {
			if (bitmapWorkerTask.m_strUrl == null
					|| bitmapWorkerTask.isFinished()) {
				return true;
			} else if (!bitmapWorkerTask.m_strUrl.equals(strUrl)) {
				// Cancel previous task
				bitmapWorkerTask.cancel();
				LogMgr.d(TAG,
						"cancelPotentialWork - cancelled work for " + strUrl);
			} else {
				// The same URL is already being downloaded.
				return false;
			}
		}
		return true;
	}

	/**
	 * * @param imageView Any imageView to retrieve the currently running *
	 * bitmap worker task for. * @return The currently running bitmap worker
	 * task or null if none exists */
	private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView) {
		if (imageView != null) {
			final Drawable drawable = imageView.getDrawable();
			// Only an AsyncDrawable carries a task; once the final bitmap replaces it, the view
			// reports no pending work.
			if (drawable instanceof AsyncDrawable) {
				final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapWorkerTask();
			}
		}
		return null;
	}

	/** * Called when the processing is complete and the final bitmap should *
	 * be set on the ImageView. * @param imageView * @param bitmap */
	private void setImageBitmap(ImageView imageView, Bitmap bitmap) {
		if (mFadeInBitmap) {
			final TransitionDrawable td = new TransitionDrawable(
					new Drawable[] {
							new ColorDrawable(android.R.color.transparent),
							new BitmapDrawable(mContext.getResources(), bitmap) });
			// The background layers are the bitmap fading toward white, and the image layers are
			// transparent fading to the bitmap; only td is started, so the background stays on its
			// first layer.
			final TransitionDrawable td2=new TransitionDrawable(new Drawable[]{new BitmapDrawable(mContext.getResources(), bitmap),new ColorDrawable(android.R.color.white)});
			// setBackground needs API 16; older releases only have the deprecated
			// setBackgroundDrawable.
			if (Utils.hasJellyBean()) {
				imageView.setBackground(td2);
			} else {
				imageView.setBackgroundDrawable(td2);
			}
			imageView.setImageDrawable(td);
			td.startTransition(FADE_IN_TIME);
		} else {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void setAdapter(ImageWorkerAdapter adapter) {
		mImageWorkerAdapter = adapter;
	}

	public ImageWorkerAdapter getAdapter() {
		return mImageWorkerAdapter;
	}

	private static class AsyncDrawable extends BitmapDrawable {
		/**
		 * Weak so that a drawable held by the view does not keep a finished or cancelled task
		 * alive.
		 */
		private final WeakReference<BitmapWorkerTask> bitmapWorkerTaskReference;

		public AsyncDrawable(Resources res, Bitmap bitmap,
				BitmapWorkerTask bitmapWorkerTask) {
			super(res, bitmap);
			bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask>(
					bitmapWorkerTask);
		}

		public BitmapWorkerTask getBitmapWorkerTask() {
			return bitmapWorkerTaskReference.get();
		}
	}

	/**
	 * The actual task that will asynchronously process the image.
	 */
	private class BitmapWorkerTask {
		public static final int OPGL_MAX_TEXTURE = 4000;
		String m_strUrl;
		final WeakReference<ImageView> imageViewReference;
		boolean m_bFinished;

		public boolean isFinished() {
			return m_bFinished;
		}

		public BitmapWorkerTask(ImageView imageView) {
			imageViewReference = new WeakReference<ImageView>(imageView);
			m_bFinished = false;
		}

		// 是否超过GPU的显示的限制
		private boolean isBigPicture(Bitmap bitmap) {
			return bitmap.getHeight() >= OPGL_MAX_TEXTURE
					|| bitmap.getWidth() >= OPGL_MAX_TEXTURE;
		}

		void setPhoto(Bitmap bitmap, ImageView imageView) {
			// Callers reach this only when the view is a PhotoView, so the cast holds.
			final PhotoView mImageView = (PhotoView) imageView;
			// use softweare layer type to satisfy large picture show
			if (bitmap != null) {
				if (isBigPicture(bitmap)) {
					// Hardware layers are limited by the GPU texture size, so oversize bitmaps
					// fall back to software rendering.
					mImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
				} else {
					mImageView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
				mImageView.setImageBitmap(bitmap);
				// 适屏处理
				final int iscrrenheight = DeviceInfo.WIDTH;
				// Bitmap width scaled to the screen height minus a 44 dp bar. For a 1080x1920
				// screen where 44 dp is 132 px, a 1000x2000 bitmap gives (1788*1000)/2000 = 894,
				// and a max scale of 1080/894 ≈ 1.21. A bitmap of height 0 would divide by zero.
				final int imagheight = ((DeviceInfo.HEIGHT - ScreenUtility
						.dip2px(44.0F))
						* bitmap.getWidth()) / bitmap.getHeight();
				final float fMaxScale = (float) (DeviceInfo.WIDTH * 1.0 / imagheight);
				mImageView.setMaximumScale(fMaxScale);
				// The scale is posted so it runs after setImageBitmap has laid out the new
				// drawable; it zooms to the maximum with its focus at the top-left corner.
				MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
					@Override
					public void call() {
						mImageView.setScale(fMaxScale, 0.0F, 0.0F, false);
					}
				});
			}
		}

		public void execute(String strImgFilePath, String strUrl) {
			// A local file short-circuits the download, and the listener then runs on the calling
			// thread.
			if (KwFileUtils.isExist(strImgFilePath)) {
				m_strUrl = strUrl;
				piclistener.onGetPicFinish(true, strUrl, strImgFilePath, null,
						null);
			} else if (!TextUtils.isEmpty(strUrl)) {
				m_strUrl = strUrl;
				SmallPicCacheMgr.asynGetPic(strUrl, piclistener, null, false, null);
			} else {
				// Without a path or a URL the task ends immediately, and the placeholder stays.
				m_bFinished = true;
			}
		}

		private SmallPicCacheMgr.ISmallPicCacheListener piclistener = new SmallPicCacheMgr.ISmallPicCacheListener() {

			@Override
			public void onGetPicFinish(boolean isSuccess, final String tempurl,
					final String strImgFilePath, Object Tag, Bitmap stBitmap) {
				// Both URLs must be non-empty; a failed or cancelled fetch leaves the placeholder
				// in place.
				if (isSuccess && KwFileUtils.isExist(strImgFilePath)
						&& !TextUtils.isEmpty(m_strUrl)
						&& !TextUtils.isEmpty(tempurl)) {

					// Returns null when the view has since been bound to another task, so recycled
					// views never receive a stale bitmap.
					final ImageView imageView = getAttachedImageView();
					if (imageView != null) {

						// Size is read here on the calling thread; a view not yet laid out reports
						// 0, which selects the fallback sizes below.
						final int iHeight = imageView.getHeight();
						final int iWidth = imageView.getWidth();
						MessageManager.Runner runner = new MessageManager.Runner() {
							@Override
							public void call() {

								Bitmap bmpDecode = null;
								try {
									// For a PhotoView, a full decode is done first, but a later
									// branch replaces it whenever any target size is positive.
									if (imageView instanceof PhotoView) {
										bmpDecode = BitmapFactory
												.decodeFile(strImgFilePath);
									}
									if (iHeight > 0 && iWidth > 0) {
										if (mTopBitmap) {
											bmpDecode = ImageManager
													.readBitmapTopRect(
															strImgFilePath,
															iWidth, iHeight);
										} else {
											bmpDecode = ImageManager
													.readBitmapAutoSize(
															strImgFilePath,
															iWidth, iHeight);
											if (bmpDecode != null
													&& bmpDecode.getHeight() > OPGL_MAX_TEXTURE) {
												int squar = bmpDecode
														.getWidth();
												bmpDecode = ImageManager
														.readBitmapTopRect(
																bmpDecode,
																squar,
																squar * 2);
											}
										}
									} else if (mImageWidth > 0
											&& mImageHeight > 0) {
										bmpDecode = ImageManager
												.readBitmapAutoSize(
														strImgFilePath,
														mImageWidth,
														mImageHeight);
									} else {
										bmpDecode = BitmapFactory
												.decodeFile(strImgFilePath);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
								final Bitmap bmp = bmpDecode;
								MessageManager.getInstance().asyncRun(
										new MessageManager.Runner() {
											@Override
											public void call() {
												// A null bitmap may be cached under m_strUrl here,
												// and setPhoto ignores a null bitmap.
												m_cache.addBitmapToMemoryCache(
														m_strUrl, bmp);
												if (m_bFinished
														|| getAttachedImageView() != imageView) {
													return;
												}
												if (imageView instanceof PhotoView) {
													setPhoto(bmp, imageView);
												} else {
													Object obj = imageView
															.getTag();
													// When the view is tagged with a URL, the bitmap is
													// shown only if the tag still matches the one
													// fetched, which guards against reuse in lists;
													// views without a string tag take it.
													if (obj != null
															&& obj instanceof String) {
														if (((String) obj)
																.equals(tempurl)) {
															setImageBitmap(
																	imageView,
																	bmp);
														}
													} else {
														setImageBitmap(
																imageView, bmp);
													}
												}
											}
										});
							}
						};
						KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY,
								runner);
					}
				}
			}
		};

		/**
		 * Returns the ImageView associated with this task as long as the ImageView's
		 * task still points to this task as well. Returns null otherwise. */
		private ImageView getAttachedImageView() {
			final ImageView imageView = imageViewReference.get();
			final BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
			if (this == bitmapWorkerTask) {
				return imageView;
			}
			return null;
		}

		public void cancel() {
			m_bFinished = true;
			// Marks the task as finished before the cancel call, so cancelPotentialWork treats the
			// view as free even if the download still completes.
			SmallPicCacheMgr.cancel(m_strUrl, piclistener);
		}
	}

	/**
	 * A simple adapter interface that can be used with ImageWorker's
	 * setAdapter() to act as a sort of pretend adapter in place of an actual
	 * adapter, such as a AlbumListAdapter. */
	public static abstract class ImageWorkerAdapter {
		public abstract Object getItem(int num);

		public abstract int getSize();
	}
}
