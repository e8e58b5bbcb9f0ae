/*
 * Hosts the "my comments" screen as a tabbed pager with picture comments and video comments, both
 * shown by CommentFragment. supplyTabs declares the tabs and picks the first, and onPageSelected
 * calls loadData on the tab's fragment so each tab loads lazily. A static field keeps the most
 * recently created instance so other code can switch pages through selectPage.
 */
package com.zenbedor.ui.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.yourking.R;

import java.util.List;

public class CommentIndicatorFragment extends IndicatorFragment {
	public static final String Tag = "CommentIndicatorFragment";
	/**
	 * Set in onCreateView and never cleared, so getInstance returns null until a view has been
	 * created and then the latest one.
	 */
	private static CommentIndicatorFragment instance = null;
	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = super.onCreateView(inflater, container, savedInstanceState);
		rootview = root;
		instance = this;
		((BaseImageView) root.findViewById(R.id.returnbtn))
				.setOnClickListener(onclick);
		((TextView) rootview.findViewById(R.id.headtitle)).setText("我的评论");
		return rootview;
	}

	public static CommentIndicatorFragment getInstance() {
		return instance;
	}

	@Override
	public void Resume() {
		super.Resume();
	}

	@Override
	public void Pause() {
	}

	/**
	 * Both tabs use CommentFragment and differ only in key, "pic" or "anim"; the returned 0
	 * selects the picture tab at start.
	 */
	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		tabs.add(new TabInfo(0, "腐图评论", "pic", CommentFragment.class));
		tabs.add(new TabInfo(1, "视频评论", "anim", CommentFragment.class));
		int selectedTab = 0;

		return selectedTab;
	}

	@Override
	public View creatview(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.topbar_indicator,container,false);
	}

	@Override
	public void onPageSelected(int position) {
		super.onPageSelected(position);
		// The tab's fragment may not exist yet, so null is skipped; loadData repeats safely
		// because CommentFragment guards with its own flag.
		BaseFragment incfrag = (BaseFragment) mTabs.get(position).fragment;
		if (incfrag != null)
			incfrag.loadData();
	}

	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.returnbtn) {
				close();
			}
		}
	};

	/**
	 * Switching page this way also reaches onPageSelected, which loads the tab.
	 */
	public void selectPage(int selpage) {
		mPager.setCurrentItem(selpage);
	}
}
