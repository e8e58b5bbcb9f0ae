/*
 * Hosts a waterfall feed in a fragment: onCreateView inflates the layout, and loadData builds a
 * fresh ContentFollowWaterfall into that layout. bload resets with each new view, so the next
 * loadData after a view is recreated destroys the previous waterfall and builds a new one. Resume
 * and Pause report page start and end to Umeng analytics, and onDestroy destroys the waterfall.
 */
package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.ILibRefresh;
import com.zenbedor.ui.waterfall.ContentFollowWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class FollowFragment extends BaseFragment implements ILibRefresh {
	/**
	 * Used as the page name in the analytics calls.
	 */
	public static final String Tag = "FollowFragment";
	View rootview;
	/**
	 * True once a waterfall has been built into the current rootview.
	 */
	boolean bload = false;
	private ContentFollowWaterfall mWaterfall;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.feedlib_fragment, container, false);
		bload = false;
		return rootview;
	}

	@Override
	public void loadData() {
		// Runs once per view, and only after onCreateView has made the root view.
		if (!bload && null != rootview) {
			bload = true;
			// A waterfall left over from an earlier view is destroyed before it is replaced.
			if (null != mWaterfall)
				mWaterfall.destroy();
			mWaterfall = new ContentFollowWaterfall();
			mWaterfall.createView(rootview);
		}
	}

	@Override
	public void doLibRefresh() {

	}

	@Override
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mWaterfall) {
			mWaterfall.destroy();
		}
		// Nulled so a later loadData does not call destroy on it a second time.
		mWaterfall = null;
	}
}
