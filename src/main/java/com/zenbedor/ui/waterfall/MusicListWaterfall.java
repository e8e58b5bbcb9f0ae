/*
 * Shows a paged music waterfall backed by a StaggeredMusicListAdapter, with a MUSIC_LIB request
 * for one key, and starts playback of the tapped track. createView registers this object with
 * MessageManager for OBSERVER_MUSIC messages, and destroy detaches it, so the two calls must be
 * paired. Playback start, pause and track-change callbacks notify the adapter so its rows redraw.
 * When bzone is set, scroll gestures record their direction in status. Paging works as in the
 * library list: gestures reach onRefresh and onLoadMore, and replies arrive at
 * onGaoNetResponseComplete, which fills the adapter.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.IMusicObserver;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.MusicResponse;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MusicListWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate,IMusicObserver {
	XListView m_xListView;
	StaggeredMusicListAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	
	View mReturnTop ;
	boolean bshowreturntop = false;
	TextView tipview;
	
	String strkey ;
	
	public MusicListWaterfall(String strkey){
		
		this.strkey = strkey;
	}

	
	public void createView(View v,String strsource,Activity activity) {

		mActivity = activity;
		strSource = strsource;
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.MUSIC_LIB, strkey, this);
		m_xListView = (XListView) v.findViewById(R.id.waterfall_list);
		
		// This registration is undone only in destroy; if destroy is skipped, this object stays
		// attached to music messages.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC,
				this);
		tipview = (TextView)v.findViewById(R.id.returntoptip);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				MusicItem rect = (MusicItem) m_xListView.getItemAtPosition(position);
				if (rect != null) {
					if(LocalADMgr.getInstance().doADClick(rect,view)){
						return ;
					}
					ArrayList<MusicItem> arrMusic = m_catAdapter.getMusicArr();
					int noff = m_catAdapter.getRealPos(position);
					MusicControl.getInstance().playList(arrMusic, noff,strkey);
					Intent intent = new Intent(view.getContext(),
							MusicPlayActivity.class);
					mActivity.startActivity(intent);
				}

			}
		};
		m_xListView.setOnItemClickListener(listener);
		m_xListView.setXListViewListener(this);

		// The adapter receives bzone when it is created, so a setzone call made before createView
		// still reaches it.
		m_catAdapter = new StaggeredMusicListAdapter(mActivity);
		m_catAdapter.setzone(bzone);
		m_xListView.setAdapter(m_catAdapter);

			mReturnTop = v.findViewById(R.id.returntop);
			if(mReturnTop!=null){
				mReturnTop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ConfMgr.setIntValue("appconfig", "returntoptip", -1,false);
						m_xListView.smoothScrollToPosition(0);
							
						
					}
				});
			}
			
		
	
			
		

		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(PLA_AbsListView view,
					int scrollState) {

				// This runs only when bzone is set. The last visible position is captured when a
				// touch scroll begins and compared with the new one when scrolling settles.
				if(bzone) {
					switch (scrollState) {
					case SCROLL_STATE_TOUCH_SCROLL:
						lvIndext = view.getLastVisiblePosition();
						break;
					case SCROLL_STATE_IDLE:
						// For example, if a touch starts with row 10 last visible and the list
						// idles with row 14 last visible, 14 > 10 sets status to 1. Idling at 10
						// or 8 sets status to 0.
						if (view.getLastVisiblePosition() > lvIndext) {
							//上滑
							status = 1;
							
						}
						else {
							//下滑
							status = 0;
						}

						break;

					default:
						break;
					}
				}

			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
				// The return-to-top button shows once the first visible row is past index 3 and
				// hides at index 3 or less.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else {
				
					showReturnTip(false);
				}
				
			}
		});
	}

	public void setVisible(boolean b){
		bvisible = b;
	}
	boolean bvisible = false;
	public void showReturnTip(boolean bshow) {
		if(mReturnTop==null){
			return ;
		}
		
		// Visibility changes only when the requested state differs from the cached flag, which
		// avoids redundant setVisibility calls while scrolling.
		if(bshowreturntop == bshow){
			return ;
		}
		if (bshow) {
			mReturnTop.setVisibility(View.VISIBLE);
			
		} else {
			mReturnTop.setVisibility(View.INVISIBLE);
		}
		bshowreturntop = bshow;
	}

	public void setKey(String strkey) {
		
		if(strkey == this.strkey){
			return ;
		}
		this.strkey = strkey;
		// Rows from the old key are cleared before the new request. The old dispatcher loses its
		// delegate, so its pending reply is dropped.
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		// After a key change, requests use MUSIC_LIB, the same type createView used.
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher =  RequestorFactory.createRequest(
				RequestorFactory.RequestType.MUSIC_LIB, this.strkey, this);
		m_dispatcher.refresh(true);
		
	}

	public void destroy() {
		// Both the request delegate and the music observer are detached, so neither network
		// replies nor playback messages reach the cleared fields.
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC,
				this);
	}

	private KwDate m_refreshDate;
	Activity mActivity;
	String strSource;
	public void onHeaderViewGlobalLayout() {
		m_xListView.startRefresh(true);

	}
	
	@Override
	public void onRefresh(boolean bedit) {
		if (m_dispatcher == null) {
			return;
		}
		m_xListView.setRefreshTime(this.getRefreshTime());
		// Unlike the library list, refresh here always uses refresh(false), with no AppInfo check.
		m_dispatcher.refresh(false);

	}

	@Override
	public void onLoadMore() {
		// Load-more is ignored while a request is in flight. On an empty list it starts a refresh
		// instead of requesting the next page.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		if (m_catAdapter.getCount() == 0) {
			m_xListView.startRefresh(false);
		} else {
			m_dispatcher.requestNextPage();
		}

	}
	protected int status = 0;

	protected int lvIndext;
	protected boolean bzone = false;
	/**
	 * The flag is stored for a later createView and forwarded to the adapter right away if the
	 * adapter already exists.
	 */
	public void setzone(boolean bzone){
		this.bzone = bzone;
		if(m_catAdapter!=null){
			m_catAdapter.setzone(bzone);
		}
	}
	
	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String result) {
		// Both indicators stop before the result is checked, so neither stays spinning after a
		// failure.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		if (m_dispatcher == null || TextUtils.isEmpty(result)) {
			m_xListView.setFootViewNull();
			 String strerr = "搜索失败，请稍后再试";
			 BaseToast.show(strerr);
			
			return;
		}
		final MusicResponse res = RequestUtils
				.parseMusicJson(result);
		if (res.videoList.isEmpty()) {
			m_xListView.setFootViewNull();
			
			return;
		}
		// The total page count must be stored before curIsFirstPage and hasMorePage are called,
		// because both rely on it.
		m_dispatcher.setTotalPage(res.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			// A first page stamps the refresh time, selects row 1, prepends the items and replaces
			// totalresponse. Later pages append to the adapter and to totalresponse.videoList.
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(res.videoList);
			totalresponse = res;
		} else {
			m_catAdapter.addItemLast(res.videoList);
			totalresponse.videoList.addAll(res.videoList);
		}
		m_catAdapter.notifyDataSetChanged();

		// Load-more turns off once the dispatcher reports no further pages, for example after page
		// 2 of 2.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
		
	}
	
	MusicResponse totalresponse = new MusicResponse() ;

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		// This placeholder is returned until a first page has loaded and set m_refreshDate.
		return "╮(╯▽╰)╭";
	}


	@Override
	public void IMusicObserver_PlayRealStart() {

	}

	@Override
	public void IMusicObserver_PlayStart() {
		// Observer callbacks can arrive after destroy has cleared the adapter; this null check
		// skips them in that case.
		if(m_catAdapter != null) {
			m_catAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void IMusicObserver_SeekComplete() {

	}

	@Override
	public void IMusicObserver_PlayPause(boolean ispause) {

		m_catAdapter.notifyDataSetChanged();
	}

	@Override
	public void IMusicObserver_ChangeMusic() {

		if(m_catAdapter != null) {
			m_catAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void IMusicObserver_PlayComplete() {

	}

	@Override
	public void IMusicObserver_PlayProgress(int progress) {

	}
}
