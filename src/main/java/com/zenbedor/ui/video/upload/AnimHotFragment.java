/*
 * Shows the "hot" animation list by building an AnimLibWaterfall into the inflated layout.
 * onCreateView discards any earlier waterfall, clears bload and calls loadData, which creates the
 * waterfall only once per view. onDestroy destroys the waterfall. Resume and Pause report the page
 * start and end to MobclickAgent under Tag.
 */
package com.zenbedor.ui.video.upload;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.AnimLibWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class AnimHotFragment extends BaseFragment {
	public static final String Tag = "AnimFragment";
	View rootview;
	private AnimLibWaterfall mWaterfall;
	/**
	 * Set once loadData has built the waterfall, so further loadData calls for the same view do
	 * nothing. onCreateView resets it for each new view.
	 */
	boolean bload = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
		bload = false;
		loadData();
		return rootview;
	}

	@Override
	public void loadData() {
		if (bload == false) {

			bload = true;
			mWaterfall = new AnimLibWaterfall("hot");
			mWaterfall.createView(rootview, "hot", getActivity());
		}
	}

	/**
	 * Dialog button handler that starts the user manager's login flow with the hosting activity.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(AnimHotFragment.this.getActivity());
		}
	};

	public int curUploadPicNum = 0;

	public void Resume() {
		super.Resume();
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
