/*
 * Drives a pull-to-refresh waterfall of one user-picture query. createView wires the XListView,
 * the adapter and a RequestDispatcher built from strkey, and must run before any other method.
 * List gestures ask the dispatcher for a refresh or the next page. The dispatcher answers through
 * onGaoNetResponseComplete, which filters reported pictures and either replaces or appends rows.
 * totalresponse collects the same items, so item clicks can hand the full set to the preview
 * screen. destroy detaches the report observer and the dispatcher.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ReportObserver;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.PicLibResponse;
import com.zenbedor.ui.user.AdminMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class UserPicWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {

	protected int lvIndext;
	XListView m_xListView;
	RequestDispatcher m_dispatcher;
	StaggeredUserPicAdapter m_catAdapter;
	KwDate m_refreshDate;
	View mReturnTop;
	Activity mActivity;
	/**
	 * Holds every item loaded since the last first page, in order, and is passed whole to the
	 * preview screen.
	 */
	PicLibResponse totalresponse = new PicLibResponse();
	String strSource;
	protected int status = 0;
	String strkey;
	ReportObserver reportObserver=new ReportObserver(){

		@Override
		public void IReportObserver_PicReport(PicItem item) {
			// Removes the reported picture by id and reloads the adapter from the remaining list.
			// The break ends the for-each right after the removal, because continuing would throw
			// ConcurrentModificationException.
			for(PicItem it:totalresponse.funnyPicList){
				if(it.id==item.id){
					totalresponse.funnyPicList.remove(it);	
					m_catAdapter.addItemTop(totalresponse.funnyPicList);
					m_catAdapter.refresh();
					break;
				}
			}
			
			
		}};
	public UserPicWaterfall(String strkey) {
		this.strkey=strkey;
	}

	public void refreshList() {
		m_dispatcher.refresh(false);
	}

	public void createView(View contentView, final String source, Activity pactivity) {

		this.mActivity = pactivity;
		
		strSource = source;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.USER_PIC,strkey, this);
		m_xListView = (XListView) contentView.findViewById(R.id.waterfall_list);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				PicItem item = (PicItem) parent.getItemAtPosition(position);
				if (item != null) {
					// doADClick returns false for ordinary pictures, which then open the preview.
					// Ad clicks are only tracked.
					if(!LocalADMgr.getInstance().doADClick(item, view)){

					Intent intent = new Intent(view.getContext(),
							PicPreviewActivity.class);
					Bundle data = new Bundle();

					// The adapter's getRealPos maps the list position before it is used as an
					// index into totalresponse.
					int realpos=m_catAdapter.getRealPos(position);
					data.putSerializable("picarr", totalresponse);
					data.putSerializable("pos", realpos);
					data.putSerializable("source", source);

					// The query key, current page and total pages let the preview screen keep
					// paging the same query.
					RequestorFactory.RequestPara para = new RequestorFactory.RequestPara();
					para.ntype = RequestorFactory.RequestType.USER_PIC;
					para.strPara = strkey;
					para.npage = m_dispatcher.getCurpage();
					para.ntotalpage = totalresponse.iTotalPage;
					data.putSerializable("requestpara", para);
					
					intent.putExtra("pic", data);
					if(realpos==1)UmengEventTracker.trackPicPreview(item);
					MainActivity.getInstance().startActivity(intent);
					}else{
						UmengEventTracker.trackFeedAction("userpic");
					}
				}

			}

		};

		m_xListView.setOnItemClickListener(itemClickListener);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredUserPicAdapter(
				(Activity) contentView.getContext());
		m_xListView.setAdapter(m_catAdapter);
		mReturnTop = contentView.findViewById(R.id.returntop);
		if (mReturnTop != null) {
			mReturnTop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The own list, an empty source or a forbidden IP only scroll to the top.
					// Otherwise the list is cleared and a random refresh is requested, the same
					// choice onRefresh makes.
					if( "mine".equals(source)||TextUtils.isEmpty(source)|| AppInfo.isForbIP()){
						m_xListView.smoothScrollToPosition(0);
					}else{
						m_catAdapter.clearAll();
						m_catAdapter.notifyDataSetChanged();
						m_dispatcher.refreshRand(true);
					}

				}

			});
		}

		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {
				
			}
			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// The return-to-top button appears once the first visible item is past index 3.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				}else{
					showReturnTip(false);
				}

			}
		});
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_REPORT,
				reportObserver);
	}
	
	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}
	boolean bshowreturntop=false;
	public void showReturnTip(boolean bshow) {
		
		if (mReturnTop == null)
			return;
		// Acts only on a change, so the fade-in runs once per transition rather than on every
		// scroll event.
		if(bshowreturntop==bshow){
			return;
		}
		
		if (bshow) {
			mReturnTop.setVisibility(View.VISIBLE);
			sendFlowerAnim(mReturnTop);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop=bshow;
	}
	
	void sendFlowerAnim(View view){
		view.setVisibility(View.VISIBLE);
		AnimationSet set = new AnimationSet(true); 

		//alpha 
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f); 

		// Fades from transparent to opaque over 1000 ms.
		set.setDuration(1000); 
		set.addAnimation(alphaAnimation); 

		view.startAnimation(set); 
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		// With the dispatcher cleared, onRefresh and onLoadMore return early. Detaching stops
		// report callbacks.
		if(m_dispatcher!=null)m_dispatcher.setDelegate(null);
		m_dispatcher = null;
		
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_REPORT,
				reportObserver);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);

	}

	@Override
	public void onRefresh(boolean isjump) {
		if(m_dispatcher==null)return;
		m_xListView.setRefreshTime(getRefreshTime());
		if( "mine".equals(strSource) || AppInfo.isForbIP()){
			m_dispatcher.refresh(false);
		}else{
			m_dispatcher.refreshRand(false);
		}

	}

	@Override
	public void onLoadMore() {
		if(m_dispatcher==null)return;
		// Load requests are ignored while one is running. An empty list starts a full refresh
		// instead of asking for the next page.
		if(m_dispatcher.isRequesting())return;
		if(m_catAdapter.getCount()==0){
			m_xListView.startRefresh(true);
		}else{
			m_dispatcher.requestNextPage();
		}

	}

	@Override
	public void onGaoNetResponseComplete(String data) {

		// Both indicators stop before any early return.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		
		if(m_dispatcher==null||TextUtils.isEmpty(data)){
			m_xListView.setFootViewNull();
			return;
		}

		PicLibResponse response = RequestUtils.parsePicJson(data);

		// An empty first page clears the whole list; an empty later page keeps what is loaded.
		if (response.funnyPicList.isEmpty()) {
			if(m_dispatcher.curIsFirstPage()){
				m_catAdapter.clearAll();
				m_catAdapter.notifyDataSetChanged();
			}
			m_xListView.setFootViewNull();
			return;
		}
		// A total of zero is treated as one page.
		if (response.iTotalPage == 0) {
			response.iTotalPage = 1;
		}
		m_dispatcher.setTotalPage(response.iTotalPage);
		
		
		// Walks backwards so removing by index doesn't skip the next item.
		for (int i = response.funnyPicList.size() - 1; i >= 0; i--) {
			PicItem item = response.funnyPicList.get(i);
			boolean b1 = ReportMgr.getInst().isPicReport(item);
			if (b1) {
				response.funnyPicList.remove(i);
			}
		}
		if(m_dispatcher.curIsFirstPage()){
			rememberRefreshTime();
			m_catAdapter.addItemTop(response.funnyPicList);
			totalresponse.funnyPicList.clear();
			// On the admin list, admins of type 1 or 2 record the first item's id when that item
			// is of type 1.
			if("admin".equals(strkey)&&(ModMgr.getUserMgr().getAdminType()==2||ModMgr.getUserMgr().getAdminType()==1)){
				if(response.funnyPicList.size()>0&&response.funnyPicList.get(0).type==1){
					AdminMgr.getInstance().setCheckRecentPicID(response.funnyPicList.get(0).id);				
				}
			}
		}else{
			m_catAdapter.addItemLast(response.funnyPicList);
		}
		// totalresponse receives the same filtered items as the adapter. Its list was cleared
		// above for a first page.
		totalresponse.iTotalPage = response.iTotalPage;
		totalresponse.funnyPicList.addAll(response.funnyPicList);
		m_catAdapter.notifyDataSetChanged();
		// Pull-to-load stays enabled only while the dispatcher reports more pages.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());

	}

	private void rememberRefreshTime() {
		m_refreshDate =new KwDate(); 

	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			// Formats the last first-page load as month-day hour:minute. Before any load, a fixed
			// string is returned.
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		} else {
			return "╮(╯▽╰)╭";
		}

	}

	
}
