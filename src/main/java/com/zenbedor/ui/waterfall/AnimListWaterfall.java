/*
 * Drives a pull-to-refresh, load-more waterfall of animation lists. createView wires the
 * XListView, its click, scroll and return-to-top handlers, and a RequestDispatcher that reports
 * pages back to onGaoNetResponseComplete. There each page is parsed and put on top of the adapter
 * when it is the first page, or appended otherwise. Tapping an entry fetches its detail with a
 * separate GaoINet request and opens the player. createView must run before any other method,
 * since the list, adapter and dispatcher are all set there; setKey swaps the dispatcher, and
 * destroy drops all three after detaching the dispatcher.
 */
package com.zenbedor.ui.waterfall;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.image.Utils;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.emojinet.RequestUtils;
import com.zenbedor.ui.emojinet.RequestorFactory;
import com.zenbedor.ui.emojinet.base.AnimlistResponse;
import com.zenbedor.ui.emojinet.base.VideoResponse;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.ui.video.list.UpAnimListActivity;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AbsListView;
import com.huewu.pla.lib.internal.PLA_AdapterView;

import me.maxwin.view.XListView;

public class AnimListWaterfall implements XListView.IXListViewListener,
		GaoINet.Delegate {
	protected int lvIndext;
	Activity mActivity;

	XListView m_xListView;
	StaggeredAnimListAdapter m_catAdapter;
	RequestDispatcher m_dispatcher;
	KwDate m_refreshDate;
	boolean bshowreturntop = false;
	View mReturnTop;

	String strkey;
	protected int status = 0;


	public AnimListWaterfall(String key) {
		strkey = key;
	}

	VideoResponse totalresponse =new VideoResponse();

	String strSource;
	TextView tipview;

	/**
	 * source is kept in strSource and is also captured by the return-to-top handler, where "mine"
	 * chooses scrolling over reloading; act is the activity that the detail and upload screens are
	 * started from.
	 */
	public void createView(View parent,String source,Activity act) {
		mActivity = act;
		strSource = source;
		// The dispatcher starts with an empty key, and setKey later replaces it with one built for
		// a real key; no request is sent here.
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_LIST,"",
				this);

		m_xListView = (XListView) parent.findViewById(R.id.waterfall_list);

		// The adapter needs the list's measured width, which is only known after layout; the
		// callback fires on a later layout pass, by which time m_catAdapter below has been
		// assigned.
		m_xListView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						// The listener removes itself so the width is set only once; hasJellyBean
						// picks the newer removal method and falls back to the older name on
						// earlier platforms.
						if (Utils.hasJellyBean()) {
							m_xListView.getViewTreeObserver()
									.removeOnGlobalLayoutListener(this);
						} else {
							m_xListView.getViewTreeObserver()
									.removeGlobalOnLayoutListener(this);
						}
						int width = m_xListView.getMeasuredWidth();
						m_catAdapter.setParentWidth(width);
					}
				});		
		
		tipview = (TextView) parent.findViewById(R.id.returntoptip);
		
		m_xListView.setPullLoadEnable(true);
		 
		PLA_AdapterView.OnItemClickListener itemClick = new PLA_AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// position 1 opens the upload screen
				if(position==1)
				{
	            	// Storage permission and login are both checked first; when either is missing
	            	// it is requested and the tap ends, so the user must tap again after granting
	            	// or logging in.
	            	if(!AppInfo.hasStoragePermissions(mActivity))
	           	 	{
	            		AppInfo.requestStoragePermissions(mActivity);
	            		return;
	            	}
					if (!ModMgr.getUserMgr().isLogin()) {
						ModMgr.getUserMgr().Login(mActivity);
						return;
					}

					Intent intent = new Intent(mActivity, UpAnimListActivity.class);
					mActivity.startActivity(intent);
					return ;
				}
				// Other positions are read one slot lower than the tapped one, so a tap at
				// position 2 reads getItemAtPosition(1); the detail is fetched only when doADClick
				// returns false.
				AnimListItem item = (AnimListItem) m_xListView.getItemAtPosition(position-1);
				
				if(item!=null)
				{	
					if(!LocalADMgr.getInstance().doADClick(item, view))
					{
						requestlistpart(item);
					}					
				}
			}
		};
		
		m_xListView.setOnItemClickListener(itemClick);
		m_xListView.setXListViewListener(this);

		m_catAdapter = new StaggeredAnimListAdapter(mActivity);

		m_xListView.setAdapter(m_catAdapter);

		mReturnTop = parent.findViewById(R.id.returntop);
		if (mReturnTop != null) {
			mReturnTop.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The -1 under returntoptip is stored on every tap, before either branch runs.
					ConfMgr.setIntValue("appconfig","returntoptip", -1, false);
					// For the "mine" source, or when isForbIP holds, the list only scrolls up;
					// otherwise the shown items are cleared and refreshRand(true) is asked of the
					// dispatcher.
					if ("mine".equals(source) || AppInfo.isForbIP()) {
						m_xListView.smoothScrollToPosition(0);
					}else {
						m_catAdapter.clearAll();
			        	m_catAdapter.notifyDataSetChanged();
						m_dispatcher.refreshRand(true);	
					}
				}
			});
		}
		
		m_xListView.setCustomOnScrollListener(new PLA_AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Once firstVisibleItem is 4 or more the tip is asked for, and at 0 to 3 it is
                // asked to hide; showReturnTip has an empty body in this class.
                if(firstVisibleItem>3)
            	{
                    showReturnTip(true);
            	}
            	else
            	{
            		showReturnTip(false);
            	}
               
            }
        });
	}
	
	/**
	 * Loads the detail for one list entry and opens PlayAnimActivity with it. The response is
	 * parsed into the same item object, which then goes into the bundle; an empty response ends
	 * silently, and a parse failure only shows a toast.
	 */
	void requestlistpart(final AnimListItem item) {
		GaoINet net = new GaoINet();
		net.setCacheReadAllowed(true);
		net.setCacheWriteAllowed(true);
		String strUrl = "http://api.example/php/getlist.php?act=getanimarrdetail&listid=" + item.id  + "&" + UrlManagerUtils.getUrlSuffix();
		net.requestAsync(strUrl,
				new GaoINet.Delegate() {
					public void onGaoNetResponseComplete(String content) {
						if (TextUtils.isEmpty(content)) {
							return;
						}
						if (!RequestUtils.parseAnimlistDetailJson(content, item)) {
							BaseToast.show("数据解析错误，稍后再试");
							return;
						}
						
						
						// The item travels as the Serializable "animlist" inside a bundle stored
						// under the extra "anim", with "animlist" as its source tag.
						Intent intent = new Intent(mActivity, PlayAnimActivity.class);
						Bundle bundle  = new Bundle();
						bundle.putSerializable("animlist", item);
						bundle.putSerializable("source", "animlist");
						intent.putExtra("anim", bundle);
						mActivity.startActivity(intent);	
					}
				});
	}
	
	public void setKey(String  key)
	{
		// Only the same String instance returns early; an equal but distinct string passes on and
		// reloads.
		if(key==strkey)
		{
			return ;
		}
		strkey = key;
    	// Old items are cleared before the new dispatcher's refresh(true), so results for the new
    	// key are not mixed with the old ones.
    	m_catAdapter.clearAll();
    	m_catAdapter.notifyDataSetChanged();
		// Switching keys replaces the dispatcher with an ANIM_LIST requester for the new key,
		// matching the type that createView starts with; the old one no longer reports here.
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}
		m_dispatcher = RequestorFactory.createRequest(RequestorFactory.RequestType.ANIM_LIST,strkey,
				this);
		m_dispatcher.refresh(true);
	}

	public void destroy() {
		// After this m_dispatcher is null, which onRefresh, onLoadMore and
		// onGaoNetResponseComplete test before using it.
		m_xListView = null;
		m_catAdapter = null;
		if (m_dispatcher != null) {
			m_dispatcher.setDelegate(null);
		}

		m_dispatcher = null;
	}

	@Override
	public void onHeaderViewGlobalLayout() {
		// createView sends no request itself; once the header is laid out, the list is told to
		// start a refresh here.
		m_xListView.startRefresh(true);
	}

	@Override
	public void onRefresh(boolean isFromHeader) {
		if (m_dispatcher == null) {
			return;
		}
		// The header shows the time of the last loaded first page, or a placeholder before there
		// is one; the dispatcher is always refreshed with false, whatever isFromHeader says.
		m_xListView.setRefreshTime(getRefreshTime());
		m_dispatcher.refresh(false);
	}

	@Override
	public void onLoadMore() {
		// Skips while a request is still running, so repeated scroll-to-end events do not queue
		// extra pages.
		if (m_dispatcher == null || m_dispatcher.isRequesting()) {
			return;
		}
		// With nothing shown there is no page to continue from, so a refresh is started instead of
		// requestNextPage.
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
	public void onGaoNetResponseComplete(String content) {
		// Both indicators are stopped first, so neither keeps spinning on the failure and
		// empty-page returns below.
		m_xListView.stopRefresh();
		m_xListView.stopLoadMore();

		// A null dispatcher means destroy has run; that case and an empty response both hide the
		// footer and show a failure toast.
		if (m_dispatcher == null || TextUtils.isEmpty(content)) {
			m_xListView.setFootViewNull();
			BaseToast.show("搜索失败，请稍后再试");
			return;
		}

		AnimlistResponse response = RequestUtils.parseAnimListJson(content);
		if (response.videoList.isEmpty()) {
			m_xListView.setFootViewNull();
			return;
		}

		// The total is stored before curIsFirstPage and hasMorePage are read below.
		m_dispatcher.setTotalPage(response.iTotalPage);

		if (m_dispatcher.curIsFirstPage()) {
			rememberRefreshTime();
			// A first page goes on top of the adapter and the selection moves to position 1; later
			// pages are appended.
			m_xListView.setSelection(1);
			m_catAdapter.addItemTop(response.videoList);
		} else {
			m_catAdapter.addItemLast(response.videoList);
		}
		m_catAdapter.notifyDataSetChanged();
		// Load-more stays on only while the dispatcher reports pages left.
		m_xListView.setPullLoadEnable(m_dispatcher.hasMorePage());
	}

	private void rememberRefreshTime() {
		m_refreshDate = new KwDate();
	}

	private String getRefreshTime() {
		if (m_refreshDate != null) {
			// The pattern gives month-day hour:minute; the fixed emoticon string is returned
			// before any first page has arrived.
			return m_refreshDate.toFormatString("MM-dd HH:mm");
		}
		return "╮(╯▽╰)╭";
	}
	
	public void showReturnTip(boolean bshowreturntop)
	{

	}

}
