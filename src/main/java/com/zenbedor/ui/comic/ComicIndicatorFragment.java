package com.zenbedor.ui.comic;

import com.zenbedor.ui.fragment.BaseFragment;

import java.util.List;

/**
 * The comic tabs: the home page and the hot list. A section title on the home page turns to the
 * hot list through selectPage(1).
 */
public class ComicIndicatorFragment extends IndicatorFragment {
	public static final String Tag = "ComicIndicatorFragment";
	/** The fragment built last (the main screen builds one). */
	private static ComicIndicatorFragment instance = null;

	public ComicIndicatorFragment() {
		instance = this;
	}

	public static ComicIndicatorFragment getInstance() {
		return instance;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "首页", HomePageFragment.class));
		tabs.add(new TabInfo(1, "热门", RecommendComicFragment.class));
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
		if (frag != null)
			frag.loadData();
	}
}
