/*
 * Shows a load-more list of videos for one TV item, keyed by the item id and the current video id.
 * Pull-to-refresh is turned off, so loading starts from the header layout callback or from
 * load-more. Responses are parsed and placed at the top or the bottom of the adapter, as in
 * TVLibWaterfall. setCurTvData swaps in a new dispatcher and reloads when another video is chosen.
 */
package com.zenbedor.ui.tv;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class TvVideoListWaterfall implements XListView.IXListViewListener, GaoINet.Delegate {
	RequestDispatcher m_dispatcher;
	XListView m_xListView;
	StaggeredTVVideoAdapter m_catAdapter;

	KwDate m_refreshDate;// 上一次刷新时间
	Activity mActivity;
	TvData mtvData;
	TvItem mtvItem;
	String strSource;

	public void createView(View mContentView, Activity mAcivity, TvItem tvItem,
			TvData curTvData) {
		mActivity = mAcivity;
		mtvItem = tvItem;
		mtvData = curTvData;
		// With no current data, no dispatcher is created: onRefresh and onLoadMore return early,
		// and setCurTvData returns at its first check, so this instance never loads.
		if (mtvData != null) {
			// Item id 12 and video id 5 give the key "tid=12&vid=5".
			String key = "tid=" + mtvItem.id + "&vid=" + mtvData.id;
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.TV_VIDEO, key, this);
		}

		m_xListView = (XListView) mContentView.findViewById(R.id.videolist);

		m_xListView.setPullLoadEnable(true);
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
			}
		};
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(TvVideoListWaterfall.this);
		m_catAdapter = new StaggeredTVVideoAdapter(mContentView.getContext());

		m_xListView.setAdapter(m_catAdapter);
		// Tells the adapter which video is current.
		if (mtvData != null)
			m_catAdapter.setcurrentid(mtvData.id);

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
	}

	void setCurTvData(TvData curTvData) {
		// Choosing the video that is already current does nothing.
		if (mtvData == null || mtvData.id == curTvData.id)
			return;
		m_catAdapter.setcurrentid(curTvData.id);
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		// The old dispatcher is detached first so that a response still on its way cannot land in
		// the cleared list.
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		mtvData = curTvData;
		String key = "tid=" + mtvItem.id + "&vid=" + mtvData.id;
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.TV_VIDEO, key, this);

		m_dispatcher.refresh(true);

	}

	/**
	 * There is no message observer here, so only the delegate needs detaching.
	 */
	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);

	}

	@Override
	public void onRefresh(boolean first) {
		if (m_dispatcher == null) {
			return;
		}
		m_xListView.setRefreshTime(getRefreshTime());

		// Always a plain ordered refresh.
		m_dispatcher.refresh(false);

	}

	@Override
	public void onLoadMore() {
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
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// An empty body hides the footer and shows the failure toast.
		if (m_dispatcher == null || TextUtils.isEmpty(json)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		TvVideoResponse response = RequestUtils.parseTVDataJson(json);
		// An empty page hides the footer and leaves the total page count unchanged.
		if (response.dataList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		m_dispatcher.setTotalPage(response.iTotalPage);
		// A first page records the refresh time and goes on top; later pages are appended.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(response.dataList);

		} else {
			m_catAdapter.addItemLast(response.dataList);
		}
		m_catAdapter.notifyDataSetChanged();
		// Load-more stays enabled only while the dispatcher reports more pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		} else {
			return "╮(╯▽╰)╭";
		}
	}
}
