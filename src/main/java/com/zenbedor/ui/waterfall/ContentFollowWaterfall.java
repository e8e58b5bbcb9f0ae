/*
 * Runs a pull-to-refresh, load-more waterfall of followed content for the signed-in user.
 * createView wires the list, its adapter, item clicks, a return-to-top button and a login
 * observer, and must run before the other methods. The list then calls onRefresh and onLoadMore,
 * which ask the FollowRequest for a page. Every reply comes back through onGaoNetResponseComplete,
 * which merges it at the top or bottom of the adapter and stores the first and last follow ids of
 * the reply on the request for the next call.
 */
package com.zenbedor.ui.waterfall;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.FollowItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IUserMgrObserver;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.FollowResponse;
import com.zenbedor.ui.social.FollowRequest;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.Date;

import me.maxwin.view.XListView;

public class ContentFollowWaterfall implements XListView.IXListViewListener, GaoINet.Delegate ,IUserMgrObserver{
	XListView m_xListView;
	StaggeredrFollowContentAdapter m_catAdapter;
	/**
	 * Last visibility given to the return-to-top button, so showReturnTip changes the view only
	 * when the wanted state differs.
	 */
	boolean bshowreturntop = false;
	String strkey;
	View mReturnTop;
	FollowRequest request;
	KwDate m_refreshDate;
	View emptypanel;
	boolean brefreshsuc=false;
	/**
	 * Milliseconds of the first refresh; it is set once and not moved later, so the five-minute
	 * window in onRefresh counts from that first call.
	 */
	long prerefreshtime=0;

