/*
 * Hosts the three comic tabs in IndicatorFragment's pager and title row, and loads each tab's data
 * only when its page is selected. Creating the view first starts the favourites and VIP chapter
 * updates, then lets the base class build the tabs from supplyTabs. The static instance lets other
 * screens reach the last-built fragment and call selectPage to switch tabs.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.yourking.R;

import java.util.List;

/**
 * The comic tabs: the home page, the hot list and the library's newest comics. A section title on the home page turns to the
 * hot list through selectPage(1).
 */
public class ComicIndicatorFragment extends IndicatorFragment {
	public static final String Tag = "ComicIndicatorFragment";
	/** The fragment built last. */
	private static ComicIndicatorFragment instance = null;

	public ComicIndicatorFragment() {
		// Each construction overwrites the shared instance, so getInstance returns the newest
		// fragment, which may not be the one still shown.
		instance = this;
	}

	public static ComicIndicatorFragment getInstance() {
		return instance;
	}

	/** The comic tab starts the check of the favourites for new chapters and the VIP chapter list. */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ComicUpdateMgr.getInst().updateRecentPart();
		FavoriteMgr.getInstance().updateVipSection();
		View view = super.onCreateView(inflater, container, savedInstanceState);
		view.findViewById(R.id.floatbtn).setVisibility(View.GONE);
		return view;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "首页", HomePageFragment.class));
		tabs.add(new TabInfo(1, "热门", RecommendComicFragment.class));
		tabs.add(new TabInfo(2, "最新", "recent", ComicLibFragment.class));
		return 0;
	}

	public void selectPage(int position) {
		mPager.setCurrentItem(position);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// IndicatorFragment does not load a tab when it is selected; only the first tab loads at
		// once.
		BaseFragment frag = (BaseFragment) mTabs.get(position).fragment;
		// A tab's fragment can still be null when its page has not been built yet; in that case
		// nothing is loaded.
		if (frag != null)
			frag.loadData();
	}
}
