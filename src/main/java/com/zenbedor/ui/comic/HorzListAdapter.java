/*
 * Adapter for a comic reader list with one row per page image. Page images are decoded from
 * downloaded files on a worker thread and kept in ImageCache. It copies the request's page items
 * into piclist and receives download progress and finish through ComicPicDelegate. When scrolling
 * stops, it tells the reader the current row through ReadDelegate. A landscape double-page image
 * can be split into two cached halves, and each half becomes its own row. Feed ads can appear
 * under pages, and an interstitial ad can be shown once per list at the last row.
 */
package com.zenbedor.ui.comic;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.RoundProgressBar;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

public class HorzListAdapter extends BaseAdapter implements AbsListView.OnScrollListener,
		ComicPicRequest.ComicPicDelegate,BaseAdapterDelegate {

	public static final String Tag = "ComicPicListAdapter";

	boolean m_bVert;
	/**
	 * Holds clones of the request's items; it grows by one row each time a page is split.
	 */
	ArrayList<ComicPicItem> piclist = new ArrayList<ComicPicItem>();

	int curPage = -1;

	private ReadDelegate readDelegate;

	public HorzListAdapter(boolean shouldAddFeed, boolean bNotCutPage) {
		this.m_bShouldAddFeed = shouldAddFeed;
		this.m_bNotCutPage = bNotCutPage;
		failimage = ImageManager.getBitmapFromResources(
				MainActivity.getInstance(), R.drawable.failpic);
	}

	void setVert(boolean v) {
		m_bVert = v;
	}

	@Override
	public int getCount() {
		return piclist.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * Hides the ad area when feeds are off or the strategy gives no ad for this position.
	 */
	private void initFeedView(final int position, View convertView) {
		View feedLayout = (View) convertView
				.findViewById(R.id.bottom_feed_ad);

		if (feedLayout == null)
			return;
		
		if (!m_bShouldAddFeed) {
			feedLayout.setVisibility(View.GONE);
			return;
		}
		
		final FeedAD nrAD = LocalADMgr.getInstance().getStrategyFeed(
				piclist.size(), position);

		if (nrAD == null) {
			feedLayout.setVisibility(View.GONE);
			return;
		}

		feedLayout.setVisibility(View.VISIBLE);

		AQuery aquery = new AQuery(feedLayout);

		aquery.id(R.id.native_icon_image).image(nrAD.getIconUrl(), false, true);

		aquery.id(R.id.native_text).text(nrAD.getDesc());

		aquery.id(R.id.native_title).text(nrAD.getTitle());
		nrAD.onShow(feedLayout);

		feedLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				UmengEventTracker.trackFeedAction("readh_c");
				nrAD.onClick(v);
			}
		});
		

		feedLayout.findViewById(R.id.delete_btn).setVisibility(View.INVISIBLE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.comicpage_v, null);
		}

		// Until a request is set, rows stay blank.
		if (picRequest == null)
			return convertView;

		if (position >= piclist.size())
			return convertView;

		ImageView comicpic = (ImageView) convertView
				.findViewById(R.id.comicimage);

		TextView pagenum = (TextView) convertView.findViewById(R.id.pagenum);

		RoundProgressBar loadbar = (RoundProgressBar) convertView
				.findViewById(R.id.loading);

		ComicPicItem item = piclist.get(position);

		// A page being downloaded again shows an empty image with zero progress until
		// OnGetPicFinish clears refreshpage.
		if (refreshpage == item.page) {
			comicpic.setImageBitmap(null);
			comicpic.setTag(null);
			loadbar.setProgress(0);
			loadbar.setVisibility(View.VISIBLE);

			return convertView;
		}

		// The image tag is set only after a bitmap is drawn, so a row already showing this item is
		// returned unchanged.
		if (comicpic.getTag() != null && (ComicPicItem) comicpic.getTag() == item) {
			return convertView;
		}

		comicpic.setTag(null);

		ViewGroup.LayoutParams params = comicpic.getLayoutParams();
		// Placeholder height before the image is known: 1.5 times the screen width, for example
		// 1080 gives 1620.
		params.height = DeviceInfo.WIDTH * 3 / 2;

		comicpic.setLayoutParams(params);

		comicpic.setImageBitmap(null);

		pagenum.setText("" + (position + 1));

		loadbar.setProgress((int) (item.percent * 100));
		loadbar.setVisibility(View.VISIBLE);
		if(convertView.getTag()!=null&&(ComicPicItem)comicpic.getTag() == item){

			return convertView;

		}
		
		convertView.setTag(item);
		setPageBitmap(comicpic, item);

		initFeedView(position, convertView);

		return convertView;

	}

	/**
	 * Whole pages use the url. Halves add a suffix: "_1" is the right half (ptype 1) and "_2" is
	 * the left half (ptype 2).
	 */
	String getCacheKey(ComicPicItem item) {
		String cacheKey = item.url;
		if (item.ptype != 0) {
			cacheKey += "_";
			cacheKey += item.ptype;
		}

		return cacheKey;
	}

	public Bitmap getPicFromCache(ComicPicItem item) {

		String cacheKey = getCacheKey(item);

		return ImageCache.getInst().getBitmapFromMemCache(cacheKey);

	}

	private void setPageBitmap(ImageView comicpic, ComicPicItem item) {
		// A failed download shows the fail image instead of trying to decode.
		if(item!=null&&item.bfail){
			
			setImageBitmap(comicpic,failimage);
			comicpic.setTag(item);
			return;
		}
		
		Bitmap bitmap = getPicFromCache(item);
		if (bitmap != null) {
			setImageBitmap(comicpic, bitmap);
			comicpic.setTag(item);
		} else {
			comicpic.setImageBitmap(null);
			// A null tag lets a later getView bind this row again once the decoded bitmap is in
			// the cache.
			comicpic.setTag(null);
			loadPicFromPathThread(item);
		}
	}

	synchronized void loadPicFromPathThread(final ComicPicItem item) {
		MessageManager.Runner runner = new MessageManager.Runner() {
			@Override
			public void call() {
				String path = ComicPicRequest.getPicPath(item);
				Bitmap bitmap = null;

				try {
					bitmap = BitmapFactory.decodeFile(path);
				} catch (Throwable e) {

				}

				if (bitmap == null)
					return;

				int w = bitmap.getWidth();
				int h = bitmap.getHeight();

				// landscape double-page scans are split into two halves
				if (w > h && w < h * 2 && item.page != 0 && h > w / 2
						&& !m_bNotCutPage) {
					Bitmap bitmapleft = null;
					Bitmap bitmapright = null;
					try {
						bitmapleft = Bitmap.createBitmap(bitmap, 0, 0, w / 2,
								h);
						bitmapright = Bitmap.createBitmap(bitmap, w / 2, 0,
								w / 2, h);

					} catch (Throwable e) {

						return;
					}

					// Both halves are cached before the list is touched, so the rows created next
					// can find them.
					ImageCache.getInst().addBitmapToMemoryCache(item.url + "_1",
							bitmapright);
					ImageCache.getInst().addBitmapToMemoryCache(item.url + "_2",
							bitmapleft);

					MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						@Override
						public void call() {
							// Runs on the thread syncRun uses. The first time, the item becomes
							// the right half and a clone is inserted after it as the left half. If
							// the insert comes before the current page, the reader jumps forward
							// one row to stay on the same picture. For example, a split at row 2
							// while reading row 5 jumps to 6.
							if (item.ptype == 0) {
								item.ptype = 1;

								ComicPicItem itemnew = (ComicPicItem) item
										.clone();
								itemnew.ptype = 2;

								int jumpPage = readDelegate.getCurPage();

								int pos = piclist.indexOf(item);

								piclist.add(pos + 1, itemnew);
								HorzListAdapter.this.notifyDataSetChanged();
								
								if (pos < jumpPage)
									readDelegate.jumpPage(jumpPage + 1);

							} else {
								// A half loaded again, after a refresh or after its bitmap left
								// the cache, is drawn.
								HorzListAdapter.this
										.notifyDataSetChanged();
							}

						}
					});

				} else {
					// Rows pick the bitmap up from the cache on the redraw that
					// notifyDataSetChanged starts.
					ImageCache.getInst()
							.addBitmapToMemoryCache(
									item.url,
									bitmap

							);
					MessageManager.getInstance().syncRun(new MessageManager.Runner() {
						@Override
						public void call() {

							HorzListAdapter.this.notifyDataSetChanged();
						}
					});
				}
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
	}

	private void setImageBitmap(ImageView comicpic, Bitmap bitmap) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) comicpic.getLayoutParams();

		// Vertical mode fills the screen width. Otherwise the width is the bitmap's aspect ratio
		// times 2.2 times the screen width, capped at the screen height. For example, an 800x1200
		// bitmap on a 1080x1920 screen gets width 1584 and height 2376.
		if (m_bVert)
			params.width = DeviceInfo.WIDTH;
		else
			params.width = Math
					.min((int) (bitmap.getWidth() * 2.2 * DeviceInfo.WIDTH / bitmap
							.getHeight()), DeviceInfo.HEIGHT);

		params.height = params.width * bitmap.getHeight() / bitmap.getWidth();

		comicpic.setLayoutParams(params);
		comicpic.setImageBitmap(bitmap);
	}

	private ComicPicRequest picRequest;
	private int lastItem = 0;
	private int idleItem = 0;
	private int lastIdleItem = 0;
	private boolean bshowInterAd = false;
	/**
	 * -1 means no page is being downloaded again.
	 */
	int refreshpage = -1;
	boolean bneedrefresh = false;
	boolean m_bShouldAddFeed;

	boolean m_bNotCutPage;

	Bitmap failimage;

	public void setPicRequest(ComicPicRequest request) {
		picRequest = request;
		// Clearing the request also empties the rows.
		if (picRequest == null) {
			piclist.clear();
			this.notifyDataSetChanged();
			return;
		}

		// Copies items at once when the request already has its list.
		if (picRequest.getPicItem().size() > 0)
			OnGetPicListFinish();

		this.notifyDataSetChanged();

	}

	public void setReadDelegate(ReadDelegate delegate) {
		readDelegate = delegate;
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (scrollState == SCROLL_STATE_IDLE) {

			// When scrolling stops, the last visible row becomes the current page.
			lastIdleItem = idleItem;
			idleItem = lastItem;

			// Shown at most once per loaded list: when idle at the last row past row 1, with more
			// pages than the ad minimum. OnGetPicListFinish resets the flag.
			if (!bshowInterAd && idleItem > 1 && idleItem == getCount() - 1) {
				if (picRequest != null
						&& picRequest.getPicItem().size() > LocalADMgr
								.getInstance().mInterAdPageMin) {
					LocalADMgr.getInstance().showInterAd();
					bshowInterAd = true;
				}
			}

			if (readDelegate != null) {
				if (idleItem >= 0)
					readDelegate.setCurPage(idleItem);

			}

		}
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Stored here so onScrollStateChanged can use it when scrolling stops.
		lastItem = firstVisibleItem + visibleItemCount - 1;

		// Asks the request to fetch the first visible page.
		if (picRequest != null && firstVisibleItem < picRequest.getPicItem().size()) {
			final ComicPicItem item = piclist.get(firstVisibleItem);
			picRequest.requestPicPage(item.page);
		}

	}

	@Override
	public void OnGetPicProgress(int page, float percent) {

		// Updates only the first row with this page number.
		for (ComicPicItem item : piclist) {
			if (item.page == page) {
				item.percent = percent;
				this.notifyDataSetChanged();
				
				break;
			}

		}
	}

	@Override
	public void OnGetPicFinish(int page, boolean bsucc) {
		for (ComicPicItem item : piclist) {
			if (item.page == page) {
				item.percent = 1;
				if(!bsucc){
					item.bfail=true;
				}
				// For a page being downloaded again, drops its old cached bitmap so the new file
				// is decoded.
				if (refreshpage == page) {
					
					refreshpage = -1;
					bneedrefresh = true;
					
					final String k = getCacheKey(item);
					ImageCache.getInst().removeBitmapFromMemCache(k);
				}
				this.notifyDataSetChanged();
				break;
			}

		}
	}

	@Override
	public void OnGetPicStart(int page) {

	}

	@Override
	public ArrayList<ComicPicItem> getPageArr() {
		return piclist;
	}

	@Override
	public void OnGetPicListFinish() {
		// Replaces all rows with fresh clones, which discards earlier splits, and allows the
		// interstitial ad again.
		piclist.clear();
		bshowInterAd = false;

		for (ComicPicItem item : picRequest.getPicItem()) {
			ComicPicItem piccopy = (ComicPicItem) item.clone();
			piclist.add(piccopy);
		}
		this.notifyDataSetChanged();

	}

	@Override
	public void Refresh() {
		this.notifyDataSetChanged();

	}

	@Override
	public void RefreshPage(int refreshpage) {
		// Marks the page as reloading, redraws it empty, and then asks the request to download it
		// again.
		this.refreshpage = refreshpage;

		this.notifyDataSetChanged();

		this.picRequest.refreshPage(refreshpage);
	}
}