	public void createView(View view) {
		// The request reports back to this object, so every feed reply lands in
		// onGaoNetResponseComplete.
		request=new FollowRequest(this,1);

		m_xListView = (XListView) view.findViewById(R.id.waterfall_list);
		emptypanel=view.findViewById(R.id.emptypanel);
		// The empty panel shows while logged out; the login observer methods below keep it in step
		// afterwards.
		if(!ModMgr.getUserMgr().isLogin()){
			emptypanel.setVisibility(View.VISIBLE);
		}else{
			emptypanel.setVisibility(View.INVISIBLE);
		}
		// Login and logout events reach the IUserMgrObserver methods of this class until destroy
		// detaches it.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_USERMGR, this);
		
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				FollowItem item = (FollowItem) m_xListView
						.getItemAtPosition(position);
				if (item != null) {
					// LocalADMgr gets the click first; only when it returns false is the item
					// opened by its type: 0 does nothing, 1 opens a picture preview, 2 plays a
					// video.
					if (!LocalADMgr.getInstance().doADClick(item, view)) {
						if (item.type == 0) {

						} else if (item.type == 1) {
							Intent intent = new Intent(MainActivity
									.getInstance(), PicPreviewActivity.class);
							Bundle bundle = new Bundle();
							// The cast depends on items of type 1 being PicItem instances.
							PicItem picitem = (PicItem) item;
							bundle.putSerializable("pic", picitem);
							bundle.putSerializable("source", "feed");
							intent.putExtra("pic", bundle);
							UmengEventTracker.trackPicPreview(picitem);
							MainActivity.getInstance().startActivity(intent);

						} else if (item.type == 2) {
							VideoItem animItem = (VideoItem) item;
							Intent intent = new Intent(MainActivity
									.getInstance(), PlayAnimActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("anim", animItem);
							intent.putExtra("anim", bundle);
							MainActivity.getInstance().startActivity(intent);
							// Zero for both animation ids turns off the switch animation into the
							// player.
							MainActivity.getInstance().overridePendingTransition(0,0);
						}
					}
				}

			}
		};

		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredrFollowContentAdapter(view.getContext());
		m_xListView.setAdapter(m_catAdapter);
		mReturnTop = view.findViewById(R.id.returntop);
		if (mReturnTop != null) {
			mReturnTop.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					m_xListView.smoothScrollToPosition(0);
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
				// The button appears once the first visible item is at index 4 or later, and hides
				// again at index 3 or earlier.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else {
					showReturnTip(false);
				}
			}
		});
	}

	public void showReturnTip(boolean isShow) {
		if (mReturnTop == null)
			return;
		if (bshowreturntop == isShow)
			return;
		if (isShow) {
			mReturnTop.setVisibility(View.VISIBLE);
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = isShow;
	}

	/**
	 * Fields are nulled here. The feed request keeps this as its delegate, so a reply that
	 * arrives after destroy() finds m_xListView null and is dropped.
	 */
	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_USERMGR, this);
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		// Starts a refresh as soon as the header is first laid out, so the feed loads without a
		// pull.
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean fromvistor) {
		// Logged out: close the header at once and send nothing.
		if(!ModMgr.getUserMgr().isLogin()){
			m_xListView.stopRefresh();
			return;
		}
		if(prerefreshtime==0){
			prerefreshtime=new Date().getTime();
		}else if((new Date().getTime()-prerefreshtime<5*60*1000)&&brefreshsuc){
			return;	
		}	
		if(request!=null)request.refreshFeed();
		// Shows the time of the last successful reply, because rememberRefreshTime runs only when
		// a reply arrives.
		m_xListView.setRefreshTime(getRefreshTime());
	}

	@Override
	public void onLoadMore() {

		// With nothing loaded yet, a load-more becomes a full refresh.
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			if(request!=null)request.loadmorefeed();
		}
	}

	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String response) {
		if (m_xListView == null) {
			return;
		}
		// Both indicators are stopped, since refresh and load-more replies come through this one
		// callback.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if ((request != null) && !TextUtils.isEmpty(response)) {
			FollowResponse relist=RequestUtils.parseFollowFeedJson(response);
			// An empty page clears the footer and leaves the adapter and the paging ids as they
			// were.
			if (relist.feedlist.isEmpty()) {
				m_xListView.setFootViewNull();
				return;
			}else{
				if(relist.brefresh){
					rememberRefreshTime();
				
					// bover decides how refreshed items reach the top: InsertItemTop when set,
					// addItemTop otherwise.
					if(relist.bover){
						m_catAdapter.InsertItemTop(relist.feedlist);
					}else{
						m_catAdapter.addItemTop(relist.feedlist);
					}
					int size=relist.feedlist.size();
					if(size>0){
						// Begin becomes the first item's follow id; end moves to the last item
						// only when bover is false.
						request.setBegin(relist.feedlist.get(0).followid);
						if(!relist.bover){
						request.setEnd(relist.feedlist.get(size-1).followid);
						}
					}
				}else{
					// A load-more reply is appended, and end moves to its last follow id for the
					// next page.
					m_catAdapter.addItemLast(relist.feedlist);
					int size=relist.feedlist.size();
					if(relist.feedlist.size()>0)
						request.setEnd(relist.feedlist.get(size-1).followid);
				}
				m_catAdapter.notifyDataSetChanged();
				// Only load-more replies change paging; bover turns pulling for more off.
				if(!relist.brefresh){
					m_xListView.setPullLoadEnable(!relist.bover);
				}
			}

		}else{
			// An empty response or a missing request clears the footer and shows a failure toast.
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");

		}
	}

	private void rememberRefreshTime() {

		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			// A refresh at 14:07 on March 5 gives "03-05 14:07"; before any reply a fixed emoticon
			// string is shown.
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}

	@Override
	public void IUserMgrObserver_LoginSuccess() {
		// Hides the empty panel once a login succeeds.
		emptypanel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void IUserMgrObserver_LoginFailed() {
		
	}

	@Override
	public void IUserMgrObserver_LoginOut() {
		emptypanel.setVisibility(View.VISIBLE);
	}

	@Override
	public void IUserMgrObserver_RefreshInfo() {
		
	}

	@Override
	public void IUserMgrObserver_RemoveAd(boolean bmonthremovead) {
		
	}

	@Override
	public void IUserMgrObserver_AutoLoginSuccess() {
		
	}

	@Override
	public void IUserMgrObserver_OpenVip(int vipaction) {
		
	}

}
