/*
 * Shows the current user's comments for one key in a single-column waterfall, loaded page by page
 * through a MY_COMMENT request. The request key joins strkey and the user ID with an underscore;
 * for example, "pic" and user 42 give "pic_42". Pull-to-refresh is off, so loading starts from
 * onHeaderViewGlobalLayout or from a load-more gesture on an empty list. Replies arrive at
 * onGaoNetResponseComplete, which fills the adapter and sets whether more pages can load.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.CommentResponse;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class MyCommentWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	XListView m_xListView;
	StaggeredCommentAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;

	View mReturnTop;
	boolean bshowreturntop = false;

	String strkey = "";

	public MyCommentWaterfall(String strkey) {

		this.strkey = strkey;
	}

	public void createView(View v) {

		// The user ID is read once here, so the dispatcher stays keyed to the user who was logged
		// in when createView ran.
		int userid = ModMgr.getUserMgr().getUserID();
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.MY_COMMENT, strkey + "_" + userid, this);

		m_xListView = (XListView) v.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		// With pull-refresh disabled, the header gesture does not start a refresh, but footer
		// load-more still works.
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {

			}
		};
		
		
		m_xListView.setColumnCount(1);
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(this);
		
		// adapter type: 1 for "pic", 2 for "anim", otherwise 0
		int ntype = 0 ;
		if(strkey.equals("pic"))
		{
			ntype = 1;
		}
		else if(strkey.equals("anim")){
			ntype = 2;
		}
		
		m_catAdapter = new StaggeredCommentAdapter(v.getContext(),ntype);
		m_xListView.setAdapter(m_catAdapter);

		
	}

	public void showReturnTip(boolean bshow) {
		if (mReturnTop == null) {
			return;
		}

		if (bshowreturntop == bshow) {
			return;
		}
		if (bshow) {
			mReturnTop.setVisibility(View.VISIBLE);

		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = bshow;
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;

	}

	private KwDate m_refreshDate;

	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);

	}

	@Override
	public void onRefresh(boolean bedit) {
		if (m_dispatcher == null) {
			return;
		}
		m_xListView.setRefreshTime(this.getRefreshTime());
		// Unlike the music lists, this refresh passes true.
		m_dispatcher.refresh(true);

	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		// Load-more on an empty list starts a refresh instead of asking for the next page, and it
		// is ignored while a request is in flight.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}

	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String result) {
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// A null dispatcher or an empty body hides the footer and shows a failure toast.
		if (m_dispatcher == null || TextUtils.isEmpty(result)) {
			m_xListView.setFootViewNull();
			String strerr = "搜索失败，请稍后再试";
			BaseToast.show(strerr);

			return;
		}
		final CommentResponse res = RequestUtils.parseCommentJson(result);
		// An empty page of comments only hides the footer; no toast is shown.
		if (res.commentList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}
		m_dispatcher.setTotalPage(res.iTotalPage);
		// The first page is prepended and stamps the refresh time; later pages are appended.
		// Unlike the music lists, the selection is not moved.
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(res.commentList);

		} else {
			m_catAdapter.addItemLast(res.commentList);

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
		}
		return "╮(╯▽╰)╭";
	}
}
