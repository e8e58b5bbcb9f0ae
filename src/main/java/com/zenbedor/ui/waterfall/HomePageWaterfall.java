/*
 * Runs a paged waterfall of comics for one key, fetched through a RequestDispatcher made for
 * COMIC_LIB. createView wires the list, adapter, return-to-top button and a report observer.
 * Refresh and load-more calls go to the dispatcher, whose replies return through
 * onGaoNetResponseComplete. There, reported comics are filtered out before the page goes to the
 * top or end of the adapter. destroy unhooks the dispatcher delegate and the report observer.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.ReportObserver;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.HomePageResponse;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;

import me.maxwin.view.XListView;

public class HomePageWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	XListView m_xListView;
	StaggeredHomePageAdapter m_catAdapter;
	boolean bshowreturntop = false;
	String strkey;
	View mReturnTop;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	/**
	 * Drops a comic from the shown list as soon as it is reported; attached in createView and
	 * detached in destroy.
	 */
	ReportObserver reportObserver = new ReportObserver() {
		@Override
		public void IReportObserver_ComicReport(ComicInfoBase comicInfo) {
			m_catAdapter.removeComic(comicInfo);
		}
	};

	public HomePageWaterfall(String key) {
		// The key picks which comic list the dispatcher created in createView requests.
		strkey = key;
	}

	public void createView(View view) {
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.COMIC_LIB, strkey, this);
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredHomePageAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);
		mReturnTop = view.findViewById(R.id.returntop);
		mReturnTop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_xListView.smoothScrollToPosition(0);
			}
		});
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {

			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else {
					showReturnTip(false);
				}
			}
		});
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_REPORT,
				reportObserver);
	}

	public void showReturnTip(boolean isShow) {
		// Skips setVisibility when the button is already in the wanted state.
		if (bshowreturntop == isShow)
			return;
		if (isShow) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = isShow;
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		// Clears the delegate so a reply arriving after destroy does not call back into this
		// object.
		if (m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		m_dispatcher = null;
		MessageManager.getInstance().detachMessage(
				MessageID.OBSERVER_REPORT, reportObserver);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean fromvistor) {
		// After destroy the dispatcher is null, so a late refresh does nothing.
		if (m_dispatcher == null)
			return;
		// Shows the time of the previous successful first-page reply, set before the new request.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(fromvistor);
	}

	@Override
	public void onLoadMore() {
		// Ignores load-more while a request is in flight, so pages are not asked for twice.
		if ((m_dispatcher == null) || m_dispatcher.isRequesting())
			return;
		// With nothing loaded yet, a load-more starts a refresh instead of a next page.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String response) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if ((m_dispatcher != null) && !TextUtils.isEmpty(response)) {
			HomePageResponse relist = RequestUtils
					.parseHomePageJson(response);
			// An empty page leaves the total page count and the adapter unchanged.
			if (relist.funnyPicList.isEmpty()) {
				return;
			}
			m_dispatcher.setTotalPage(relist.iTotalPage);
			// Walking backwards keeps the indices not yet visited valid; removing index 3 of 5
			// leaves indices 0 to 2 in place.
			for (int i = (relist.funnyPicList.size() - 1); i >= 0; i--) {
				ComicInfoBase curInfo = relist.funnyPicList.get(i);
				if (ReportMgr.getInst().isComicReport(curInfo)) {
					relist.funnyPicList.remove(i);
				}
			}
			// A first-page reply replaces the top and records the refresh time; later pages are
			// appended.
			if (m_dispatcher.curIsFirstPage()) {
				rememberRefreshTime();
				m_catAdapter.addItemTop(relist);
			} else {
				m_catAdapter.addItemLast(relist.funnyPicList);
			}
			m_catAdapter.notifyDataSetChanged();
			// Pulling for more stays on only while the dispatcher reports further pages.
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		} else {
			BaseToast.show("搜索失败，请稍后再试");

		}
	}

	private void rememberRefreshTime() {

		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}
}
