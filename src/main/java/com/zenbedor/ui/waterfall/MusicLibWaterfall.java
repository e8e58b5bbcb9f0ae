/*
 * Binds a music waterfall list (an XListView backed by a StaggeredMusicAdapter) to a paged
 * MUSIC_LIB request for one key, and plays the tapped track. createView must run first, because it
 * builds the dispatcher, adapter and listeners that every other method uses. Pull-refresh and
 * load-more gestures reach onRefresh and onLoadMore, which ask the dispatcher for pages. Each
 * reply comes back through onGaoNetResponseComplete, which fills the adapter and decides whether
 * more pages can load. setKey swaps in a dispatcher for a new key, and destroy detaches it so
 * later replies are dropped.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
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

public class MusicLibWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	XListView m_xListView;
	StaggeredMusicAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	
	View mReturnTop ;
	boolean bshowreturntop = false;
	TextView tipview;
	
	String strkey ;
	
	public MusicLibWaterfall(String strkey){
		
		this.strkey = strkey;
	}

	
	public void createView(View v,String strsource,Activity activity) {

		mActivity = activity;
		strSource = strsource;
		m_dispatcher = RequestorFactory.createRequest(
				RequestorFactory.RequestType.MUSIC_LIB, strkey, this);
		m_xListView = (XListView) v.findViewById(R.id.waterfall_list);
		
		ViewTreeObserver vto = m_xListView.getViewTreeObserver();
		// The width is read on a later layout pass, once the list has been measured; by then
		// m_catAdapter has been assigned further down in createView. The listener removes itself,
		// so the width is set only once.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists only from Jelly Bean on; older releases need
				// the removeGlobalOnLayoutListener name.
				if (Utils.hasJellyBean()) {
					m_xListView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
				} else {
					m_xListView.getViewTreeObserver()
							.removeGlobalOnLayoutListener(this);
				}
				int list_width = m_xListView.getMeasuredWidth();
				m_catAdapter.setParentWidth(list_width);

			}
		});
		
		tipview = (TextView)v.findViewById(R.id.returntoptip);
		m_xListView.setPullLoadEnable(true);
		PLA_AdapterView.OnItemClickListener listener = new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				MusicItem rect = (MusicItem) m_xListView.getItemAtPosition(position);
				if (rect != null) {
					// An ad item that LocalADMgr handles consumes the click, so it neither starts
					// playback nor opens the player.
					if(LocalADMgr.getInstance().doADClick(rect,view)){
						return ;
					}
					ArrayList<MusicItem> arrMusic = m_catAdapter.getMusicArr();
					// The list position is mapped through getRealPos to an index in the adapter's
					// music array, so playback starts at the tapped track within the whole loaded
					// list.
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

		m_catAdapter = new StaggeredMusicAdapter(v.getContext());
		m_xListView.setAdapter(m_catAdapter);

			mReturnTop = v.findViewById(R.id.returntop);
			if(mReturnTop!=null){
				mReturnTop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Tapping the button stores -1 under "returntoptip" in the app config
						// before it scrolls back to the first row.
						ConfMgr.setIntValue("appconfig", "returntoptip", -1,false);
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
				
				// The button appears once the first visible row is past index 3: at 4 it shows,
				// and at 3 or less it hides.
				if (firstVisibleItem > 3) {
					showReturnTip(true);
				} else {
				
					showReturnTip(false);
				}
				
			}
		});
	}

	

	public void showReturnTip(boolean bshow) {
		if(mReturnTop==null){
			return ;
		}
		
		// Visibility changes only when the requested state differs from the cached flag, so
		// repeated scroll callbacks do no work.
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
		// Old rows are cleared before the new request, so items from the previous key never mix
		// with the new ones. The old dispatcher's delegate is unset so that its pending reply
		// cannot reach this object.
		m_catAdapter.clearAll();
		m_catAdapter.notifyDataSetChanged();
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher =  RequestorFactory.createRequest(
				RequestorFactory.RequestType.MUSIC_LIB, this.strkey, this);
		m_dispatcher.refresh(true);
		
	}

	public void destroy() {
		m_xListView = null;
		m_catAdapter = null;
		// Unsetting the delegate keeps a reply from a request that is still in flight from
		// arriving after the view fields are cleared.
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = null;
		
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
		// When AppInfo.isForbIP() is false, the first page comes from refreshRand; otherwise it
		// comes from refresh. Both calls pass false.
		if(!AppInfo.isForbIP())
			m_dispatcher.refreshRand(false);
		else
			m_dispatcher.refresh(false);

	}

	@Override
	public void onLoadMore() {
		// A load-more gesture is ignored while a request is in flight. With no rows loaded yet, it
		// starts a refresh instead of asking for the next page.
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
	
	public void executeScrollTop() {
		m_xListView.smoothScrollToPosition(0);
	}

	@Override
	public void onGaoNetResponseComplete(String result) {
		// Both the header and footer indicators stop first, so they stop spinning on every
		// outcome, including failure.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();
		// A null dispatcher or an empty body hides the footer and shows a failure toast; an empty
		// page of results only hides the footer.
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
		// The total page count is stored before curIsFirstPage and hasMorePage are called, so both
		// see this reply's paging.
		m_dispatcher.setTotalPage(res.iTotalPage);
		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			// A first page stamps the refresh time, moves the selection to row 1, prepends the
			// items and replaces totalresponse. Later pages are appended both to the adapter and
			// to totalresponse.videoList.
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(res.videoList);
			totalresponse = res;
		} else {
			m_catAdapter.addItemLast(res.videoList);
			totalresponse.videoList.addAll(res.videoList);
		}
		m_catAdapter.notifyDataSetChanged();

		// Load-more stays enabled only while pages remain; for example, after page 3 of 3 the
		// footer is turned off.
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
		// This placeholder is shown as the refresh time until a first page has loaded and set
		// m_refreshDate.
		return "╮(╯▽╰)╭";
	}
}
