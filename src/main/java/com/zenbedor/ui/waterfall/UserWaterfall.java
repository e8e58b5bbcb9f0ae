/*
 * Shows a paged list of a user's follows or fans in an XListView. createView picks the request,
 * wires the list to a UserListAdapter and asks for the first page. The dispatcher answers through
 * onGaoNetResponseComplete, which fills the adapter, and onLoadMore asks for later pages.
 * createView must run before these callbacks, because they use the list and adapter it sets.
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
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.ui.user.UserListAdapter;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

/**
 * 用户列表的瀑布流控件
 * 
 */
public class UserWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	Context context;
	public UserWaterfall(int type, UserItem item, Context _context) {
		this.type = type;
		userItem = item;
		this.context = _context;
	}

	UserItem userItem;
	int type; // 1 关注 2 粉丝

	RequestDispatcher m_dispatcher;
	XListView m_xListView;
	UserListAdapter m_catAdapter;
	KwDate m_refreshDate;
	View emptytip;

	public void createView(View view) {
		// Only type 1 selects the follow request; any other value selects the fans request, with
		// the user id turned into a string as the parameter.
		if (type == 1)
			m_dispatcher = RequestorFactory.createRequest(
					RequestorFactory.RequestType.FOLLOW_USER, userItem.id + "", this);
		else
			m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.FANS_USER,	userItem.id + "", this);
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
		emptytip = view.findViewById(R.id.emptytip);

		m_xListView.setOnItemClickListener(_onItemClickListener);

		m_xListView.setXListViewListener(this);
		m_catAdapter = new UserListAdapter(view.getContext());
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
		// Skips while a request is pending. An empty adapter means nothing has loaded yet, so it
		// restarts the refresh instead of asking for a next page.
		if (m_dispatcher != null && !m_dispatcher.isRequesting()) {
			if (m_catAdapter.getCount() == 0)
				m_xListView.startRefresh(false);
			else
				m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onGaoNetResponseComplete(String resultJson) {
		// Both indicators are stopped before any check, so they end on every outcome, failure
		// included.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();

		if (m_dispatcher != null && !TextUtils.isEmpty(resultJson)) {
			UserResponse response = RequestUtils.parseUserJson(resultJson);

			// Returns before the page count or the load-more state are touched.
			if (response.arrList.isEmpty()) {
				emptytip.setVisibility(View.VISIBLE);
				return;
			}
			m_dispatcher.setTotalPage(response.iTotalPage);
			// The first page goes on top; later pages are appended below the rows already shown.
			if (m_dispatcher.curIsFirstPage()) {
				rememberRefreshTime();
				m_catAdapter.addItemTop(response.arrList);

			} else {
				m_catAdapter.addItemLast(response.arrList);
			}
			m_catAdapter.notifyDataSetChanged();
			// Load-more stays enabled only while hasMorePage is true.
			m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		} else {
			// Reached when the response is empty or when destroy has already cleared the
			// dispatcher.
			BaseToast.show("搜索失败，请稍后再试");
		}
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			// Formats as two-digit month, day, hour and minute; until a first page has loaded it
			// returns a fixed placeholder instead.
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}

}
