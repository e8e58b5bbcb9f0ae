/*
 * Runs a paged waterfall of comics for the key given at construction; a tap opens the comic's info
 * fragment, and reported comics are kept out of the list. createView builds the dispatcher, list,
 * adapter and return-to-top button and registers reportObserver. destroy must follow, to detach
 * the observer and drop the list, adapter and dispatcher. Pages arrive in
 * onGaoNetResponseComplete, where comics already reported are removed before the page goes on top
 * of the adapter or is appended; comics reported later are removed through the observer.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.ReportObserver;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class ComicLibWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	XListView m_xListView;
	StaggeredComicLibAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;

	/**
	 * Removes a newly reported comic from the shown list; it is registered in createView and
	 * detached in destroy.
	 */
	ReportObserver reportObserver = new ReportObserver() {

		@Override
		public void IReportObserver_ComicReport(ComicInfoBase comic) {
			m_catAdapter.removeComic(comic);
		}

	};

	View mReturnTop;
	boolean bshowreturntop = false;

	String strkey;

	public ComicLibWaterfall(String key) {
		strkey = key;
	}

	public void createView(View parent) {
		// The constructor's key is passed to the COMIC_LIB dispatcher; no request is sent here.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_LIB,
				strkey, this);
		m_xListView = (XListView) parent.findViewById(R.id.waterfall_list);

		m_xListView.setPullLoadEnable(true);
		 
		PLA_AdapterView.OnItemClickListener itemClick = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position goes to getItemAtPosition unchanged; a null comic fails the
				// debug assertion and is then skipped.
				ComicInfoBase comic = (ComicInfoBase) m_xListView
						.getItemAtPosition(position);
				KwDebug.classicAssert(comic != null);

				if(comic!=null)
				{
					// Ad taps are counted as the feed action lib_c; other taps open
					// ComicInfoFragment with the same key and track the open.
					if(!LocalADMgr.getInstance().doADClick(comic, view))
					{
						ComicInfoFragment comicFrag = ComicInfoFragment.newInstance(comic,strkey);
						FragmentControl.getInstance().showMainFrag(comicFrag, "ComicInfoFragment");
						UmengEventTracker.trackComicOpen(comic,strkey);
					}
					else {
						UmengEventTracker.trackFeedAction("lib_c");
					}
				}
			}
		};
		
		m_xListView.setOnItemClickListener(itemClick);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new StaggeredComicLibAdapter(parent.getContext());

		m_xListView.setAdapter(m_catAdapter);

		mReturnTop = parent.findViewById(R.id.returntop);
		// The layout must contain returntop, since this view is used without a null check here and
		// in showReturnTip.
		mReturnTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				m_xListView.smoothScrollToPosition(0);
			}
		});
		
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            	// The button shows once more than three items have scrolled past (firstVisibleItem
            	// 4 or more) and hides at 0 to 3.
            	if(firstVisibleItem>3)
            	{
            		showReturnTip(true);
            	}
            	else
            	{
            		showReturnTip(false);
            	}
            }
        });

		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_REPORT,
				reportObserver);

	}

	public void showReturnTip(boolean bshowreturntop) {
		// The last state is cached so scrolling calls setVisibility only on a change; since the
		// flag starts false, the button keeps its layout visibility until it is first shown.
		if (this.bshowreturntop == bshowreturntop) {
			return;
		}
		if (bshowreturntop) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the button's space in the layout.
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		this.bshowreturntop = bshowreturntop;
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}

		m_dispatcher = null;

		// Detaching here ends the report callbacks, which would otherwise reach the nulled
		// adapter.
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_REPORT,
				reportObserver);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean isFromHeader) {
		if (m_dispatcher == null) {
			return;
		}
		m_xListView.setRefreshTime(getRefreshTime());
		// isFromHeader is passed on to the dispatcher unchanged.
		m_dispatcher.refresh(isFromHeader);
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		// An empty adapter starts a refresh instead, since there is no page to continue.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String content) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();

		// Reached with a null dispatcher after destroy, or with empty content; both end in a
		// failure toast.
		if (m_dispatcher == null || TextUtils.isEmpty(content)) {
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		ComicLibResponse response = RequestUtils.parseComicJson(content);
		if (response.funnyPicList.isEmpty()) {
			return;
		}

		// The page total is stored before filtering, so a page whose comics are all reported still
		// updates the count and is added as an empty list.
		m_dispatcher.setTotalPage(response.iTotalPage);

		// drop comics the user has reported
		for (int i = response.funnyPicList.size() - 1; i >= 0; i--) {
			// The loop runs from the end so a removal shifts only entries already checked: with
			// three comics and index 1 reported, remove(1) still leaves index 0 to visit.
			ComicInfoBase comic = response.funnyPicList.get(i);
			if (ReportMgr.getInst().isComicReport(comic)) {
				response.funnyPicList.remove(i);
			}
		}

		// A first page also stamps the refresh time that onRefresh shows in the header.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(response.funnyPicList);
		} else {
			m_catAdapter.addItemLast(response.funnyPicList);
		}
		m_catAdapter.notifyDataSetChanged();
		// Load-more stays enabled only while pages remain.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		// Formats month-day hour:minute; before any first page has loaded, the emoticon
		// placeholder is returned.
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}

}
