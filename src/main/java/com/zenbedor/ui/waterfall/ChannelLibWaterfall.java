/*
 * Shows a paged waterfall of picture channels next to a panel of hot search keywords, and hands a
 * chosen channel name or keyword to a SearchDelegate. createView sets up the list with
 * pull-to-refresh off, creates the dispatcher and sends the first request at once. Pages come back
 * through onGaoNetResponseComplete and are put on top of the adapter or appended. Hot searches
 * arrive through onHotSearchResult, which copies them into arrhotsearch and builds the panel; the
 * panel's click handler maps view ids back to indices in that list. setDelegate may be called at
 * any time, and without a delegate a click starts no search.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.ChannelLibResponse;
import com.zenbedor.ui.search.SearchDelegate;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class ChannelLibWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	View rootview;
	XListView m_xListView;
	StaggeredChannelLibAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;

	String strkey;
    SearchDelegate delegate;

	ArrayList<String> arrhotsearch;
	
	public void setDelegate(SearchDelegate d){
		delegate = d;
	}
	
	public void createView(View rootview) {
		this.rootview = rootview;
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.PIC_CHANNEL_LIB,
				null, this);
		m_xListView = (XListView) rootview.findViewById(R.id.waterfall_list);
		
		// Only load-more is used; onRefresh and onHeaderViewGlobalLayout have empty bodies, and
		// the first page is requested directly below.
		m_xListView.setPullRefreshEnable(false);

		m_xListView.setPullLoadEnable(true);
		 
		PLA_AdapterView.OnItemClickListener itemClick = new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped position is read through the parent view; a non-ad tap is tracked and
				// the channel name becomes the search query.
				PicChannelItem orig = (PicChannelItem) parent.getItemAtPosition(position);
				if(orig!=null)
				{
					if(!LocalADMgr.getInstance().doADClick(orig, view))
					{
						UmengEventTracker.trackChannelClick(orig);
						if(delegate!=null){
							delegate.search(orig.name);
						}
					}
				}
			}
		};
		
		m_xListView.setOnItemClickListener(itemClick);
		m_xListView.setXListViewListener(this);
		
		m_catAdapter = new StaggeredChannelLibAdapter(rootview.getContext());

		m_xListView.setAdapter(m_catAdapter);

		// refresh(true) is sent right after the adapter is attached, so the response has an
		// adapter to fill.
		m_dispatcher.refresh(true);
		
		// Hot searches are requested only when isForbIP is false; without that request
		// arrhotsearch stays null and no panel is built.
		if(!AppInfo.isForbIP()) {
			SearchHistory.getInstance().requesthotsearch(onHotSearchResult);
		} else {
			rootview.findViewById(R.id.searchtip1).setVisibility(View.GONE);
		}
		
		rootview.findViewById(R.id.searchtip1).setVisibility(View.GONE); 
	}
    
	/**
	 * A copy is made of the source list, and it keeps at most the first 10 entries. With 10 or
	 * fewer, all of them are copied.
	 */
	ResultDelegate onHotSearchResult=new ResultDelegate(){
    	// withSuccess is not read. A null list leaves the panel untouched, while an empty one
    	// still reaches initHotSearchPanel and builds zero rows.
    	public void onResult(boolean withSuccess){
    		ArrayList<String> arr = SearchHistory.getInstance().getHotSearchArr();
    		if(arr!=null){
    			arrhotsearch = new ArrayList<String>();
    			
    			if(arr.size()>0){
	    			for(int i=0;i<10;i++){
	    				if(i<arr.size()){
	    					arrhotsearch.add(arr.get(i));
	    				}
	    			}
    			}
    			initHotSearchPanel();
    		}
    	}
	};
    
	void initHotSearchPanel(){
		// Each row holds two keywords, so count is half the list rounded down: 10 entries give 5
		// rows, and 7 give 3 rows, leaving the seventh out.
		int count = arrhotsearch.size()/2;
		LinearLayout panel = (LinearLayout) rootview.findViewById(R.id.hotsearch);
		for(int i=0;i<count;i++){
			View inflator = LayoutInflater.from(rootview.getContext()).inflate(R.layout.hotsearchitem,null);
			panel.addView(inflator);
			
			View left = inflator.findViewById(R.id.leftpanel);
			left.setOnClickListener(onclick);
			// Each id is 1000 plus the entry index (0x3E8 is 1000); for example, row 2 gets ids
			// 1004 and 1005 for entries 4 and 5, and the onclick handler reverses this.
			left.setId(0x3E8+i*2);
			TextView tv_left_tip = (TextView) inflator.findViewById(R.id.lefttip);
			// Labels are 1-based ranks, so row 2 shows 5 and 6.
			tv_left_tip.setText(""+(i*2+1));
			TextView tv_left_keyword = (TextView) inflator.findViewById(R.id.lefttv);
			tv_left_keyword.setText(arrhotsearch.get(i*2));
			
			
			View right = inflator.findViewById(R.id.rightpanel);
			right.setOnClickListener(onclick);
			right.setId(0x3E9+i*2);
	
			TextView tv_right_tip = (TextView) inflator.findViewById(R.id.righttip);
			tv_right_tip.setText(""+(i*2+2));
			TextView tv_right_keyword = (TextView) inflator.findViewById(R.id.righttv);
			tv_right_keyword.setText(arrhotsearch.get(i*2+1));
		}
	}
	View.OnClickListener onclick = new View.OnClickListener(){
		public void onClick(View v) {
			// view ids are the hot search index offset by 1000
			int id = v.getId();
			// For id 1005 the index is 5; any id whose index falls outside the list is ignored.
			int index = id-1000;
			if(index>=0&&index<arrhotsearch.size()){
				String key = arrhotsearch.get(index);
				if(delegate!=null){
					delegate.search(key);
				}
			}
		}
	};

	/**
	 * After this the dispatcher is null, which onLoadMore and onGaoNetResponseComplete check
	 * first.
	 */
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
	}

	@Override
	public void onRefresh(boolean isFromHeader) {
		
	}

	@Override
	public void onLoadMore() {
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		// An empty adapter triggers startRefresh rather than a next page, as no first page has
		// been loaded.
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

		// A null dispatcher (after destroy) or an empty response ends with a failure toast; an
		// empty channel list ends silently and leaves the page count and load-more state as they
		// were.
		if (m_dispatcher == null || TextUtils.isEmpty(content)) {
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		ChannelLibResponse response = RequestUtils.parseChannelJson(content);
		if (response.funnyPicList.isEmpty()) {
			return;
		}

		// The page total must be set before curIsFirstPage and hasMorePage are read below.
		m_dispatcher.setTotalPage(response.iTotalPage);

		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			m_catAdapter.addItemTop(response.funnyPicList);
		} else {
			m_catAdapter.addItemLast(response.funnyPicList);
		}
		m_catAdapter.notifyDataSetChanged();
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}
	
	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	/**
	 * Returns month-day hour:minute of the last first page, or the emoticon placeholder before
	 * there is one.
	 */
	private String getRefreshTime() {
		if (m_refreshDate != null) {
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}
}
