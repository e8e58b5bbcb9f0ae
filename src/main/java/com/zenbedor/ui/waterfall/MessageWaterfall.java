/*
 * Runs a one-column message list that loads pages by pulling up. createView creates a
 * message-remind request dispatcher keyed by the current user ID and binds the list to a
 * StaggeredMessageAdapter. The list's refresh and load-more callbacks ask the dispatcher for
 * pages, and onGaoNetResponseComplete parses each reply, drops deleted messages and adds the rest
 * at the top or the bottom. createView must run before any callback, because the callbacks
 * dereference the list and adapter without null checks. destroy clears the dispatcher's delegate
 * and drops all three references.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MessageResponse;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class MessageWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	XListView m_xListView;
	StaggeredMessageAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	String strkey;
	View mReturnTop;
	boolean bshowreturntop = false;

	public void createView(View createView) {
		int userid = ModMgr.getUserMgr().getUserID();
		m_dispatcher=RequestorFactory.createRequest(RequestorFactory.RequestType.MESSAGE_REMIND, "" + userid, this);
		m_xListView = (XListView) createView
				.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		// Pull-to-refresh is turned off, so the first page is started only through startRefresh,
		// from onHeaderViewGlobalLayout or from onLoadMore when the adapter is empty.
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
			}
		};
		int iColumn=1;
		m_xListView.setColumnCount(iColumn);
		m_xListView.setOnItemClickListener(itemClickListener);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new StaggeredMessageAdapter(createView.getContext());
		m_xListView.setAdapter(m_catAdapter);
	}
	
	public void showReturnTip(boolean show) {
		if (mReturnTop == null)
			return;
		// Returns early when the shown state already matches, so visibility is only changed on a
		// real toggle; the method does nothing until mReturnTop has been set.
		if (bshowreturntop == show) {
			return;
		}
		if (show) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = show;
	}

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
	public void onRefresh(boolean bTask) {
		if (m_dispatcher == null)
			return;
		m_xListView.setRefreshTime(getRefreshTime());
		if (SocialMgr.getInstance().needLoadNewMessage()) {
			m_dispatcher.refresh(false);
		} else {
			m_dispatcher.refresh(true);
		}
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher != null) {
			if (!m_dispatcher.isRequesting()) {
				// An empty adapter has no page to continue from, so a full refresh fetches the
				// first page instead; while a request is in flight the call is ignored, which
				// avoids duplicate page requests.
				if (m_catAdapter.getCount() == 0) {
					m_xListView.startRefresh(false);
				} else {
					m_dispatcher.requestNextPage();
				}
			}
		}
	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String result) {
		// Both indicators are stopped first so that they end on every path, including the failure
		// and empty-list returns.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(result)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		MessageResponse response = RequestUtils
				.parseMessageJson(result);
		if (response.msglist.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}

		// 处理数据源
		for (int j = response.msglist.size() - 1; j >= 0; j--) {
			MessageInfo item = response.msglist.get(j);
			if (SocialMgr.getInstance().isMsgdel(item.msgid)) {
				response.msglist.remove(j);
			}
		}
		
		m_dispatcher.setTotalPage(response.iTotalPage);
		// 更新ui
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(response.msglist);
			// If filtering removed every message, 0 is reported as the newest loaded ID.
			int maxMsgid = 0;
			if (response.msglist.size() > 0) {
				maxMsgid = response.msglist.get(0).msgid;
			}
			SocialMgr.getInstance().loadedNewMessage(maxMsgid);
		} else {
			m_catAdapter.addItemLast(response.msglist);
		}
		m_catAdapter.notifyDataSetChanged();
		// Loading more stays enabled until a response sets bover.
		m_xListView.setPullLoadEnable(!response.bover);
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	/**
	 * Returns the time of the last first-page load as month-day hour:minute text, or a fixed
	 * placeholder string before any first page has loaded.
	 */
	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		} else {
			return "╮(╯▽╰)╭";
		}
	}

}
