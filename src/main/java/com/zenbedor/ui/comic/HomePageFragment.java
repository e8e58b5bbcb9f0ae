/*
 * Fragment that shows the home page waterfall, built from the "comichotv" source, inside the
 * layout it inflates. loadData builds the waterfall once for each created view. Resume and Pause
 * report page start and end to analytics. onDestroy releases the waterfall.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.HomePageWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class HomePageFragment extends BaseFragment {

	public static final String Tag = "HomePageFragment";

	public HomePageFragment() {

	}

	boolean bload = false;
	View rootview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootview = inflater.inflate(R.layout.homepage_fragment, container,
				false);
		// A new view needs a new waterfall, so the flag is reset here.
		bload = false;
		return rootview;
	}

	private HomePageWaterfall mWaterfall;
	private String strKey;

	/**
	 * Builds the waterfall once per view and only after onCreateView has set rootview; earlier
	 * calls do nothing and can be retried.
	 */
	public void loadData() {
		if (bload)
			return;

		if (rootview == null)
			return;

		bload = true;
		// Releases the waterfall tied to an earlier view before it is replaced.
		if (mWaterfall != null)
			mWaterfall.destroy();
		mWaterfall = new HomePageWaterfall("comichotv");
		mWaterfall.createView(rootview);
	}
	
	public void setKey(String strKey){
		this.strKey=strKey;
	}

	public void Resume() {
		super.Resume();
		// Uses Tag as the page name for both start and end events.
		MobclickAgent.onPageStart(Tag);
	}

	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}

	public void onDestroy() {
		super.onDestroy();
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}

	}

}
