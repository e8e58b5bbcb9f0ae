/*
 * Base class for loaders that put images into ImageViews through displayImage. On a hit in the
 * cache tier chosen by the display options, it shows the cached drawable at once. On a miss it
 * usually shows a placeholder bitmap, decoded once per size and resource and kept in a static map.
 * It then tags the view with the URL and passes the work to the subclass's processBitmap.
 * Subclasses supply default options through getImageDisplayOptions and may override
 * cancelPotentialWork. AsyncDrawable lets a view's drawable point weakly at its ImageTask, and
 * SpecialParameter carries the resources, the pause lock and the shared ImageCache.
 */
package com.zenbedor.base.image;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.ImageView;

import com.zenbedor.base.log.LogMgr;

import java.lang.ref.WeakReference;

/**
 * 图片加载的基类，主要功能如下： 实现了引用接口，便于控制逻辑 实现以下功能 <br>
 * 1.集成软引用<br>
 * 2.集成LruCache<br>
 * 3.处理加载顺序<br>
 *
 */
public abstract class ImageLoader {

	protected static final String TAG = "ImageLoader";

	/**
	 * 主要用于控制加载的顺序
	 */
	protected final Object mPauseWorkLock = new Object();

	/**
	 * 特殊的属性，主要用于抽取代码
	 */
	protected final SpecialParameter mParameter;

	/**
	 * 图片缓存
	 */
	private ImageCache mImageCache;


	/**
	 * Shared by all loaders in the process, and no method here removes entries, so each
	 * placeholder bitmap lives as long as the class.
	 */
	private static SparseArray<Bitmap> mDefaultBitmaps = new SparseArray<Bitmap>();
	/**
	 * 公共的Options，主要是用对于loading显示的设定
	 */
	private final ImageDisplayOptions mDisplayOptions;

	private Context mApplicationContext;

