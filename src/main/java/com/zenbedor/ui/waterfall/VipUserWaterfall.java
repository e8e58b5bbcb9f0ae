/*
 * Shows a paged VIP ranking list in an XListView. createView builds a VIP_RANK request with an
 * empty parameter, wires a UserVipListAdapter and asks for the first page.
 * onGaoNetResponseComplete fills the adapter, and onLoadMore requests later pages. createView must
 * run before the list callbacks, because they use the list and adapter it sets.
 */
package com.zenbedor.ui.waterfall;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.UserResponse;
import com.zenbedor.ui.social.UserVipListAdapter;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * VIP用户排行的瀑布流控件
 * 
 */
public class VipUserWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	Context context;
	public VipUserWaterfall(Context _context) {
		this.context = _context;
	}

	RequestDispatcher m_dispatcher;
	XListView m_xListView;
	UserVipListAdapter m_catAdapter;
	KwDate m_refreshDate;

	public void createView(View view) {
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.VIP_RANK, "", this);
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);

		m_xListView.setPullRefreshEnable(false);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener _onItemClickListener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				UserItem item = (UserItem) parent.getItemAtPosition(position);
				if (item != null) {
					SocialMgr.getInstance().showUserActivity(item);
				}
			}

		};
	

		m_xListView.setOnItemClickListener(_onItemClickListener);

		m_xListView.setXListViewListener(this);
		m_catAdapter = new UserVipListAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);
		m_dispatcher.refresh(false);
	}

	/**
	 * 关闭时,释放资源
	 */
	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
			m_dispatcher = null;
		}
	}

	@Override
	public void onRefresh(boolean isPull) {
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}

	@Override
	public void onLoadMore() {
		// A pending request blocks a new one. With no rows yet, it restarts the refresh rather
		// than asking for a next page.
		if (m_dispatcher != null && !m_dispatcher.isRequesting()) {
			if (m_catAdapter.getCount() == 0)
				m_xListView.startRefresh(false);
			else
				m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String resultJson) {
		// Stopped before the checks so the indicators end whatever the outcome.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();

		if (m_dispatcher != null && !TextUtils.isEmpty(resultJson)) {
			UserResponse response = RequestUtils.parseVipUserJson(resultJson);

			// Unlike an error, an empty page shows no toast and leaves the page count and
			// load-more state as they were.
			if (response.arrList.isEmpty()) {
				return;
			}
			m_dispatcher.setTotalPage(response.iTotalPage);
			// The first page is placed on top; every later page is appended.
			if (m_dispatcher.curIsFirstPage()) {
				rememberRefreshTime();
				m_catAdapter.addItemTop(response.arrList);

			} else {
				m_catAdapter.addItemLast(response.arrList);
			}
			m_catAdapter.notifyDataSetChanged();
			// Load-more remains on only while hasMorePage is true.
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		} else {
			// Shown for an empty response or after destroy has cleared the dispatcher.
			BaseToast.show("搜索失败，请稍后再试");
		}
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			// Two-digit month, day, hour and minute; a fixed placeholder is returned until a first
			// page has loaded.
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}

}
