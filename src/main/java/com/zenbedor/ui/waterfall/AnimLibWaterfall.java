/*
 * Drives a staggered, pull-to-refresh list of animation video items for one search key, connecting
 * an XListView, a StaggeredAnimAdapter and a RequestDispatcher from RequestorFactory. createView
 * must run first: it builds the dispatcher, adapter and listeners. After that, the list's refresh
 * and load-more callbacks ask the dispatcher for pages, whose JSON comes back in
 * onGaoNetResponseComplete. That callback filters the items, fills the adapter, and keeps
 * totalresponse in step with it, so a tapped item can open PlayAnimActivity with the rest of the
 * list. setKey swaps in a dispatcher for a new key, and destroy detaches it.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class AnimLibWaterfall implements  XListView.IXListViewListener, GaoINet.Delegate {
	XListView m_xListView = null;
	StaggeredAnimAdapter m_catAdapter = null;
	KwDate m_refreshDate = null;
	
	View mReturnTop;
	protected int status = 0;
	boolean bshowreturntop = false;
	protected int lvIndext;
	TextView tipview;
	String strSource;
	String strkey;
	RequestDispatcher m_dispatcher;
	/**
	 * All items loaded for the current key, in page order. It is replaced on a first-page response
	 * and appended to on later pages.
	 */
	VideoResponse totalresponse = new VideoResponse();
	Activity mActivity;
	public  AnimLibWaterfall(String strkey) {
		this.strkey = strkey;
	}

	public void createView(View view,String source,Activity act1) {
		mActivity = act1;
		strSource = source;
		// The dispatcher reports responses back here through GaoINet.Delegate.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO,strkey,this);
		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		// to get Measured Width after layout complete
		ViewTreeObserver vto = m_xListView.getViewTreeObserver();
		// The measured width only exists after layout, so this one-shot listener removes itself,
		// using the method name suited to the API level, and passes the width to the adapter. It
		// relies on m_catAdapter, assigned further down, being set by the time layout happens.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			public void onGlobalLayout() {
				if (Utils.hasJellyBean()) {
					m_xListView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					m_xListView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				int parentWidth =  m_xListView.getMeasuredWidth();
				m_catAdapter.setParentWidth(parentWidth);
			}
		});
		tipview = (TextView)view.findViewById(R.id.returntoptip);
		
		m_xListView.setPullLoadEnable(true);

		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener( ) {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View v, int position, long id) {

				VideoItem item = (VideoItem)m_xListView.getItemAtPosition(position);
				if(item == null)
					return;
				// When the ad manager reports the item as handled, no player is opened.
				if(LocalADMgr.getInstance().doADClick(item,v))
					return;
				Intent intent = new Intent(v.getContext(), PlayAnimActivity.class);
				Bundle bundle = new Bundle();
			
				// realPos is used as a 1-based index into totalresponse.videoList. The play list
				// is the tapped item plus everything after it: realPos 3 with 10 loaded items
				// copies indices 2 to 9, which is 8 items. A value of 0, or one past the count,
				// gives an empty list.
				final int realPos = m_catAdapter.getRealPos(position);
				ArrayList<VideoItem> animarr = new ArrayList<VideoItem>();
				int itemcount=totalresponse.videoList.size();
				if(realPos > 0 && realPos <= itemcount)
					animarr.addAll(totalresponse.videoList.subList(realPos-1,itemcount));
				bundle.putSerializable("animarr",animarr);
				bundle.putSerializable("source", source);
				// The key, the current page and the total page count go into the bundle along with
				// the items.
				RequestorFactory.RequestPara reqpara = new RequestorFactory.RequestPara();
				reqpara.ntype = RequestorFactory.RequestType.ANIM_VIDEO;
				reqpara.strPara = strkey;
				reqpara.npage = m_dispatcher.getCurpage();
				reqpara.ntotalpage = totalresponse.iTotalPage;
				bundle.putSerializable("requestpara", reqpara);
				intent.putExtra("anim", bundle);
				mActivity.startActivity(intent);
			}
		};
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredAnimAdapter(mActivity);
		m_xListView.setAdapter(m_catAdapter);
		mReturnTop = (View) view.findViewById(R.id.returntop);
		if(mReturnTop != null)
		{
			mReturnTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfMgr.setIntValue("appconfig", "returntoptip", -1,false);
					// Outside the "mine" source, and when isForbIP is false, the button drops the
					// loaded items and asks for a fresh random page. Otherwise it only scrolls
					// back to the top.
					if(!"mine".equals(source) && !AppInfo.isForbIP()){
						m_catAdapter.clearAll();
						m_catAdapter.notifyDataSetChanged();
						m_dispatcher.refreshRand(true);
					}
					else{
						m_xListView.smoothScrollToPosition(0);
					}

				}
			});
		}

		this.m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Past the fourth visible item the tip is requested. showReturnTip has an empty
				// body here, so in this class the call does nothing.
				if(firstVisibleItem > 3) 
					showReturnTip(true);
				else
					showReturnTip(false);
			}
		});
	}
	public void showReturnTip(boolean bshow)
	{
	}
	public void setKey(String key) {
		if(key == strkey)
			return;
		strkey = key;
		
		// Items of the previous key are cleared before the new dispatcher starts, so the two
		// result sets do not mix.
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		// A new dispatcher is created for the new key; the old one no longer reports here.
		if(m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_VIDEO,strkey,this);
		m_dispatcher.refresh(true);
	}
	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		// Clearing the delegate stops further responses from reaching this object. onRefresh and
		// onLoadMore then return early because the dispatcher is null.
		if(m_dispatcher != null)
			m_dispatcher.setDelegate(null);
		m_dispatcher = null;
	}
	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);
	}
	@Override
	public void onRefresh(boolean bshowWaitDlg) {
		if(m_dispatcher == null)
			return;
		m_xListView.setRefreshTime(getRefreshTime());
		// The "mine" source and the forbidden-IP case fetch pages in order. Everything else gets a
		// random refresh, matching the branch taken by the return-top button.
		if("mine".equals(strSource) || AppInfo.isForbIP())
			m_dispatcher.refresh(false);
		else
			m_dispatcher.refreshRand(false);
	}

	@Override
	public void onLoadMore() {
		// Skipped while a request is in flight, so a page is not requested twice. An empty adapter
		// triggers a full refresh instead of a next-page request.
		if(m_dispatcher == null || m_dispatcher.isRequesting())
			return;
		if(m_catAdapter.getCount() == 0){
			m_xListView.startRefresh(false);
		}
		else
			m_dispatcher.requestNextPage();
	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String jsonStr) {
		// Both loading indicators stop before any check, so a failed or empty response does not
		// leave one running.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if(m_dispatcher == null || TextUtils.isEmpty(jsonStr))
		{
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}
		VideoResponse vr =  RequestUtils.parseAnimJson(jsonStr);
		// An empty page hides the footer and leaves the shown items and totalresponse untouched.
		if(vr.videoList.isEmpty())
		{
			m_xListView.setFootViewNull();
			return;
		}

		m_dispatcher.setTotalPage(vr.iTotalPage);

		// The loop walks backwards so remove(i) does not shift items not yet visited. Reported
		// items are always dropped; items already in the adapter are dropped only on later pages.
		// A later page of 10 with 2 reported and 3 already shown appends 5, while a first page
		// keeps 8.
		for (int i = vr.videoList.size() - 1; i >=0 ; i--) {
			VideoItem item =  vr.videoList.get(i);
			if(ReportMgr.getInst().isAnimReport(item) || (m_catAdapter.isExistAnim(item) && !m_dispatcher.curIsFirstPage()))
				vr.videoList.remove(i);
		}
		if(m_dispatcher.curIsFirstPage())
		{
			// First page: record the refresh time, put the items at the top, and make this
			// response the new totalresponse.
			rememberRefreshTime();
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(vr.videoList);
			this.totalresponse = vr;
		}
		else 
		{
			m_catAdapter.addItemLast(vr.videoList);
			this.totalresponse.videoList.addAll(vr.videoList);
		}
		m_catAdapter.notifyDataSetChanged();
		// Load-more stays enabled only while the dispatcher reports further pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		// Shows the last first-page load as month-day hour:minute, or a fixed text string before
		// any first page has loaded.
		return (m_refreshDate != null ? m_refreshDate
				.toFormatString("MM-dd HH:mm") : "╮(╯▽╰)╭");
	}
	
}