	public ImageLoader(Context context) {
		// 引用的是被调用的
		mApplicationContext = context.getApplicationContext();
		mImageCache = ImageCache.getInstance();
		// This runs during the base constructor, before subclass constructors finish, so an
		// override must not depend on subclass fields.
		mDisplayOptions = getImageDisplayOptions();
		// The pause lock object is shared with SpecialParameter, so displayImage and any code
		// calling setPauseWork synchronize on one monitor.
		mParameter = new SpecialParameter(getResources(), mPauseWorkLock, mImageCache);
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 静态类
	// ///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 特殊属性
	 */
	protected final static class SpecialParameter {

		private Object pauseWorkLock;
		/**
		 * 一个图片下载和缓存需要的信息
		 */
		private ImageCache imageCache;
		/**
		 * 资源管理
		 */
		private Resources resources;

		/**
		 * 是否已经暂停了任务，默认为否
		 */
		private volatile boolean pauseWork;

		public SpecialParameter(Resources resources, Object pauseWorkLock, ImageCache imageCache) {
			this.resources = resources;
			this.imageCache = imageCache;
			this.pauseWorkLock = pauseWorkLock;
		}

		/**
		 * 对外，判断是否已经暂停了任务
		 *
		 * @return
		 */
		public boolean isPauseWork() {
			synchronized (pauseWorkLock) {
				return pauseWork;
			}
		}

		public void setPauseWork(boolean pauseWork) {
			synchronized (pauseWorkLock) {
				this.pauseWork = pauseWork;
			}
		}

		public Object getPauseWorkLock() {
			return pauseWorkLock;
		}

		public ImageCache getImageCache() {
			return imageCache;
		}

		public Resources getResources() {
			return resources;
		}
	}

	/**
	 * ImageView的一个Drawable子类
	 * <p>
	 * 1. 在执行图片下载的过程中需要在在ImageView中设置默认图片<br>
	 * 2. 使用这个方式，需要可以在后台作业中那个控制所保存的引用<br>
	 * 3. 这里保存了一个工作任务的弱引用<br>
	 * 4. 在后台作业中，我们需要可以关联到一个ImageView<br>
	 * <p>
	 */
	protected static final class AsyncDrawable extends BitmapDrawable {
		private final WeakReference<ImageTask> mImageTaskWeakReference;

		public AsyncDrawable(Resources res, Bitmap bitmap, ImageTask imageTask) {
			super(res, bitmap);
			// 创建弱饮用
			mImageTaskWeakReference = new WeakReference<ImageTask>(imageTask);
		}

		/**
		 * 获取被弱引用的图片工作线程
		 *
		 * @return
		 */
		public ImageTask getImageTask() {
			// Returns null once the task has been garbage collected.
			return mImageTaskWeakReference.get();
		}
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 公共方法
	// ///////////////////////////////////////////////////////////////////////////////////////////

	public final void setImageLoadingResId(int loadingResId) {
		// This edits the loader's shared options object, so it changes the placeholder for every
		// later displayImage call that uses the default options, including calls through a shared
		// singleton.
		mDisplayOptions.mLoadingId = loadingResId;
	}

	/**
	 * 设置静态图片资源（此方法无图片缓存）
	 *
	 * @param resId
	 * @param imageView
	 */
	public final void setImageResource(int resId, ImageView imageView) {
		ImageViewAware aware = new ImageViewAware(imageView);
		int decodeWidth = aware.getDecodeWidth();
		int decodeHeight = aware.getDecodeHeight();
		try {
			//防止GC将其回收
			imageView.setTag("");
			// An OutOfMemoryError is caught below and leaves the view's previous drawable in
			// place.
			Bitmap bitmap = decodeSampledBitmapFromResource(resId, decodeWidth, decodeHeight);
			aware.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
		} catch (OutOfMemoryError error) {
			error.printStackTrace();
		}
	}


	/**
	 * 设置图片显示
	 *
	 * @param url       图片的地址
	 * @param imageView Image Vie
	 */
	public final void displayImage(String url, ImageView imageView) {
		displayImage(url, imageView, mDisplayOptions);
	}

	/**
	 * 设置图片显示
	 *
	 * @param url                   图片的地址
	 * @param imageView             Image View
	 * @param imageDisplayOptions   显示设置
	 */
	public final void displayImage(String url, ImageView imageView,
			final ImageDisplayOptions imageDisplayOptions) {
		displayImage(url, imageView, imageDisplayOptions, null);
	}

	/**
	 * 设置图片显示
	 *
	 * @param url                   图片的地址
	 * @param imageView             Image View
	 * @param onImageLoaderListener 显示监听
	 */
	public final void displayImage(String url, ImageView imageView,
			final OnImageLoaderListener onImageLoaderListener) {
		displayImage(url, imageView, mDisplayOptions, onImageLoaderListener);
	}

	/**
	 * 设置图片显示
	 *
	 * @param url                   图片的地址
	 * @param imageView             Image View
	 * @param imageDisplayOptions   显示的设置
	 * @param onImageLoaderListener 显示监听
	 */
	public final void displayImage(String url, ImageView imageView,
			final ImageDisplayOptions imageDisplayOptions, final OnImageLoaderListener onImageLoaderListener) {
		ImageViewAware aware = new ImageViewAware(imageView);
		// The whole display step holds mPauseWorkLock, so it cannot overlap code that sets the
		// pause flag.
		synchronized (mPauseWorkLock) {

			// 准备显示
			if (null != onImageLoaderListener) {
				// onImageStart fires even for an empty URL, which then gets no success callback.
				onImageLoaderListener.onImageStart(url, aware.getImageView());
			}
			// May be null if decoding the placeholder fails or runs out of memory, and the
			// BitmapDrawable is then built around a null bitmap.
			Bitmap loadingBitmap = getLoadingBitmap(aware, imageDisplayOptions);
			BitmapDrawable loadingDrawable = new BitmapDrawable(getResources(),
					loadingBitmap);

			// Empty URLs show the placeholder with the loading scale type and skip all cache
			// lookups.
			if (TextUtils.isEmpty(url)) {
				// 无URL
				if (imageDisplayOptions.mLoadingScaleType != null) {
					aware.setScaleType(imageDisplayOptions.mLoadingScaleType);
				}
				//防止GC将其回收
				aware.setTag("");
				aware.setImageDrawable(loadingDrawable);
			} else {
				// 有URL

				// 取图片缓存
				String imageCacheKey = Utils.getImageCacheKey(url,
						aware, imageDisplayOptions);
				BitmapDrawable bitmapDrawable = null;
				// The LRU tier wins when both flags are set; with neither flag, no cache is read
				// and every call is a miss.
				if (imageDisplayOptions.mUseLruCache) {
					bitmapDrawable = mImageCache.get(imageCacheKey);

				} else if (imageDisplayOptions.mUseSoftReferenceCache) {
					bitmapDrawable = mImageCache.getSoftReference(imageCacheKey);
				}

				if (bitmapDrawable != null) { // 有图片缓存
					if (imageDisplayOptions.mSuccessScaleType != null) {
						aware.setScaleType(imageDisplayOptions.mSuccessScaleType);
					}
					//防止GC将其回收
					aware.setTag("");
					// A hit calls onImageSuccess at once without going through processBitmap.
					aware.setImageDrawable(bitmapDrawable);
					if (null != onImageLoaderListener) {
						onImageLoaderListener.onImageSuccess(url, aware.getImageView());
					}
				} else { // 没有图片缓存
					// 判断是否已经存在里
					if(cancelPotentialWork(url, aware.getImageView())) {
						if (imageDisplayOptions.mLoadingScaleType != null) {
							aware.setScaleType(imageDisplayOptions.mLoadingScaleType);
						}
						// 设置成默认图片
						//防止GC将其回收
						aware.setTag(url);
						// ListImageLoader instances keep the view's current drawable here instead
						// of the placeholder.
						if (!(this instanceof ListImageLoader)) {
							aware.setImageDrawable(loadingDrawable);
						}
						// 产生下载任务
						processBitmap(url, aware, imageDisplayOptions, onImageLoaderListener);
					}
				}
			}
		}
	}

	/**
	 * 获取Image缓存
	 * 
	 * @return image缓存
	 */
	protected final ImageCache getImageCache() {
		return mImageCache;
	}

	/**
	 * 获取Resource类
	 * 
	 * @return resource类
	 */
	protected final Resources getResources() {
		return mApplicationContext.getResources();
	}

	/**
	 * 获得加载显示的图片的方式
	 * 1. 需要缓存
	 * 2. 图片相同大小的情况下
	 *
	 *
	 * @param imageViewAware    UI视图
	 * @param displayOptions    显示设置
	 * @return  点位图
	 */
	protected final Bitmap getLoadingBitmap(ImageViewAware imageViewAware, ImageDisplayOptions displayOptions) {

		int decodeWidth = imageViewAware.getDecodeWidth();
		int decodeHeight = imageViewAware.getDecodeHeight();
		// The key is the plain sum of width, height and resource id, so different combinations
		// with the same total share one cached bitmap.
		int specillKey = decodeWidth + decodeHeight + displayOptions.mLoadingId;

		Bitmap defaultBitmap = mDefaultBitmaps.get(specillKey);
		if (defaultBitmap == null) {
			LogMgr.v(TAG, "ImageLoader [getLoadingBitmap] from resource");
			try {
				defaultBitmap = decodeSampledBitmapFromResource(displayOptions.mLoadingId, decodeWidth, decodeHeight);
				if (null != defaultBitmap) {
					// Only successful decodes are stored, so a failed decode is tried again on the
					// next call.
					mDefaultBitmaps.put(specillKey, defaultBitmap);
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
		return defaultBitmap;
	}



	/**
	 * 清空条目
	 */
	protected final void evictAll() {
		// Clears the LRU tier of the shared cache, which affects every loader because they all use
		// one ImageCache.
		mImageCache.evictAll();
	}

	/**
	 * 获取图片加载任务
	 *
	 * @param imageView Image视图
	 * @return 图片加载任务
	 */
	protected final ImageTask getImageTask(ImageView imageView) {
		// 获取后台任务
		ImageTask result = null;

		// 获得ImageView的Drawable
		Drawable drawable = imageView.getDrawable();
		// Only an AsyncDrawable links a view to its task; any other drawable gives null.
		if (drawable != null && drawable instanceof AsyncDrawable) {
			final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
			result = asyncDrawable.getImageTask();
		}

		return result;
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////
	// 内部方法
	// ///////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * 根据宽度和高度解析出Bitmap
	 *
	 * @param resId     资源id
	 * @param reqWidth  需要的宽度
	 * @param reqHeight 需要的高度
	 * @return 位图
	 */
	private Bitmap decodeSampledBitmapFromResource(int resId,
	                                               int reqWidth, int reqHeight) {
		return BitmapUtils.decodeSampledBitmapFromResource(getResources(), resId, reqWidth, reqHeight);
	}

	/**
	 * 取消后台任务，如果已经存在的话
	 * <p>
	 * 有下列3种情况：
	 * <p>
	 * 1.存在，并且URL 是一样的，返回false<br>
	 * 2.存在，但是URL 不一样的，返回true<br>
	 * 3.不存在，返回true<br>
	 *
	 * @param url
	 * @param imageView
	 * @return false: 不取消， true: 取消
	 */
	protected boolean cancelPotentialWork(String url, ImageView imageView) {
        // The base version always returns true, so every cache miss starts new work unless a
        // subclass overrides this method.
        return true;
    }

	/**
	 * 获得图片显示方式
	 *
	 * @return 显示方式
	 */
	protected abstract ImageDisplayOptions getImageDisplayOptions();

	/**
	 * 后台工作放在这里
	 *
	 * @param url                   图片地址
	 * @param imageViewAware        ImageView 视图
	 * @param displayOptions        显示方式
	 * @param onImageLoaderListener 显示监听
	 */
	protected abstract void processBitmap(String url, ImageViewAware imageViewAware,
			ImageDisplayOptions displayOptions,
			final OnImageLoaderListener onImageLoaderListener);

    public abstract void release();
}
