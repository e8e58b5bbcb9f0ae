/*
 * Backs a list of comic search results held in m_listInfo, binding each row's name, type, artist,
 * latest part, cover and finished badge. Data arrives through addItemLast, addItemTop or
 * setComicList, none of which notifies the list, so callers must call notifyDataSetChanged
 * themselves. While the list scrolls, onScroll tracks the last visible position and
 * onScrollStateChanged asks the RequestDispatcher set by setComicRequest for the next page once
 * scrolling stops at the end. Tapping a row opens a ComicInfoFragment and records the open with
 * UmengEventTracker.
 */
package com.zenbedor.ui.search;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.ImageWorker;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.LinkedList;
import java.util.List;

public class SearchListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
	public static String Tag = "SearchListAdapter";
	RequestDispatcher m_dispatcher;
	/**
	 * Cover width as a fraction of its height, applied in getView.
	 */
	final static double COMIC_WH_RADIO = 0.75;
	final static int COMIC_INTER = 10;
	/**
	 * Index of the last visible row, updated by onScroll and read by onScrollStateChanged.
	 */
	private int lastItem = 0;
	private LinkedList<ComicInfoBase> m_listInfo;
	ImageWorker m_imgWorker;
	public void setComicRequest(RequestDispatcher dp){
		m_dispatcher = dp;
		notifyDataSetChanged();
	}

	public SearchListAdapter(Context context) {
		m_listInfo = new LinkedList<ComicInfoBase>();
		// One image loader is shared by all rows, with R.drawable.imageloading set as its loading
		// image.
		m_imgWorker = new ImageWorker(context, 200, 200);
		m_imgWorker.setLoadingImage(R.drawable.imageloading);
	}

	@Override
	public int getCount() {
		return m_listInfo.size();
	}

	@Override
	public Object getItem(int position) {
		return m_listInfo.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(parent.getContext(),
					R.layout.search_list_item, null);
		}
		// A position past the stored data returns the row without binding it.
		if(m_listInfo.size() <= position){
			return convertView;
		}
		ComicInfoBase item = m_listInfo.get(position);
		TextView tv_text = (TextView) convertView.findViewById(R.id.comic_name);
		tv_text.setText(item.name);

		tv_text = (TextView) convertView.findViewById(R.id.comic_type);
		if(item.type != null)
		    tv_text.setText(item.type.getTypeName());
		tv_text = (TextView) convertView.findViewById(R.id.comic_artist);
		tv_text.setText(item.cartoonist);
		tv_text = (TextView) convertView.findViewById(R.id.comic_recent);
		tv_text.setText(item.recentPart);

		ImageView iv_image = (ImageView) convertView
				.findViewById(R.id.comic_pic);
		
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv_image.getLayoutParams();
		params.height = ScreenUtility.dip2px(90.0F);
		// The cover height is fixed at 90 dp and the width follows COMIC_WH_RADIO: if dip2px
		// yields 180 px, the width is (int) (180 * 0.75) = 135 px.
		params.width = (int) (params.height * COMIC_WH_RADIO);
		iv_image.setLayoutParams(params);
		
		View lib_comic_finish = convertView.findViewById(R.id.lib_comic_finish);
		// Both branches set visibility because rows are recycled and would otherwise keep the
		// badge of an earlier comic.
		if (item.bEnd) {
			lib_comic_finish.setVisibility(View.VISIBLE);
		}
		else {
			lib_comic_finish.setVisibility(View.INVISIBLE);
		}
		m_imgWorker.loadImage(item.thumbImagePath, item.thumbnailImg, iv_image);
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ComicInfoBase comic = (ComicInfoBase) getItem(position);
		if (comic == null) {
			return;
		}
		ComicInfoFragment chapterF = ComicInfoFragment.newInstance(comic, "searchlist");
		FragmentControl.getInstance().showMainFrag(chapterF, "ComicInfoFragment");
		
		// The same "searchlist" source label is passed to the fragment and to the tracker.
		UmengEventTracker.trackComicOpen(comic, "searchlist");
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A page is requested only when scrolling has come to rest, the list is not empty and
		// lastItem equals getCount; without a dispatcher no paging happens.
		if (lastItem == getCount() && getCount() != 0
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if(m_dispatcher != null)
				m_dispatcher.requestNextPage();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// With rows 10 to 14 visible, lastItem becomes 10 + 5 - 1 = 14.
		lastItem = firstVisibleItem + visibleItemCount - 1;
	}
	

	// ///////////////////
	/**
	 * 首次加载，追加到末尾
	 * 
	 * @param list
	 */
	public void addItemLast(List<ComicInfoBase> list) {
		m_listInfo.addAll(list);
	}

	/**
	 * 刷新加载，替换全部数据
	 * 
	 * @param list
	 */
	public void addItemTop(List<ComicInfoBase> list) {
		m_listInfo.clear();
		m_listInfo.addAll(list);
	}

	/**
	 * 清空全部数据
	 */
	public void clearAll() {
		m_listInfo.clear();
	}

	public void setComicList(ComicList list) {
		m_listInfo.clear();
		for (ComicInfoBase item : list) {
			// Each item is inserted at the front, so the list ends up in reverse ComicList order:
			// a ComicList of A, B, C shows C, B, A.
			m_listInfo.add(0, item);
		}
	}
}
