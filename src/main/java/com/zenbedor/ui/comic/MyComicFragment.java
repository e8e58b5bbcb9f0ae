/*
 * Lists the user's saved comics from LIST_RESTORE in a staggered grid, showing 45 at a time.
 * resetComic puts updated comics first in list order, then the rest in reverse order, and loads
 * the first page. onLoadMore appends the next slice of that ordered list. A list observer,
 * attached in onCreateView and detached in onDestroy, rebuilds the view when lists finish loading
 * or the saved list changes. Tapping an item opens its detail page.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.ListObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.waterfall.StaggeredComicLibAdapter;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;
import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import me.maxwin.view.XListView;

public class MyComicFragment extends BaseSwipeFragment implements XListView.IXListViewListener {
	public static final String Tag="MyComicFragment";
	TextView titleview;
	StaggeredComicLibAdapter m_catAdapter;
	XListView m_xListView;
	ArrayList<ComicInfoBase> allcomic;
	final int NUM_IN_ONEPAGE=45;
	/**
	 * Number of pages already handed to the adapter; resetComic sets it back to 1.
	 */
	int curpage;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.mycomic_fragment, container, false);

		m_xListView = (XListView) rootView.findViewById(R.id.waterfall_list);
		titleview=(TextView) rootView.findViewById(R.id.headtitle);
		// Pull-to-refresh is off, which matches the empty onRefresh.
		m_xListView.setPullRefreshEnable(false);
		PLA_AdapterView.OnItemClickListener itemClickListener = new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, final View view, int position, long id)
			{
				final ComicInfoBase comic = (ComicInfoBase)m_xListView.getItemAtPosition(position);
				KwDebug.classicAssert(comic != null);
				if (comic != null) {
					FragmentControl.getInstance().showMainFrag(ComicInfoFragment.newInstance(comic,"mycomic"),"ComicInfoFragment");
					UmengEventTracker.trackComicOpen(comic, "mycomic");
				}
			}
		};
		((BaseImageView)rootView.findViewById(R.id.returnbtn)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				close();
			}
		});

		m_xListView.setOnItemClickListener(itemClickListener);
		m_xListView.setXListViewListener(this);
		m_catAdapter = new StaggeredComicLibAdapter(rootView.getContext());
		m_xListView.setAdapter(m_catAdapter);
		resetComic();

		// Attached after the first resetComic; onDestroy detaches the same listener.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_LIST, listob);
		return rootView;
	}
	// 有更新的漫画排在前面，其余按倒序排在后面
	void resetComic()
	{
		ComicList list= ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
		allcomic=new ArrayList<ComicInfoBase>();
		curpage=1;
		ArrayList<ComicInfoBase> nopublist=new ArrayList<ComicInfoBase>();
		// Inserting at index 0 reverses the comics that have no update. For example, A(updated),
		// B, C(updated), D becomes A, C, D, B.
		for (ComicInfoBase comic : list) {
			if(comic.bUpdate){
				allcomic.add(comic);
			}else{
				nopublist.add(0, comic);
			}
		}
		allcomic.addAll(nopublist);
		// Load-more is enabled only when there is more than one page; for example, with 100 comics
		// only the first 45 are added here.
		if (allcomic.size()>NUM_IN_ONEPAGE) {
			m_xListView.setPullLoadEnable(true);
			m_catAdapter.addItemTop(allcomic.subList(0, NUM_IN_ONEPAGE));
		} else{
			m_xListView.setPullLoadEnable(false);
			m_catAdapter.addItemTop(allcomic);
		}
		m_catAdapter.notifyDataSetChanged();
		// The count comes from the saved list's size, not from how many comics are shown.
		titleview.setText("我的漫画收藏("+list.size()+"部)");

	}
	@Override
	public void Resume()
	{
		super.Resume();
		m_catAdapter.notifyDataSetChanged();
		// Page timing starts here and ends in Pause under the same name.
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause()
	{
		super.Pause();
		MobclickAgent.onPageEnd("MyComicFragment");
	}

	ListObserver listob = new ListObserver() {
		@Override
		public void IListObserver_loadComplete() {
			resetComic();
		}
		public void IListObserver_updateComic(ComicList list) {
			// Only changes to the saved-comics list trigger a rebuild.
			if (list.getType() == ListType.LIST_RESTORE) {
				resetComic();
			}
		};

	};



	@Override
	public void onDestroy() {
		MessageManager.getInstance().detachMessage(MessageID.OBSERVER_LIST, listob);

		super.onDestroy();
	}

	@Override
	public void onRefresh(boolean reset) {


	}

	@Override
	public void onLoadMore() {

		// Adds the slice from curpage*45 up to the end of the next page or the end of the list.
		// With 100 comics, the first call adds items 45 to 89 and leaves load-more on. The second
		// call adds items 90 to 99, making curpage 3, and 100 > 135 turns load-more off.
		m_catAdapter.addItemLast( allcomic.subList(curpage*NUM_IN_ONEPAGE, Math.min((curpage+1)*NUM_IN_ONEPAGE, allcomic.size())));
		curpage++;
		if(allcomic.size()>curpage*NUM_IN_ONEPAGE)
			m_xListView.setPullLoadEnable(true);
		else
			m_xListView.setPullLoadEnable(false);
	}

	@Override
	public void onHeaderViewGlobalLayout() {

	}
}
