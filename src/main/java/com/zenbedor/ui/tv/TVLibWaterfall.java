/*
 * Drives a pull-to-refresh staggered list of TV items, plus a strip of recently opened items above
 * it. createView builds every view, the adapter and a request dispatcher for the key, so it must
 * run before any other method. The XListView callbacks ask the dispatcher for pages. Each response
 * comes back through onGaoNetResponseComplete, which parses it and puts the items at the top or
 * the bottom of the adapter. The recent strip is rebuilt from the list manager's shared TvList at
 * creation and on every OBSERVER_LIST notification until destroy detaches the observer.
 */
package com.zenbedor.ui.tv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.mod.list.TvList;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class TVLibWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	RequestDispatcher m_dispatcher;
	XListView m_xListView;
	StaggeredTVAdapter m_catAdapter;
	KwDate m_refreshDate;// 上一次刷新时间
	protected int lvIndext;
	Activity mActivity;
	View mReturnTop;
	TextView tipview;
	String strSource; // some view show diff for diff source
	ImageWorker m_imgWorker;
	View recentview;
	LinearLayout recenttvpanel;
	private ListObserver listob = new ListObserver() {

		@Override
		public void IListObserver_updateTv(TvList tvlist) {
			TvList list = ModMgr.getListMgr().getTvList();
			if (list.size() > 0) {
				recentview.setVisibility(View.VISIBLE);
				renderlist(list);
			} else {
				recentview.setVisibility(View.GONE);
			}

		}
	};
	/**
	 * Every view given this listener must carry a TvItem tag.
	 */
	View.OnClickListener onrecentclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			TvItem item = (TvItem) v.getTag();

			Intent intent = new Intent(v.getContext(), PlayTVActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tvitem", item);
			intent.putExtra("tv", bundle);
			mActivity.startActivity(intent);

		}
	};
	VideoResponse totalresponse = new VideoResponse();
	String strkey;

	public TVLibWaterfall(String key) {
		strkey = key;
	}

	public void createView(View mContentView, String source, Activity mAcivity) {
		mActivity = mAcivity;
		strSource = source;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TV_LIB,
				strkey, this);
		m_xListView = (XListView) mContentView.findViewById(R.id.waterfall_list);

		m_imgWorker = new ImageWorker(mContentView.getContext(), 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);

		recentview = mContentView.findViewById(R.id.recentlist);
		recenttvpanel = (LinearLayout) mContentView
				.findViewById(R.id.recenttvlist);
		// Same show-or-hide rule as listob, so the strip is correct before the first notification
		// arrives.
		TvList list = ModMgr.getListMgr().getTvList();
		if (list.size() > 0) {
			recentview.setVisibility(View.VISIBLE);
			renderlist(list);
		} else {
			recentview.setVisibility(View.GONE);
		}

		m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself, so the adapter width is set once, on the
						// first layout pass. That pass runs after createView returns, so
						// m_catAdapter, which is created further down, is already set.
						m_xListView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
						int w = m_xListView.getMeasuredWidth();
						m_catAdapter.setParentWidth(w);

					}
				});
		tipview = (TextView) mContentView.findViewById(R.id.returntoptip);
		m_xListView.setPullLoadEnable(true);

		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				TvItem item = (TvItem) m_xListView.getItemAtPosition(position);
				if (item != null) {
					// The ad manager gets the click first; the player opens only when doADClick
					// returns false, and it receives the item under "tvitem" inside the "tv"
					// bundle, the same extras the recent strip uses.
					if (!LocalADMgr.getInstance().doADClick(item, view)) {
						Intent intent = new Intent(view.getContext(), PlayTVActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("tvitem", item);
						intent.putExtra("tv", bundle);
						mActivity.startActivity(intent);

					}

				}
			}
		};
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(TVLibWaterfall.this);
		m_catAdapter = new StaggeredTVAdapter(mContentView.getContext());

		m_xListView.setAdapter(m_catAdapter);

		mReturnTop = mContentView.findViewById(R.id.returntop);
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {

			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
		// Registers the recent-strip observer; destroy detaches it with the same listob instance.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST,
				listob);
	}

	public void renderlist(TvList list) {
		recenttvpanel.removeAllViews();
		LayoutInflater inflater = null;
		// Walks from the last entry to the first. TvRestoreMgr.addTv appends to the end, so the
		// newest item comes first: a list [A, B, C] shows as C, B, A.
		for (int i = list.size() - 1; i >= 0; i--) {
			TvItem item = list.get(i);

			// The strip is cleared and rebuilt in full on each call, so every row gets a fresh
			// click listener carrying its TvItem tag.
			inflater = LayoutInflater.from(recenttvpanel.getContext());
			View tv = inflater.inflate(R.layout.recenttvitem, null);
			View tvimgview = tv.findViewById(R.id.tvitem);
			tvimgview.setTag(item);
			tvimgview.setOnClickListener(onrecentclick);

			ImageView img = (ImageView) tv.findViewById(R.id.cover);
			TextView titletv = (TextView) tv.findViewById(R.id.title);
			m_imgWorker.loadImage("", item.thumb, img);

			titletv.setText(item.title);
			recenttvpanel.addView(tv);
		}

	}

	/**
	 * This compares references, not contents, so an equal string from another source still
	 * triggers a reload. The new dispatcher uses the same TV_LIB type chosen in createView.
	 */
	public void setKey(String key) {
		if (key == strkey)
			return;
		strkey = key;
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.TV_LIB,
				strkey, this);
		m_dispatcher.refresh(true);
	}

	/**
	 * Nulls the view and adapter fields, so any later UI callback on this instance throws
	 * NullPointerException. Detaching the delegate stops responses that are still in flight, and
	 * detaching the list listener stops the recent strip's updates.
	 */
	public void destroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		// Starts the first refresh as soon as the header has been laid out.
		m_xListView.startRefresh(true);

	}

	@Override
	public void onRefresh(boolean first) {
		if (m_dispatcher == null) {
			return;
		}
		m_xListView.setRefreshTime(getRefreshTime());

		// A source of "mine", a forbidden IP or a non-zero admin type gets the plain ordered
		// refresh; every other case gets refreshRand.
		if ("mine".equals(strSource) || AppInfo.isForbIP()
				|| ModMgr.getUserMgr().getAdminType() != 0) {
			m_dispatcher.refresh(false);
		} else {
			m_dispatcher.refreshRand(false);
		}
	}

	@Override
	public void onLoadMore() {
		// Skips while a request is in flight so the same page is not asked for twice. With nothing
		// loaded yet, it starts a full refresh instead of asking for a next page.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	protected int status = 0;

	@Override
	public void onGaoNetResponseComplete(String json) {
		// Both indicators are stopped first because either a refresh or a load-more may have
		// started this request.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// An empty body hides the footer and shows a "search failed, try again later" toast
		// without touching the loaded items.
		if (m_dispatcher == null || TextUtils.isEmpty(json)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		TvLibResponse response = RequestUtils.parseTVJson(json);
		// An empty page hides the footer and leaves both the adapter and the dispatcher's total
		// page count as they were.
		if (response.dataList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}

		m_dispatcher.setTotalPage(response.iTotalPage);
		// A first page records the refresh time and goes on top. Any later page is appended.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_xListView.setSelection(1);

			m_catAdapter.addItemTop(response.dataList);

		} else {
			m_catAdapter.addItemLast(response.dataList);
		}
		m_catAdapter.notifyDataSetChanged();

		// Load-more stays enabled only while the dispatcher reports more pages than it has
		// fetched.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	/**
	 * Formats as month-day hour:minute after the first successful page, and shows a fixed emoticon
	 * before that.
	 */
	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		} else {
			return "╮(╯▽╰)╭";
		}
	}
}
