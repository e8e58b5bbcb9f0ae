package com.zenbedor.ui.cp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.ILibRefresh;
import com.zenbedor.ui.waterfall.UserPicWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

/*
 * 采集图片项
 */
public class UserPicFragment extends BaseFragment
		implements ILibRefresh {
	public static final String Tag = "UserPicFragment";
	View rootview;
	private String strKey = "";
	boolean bload = false;
	
	private UserPicWaterfall mWaterfall;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
		bload = false;
		return rootview;
	}

	@Override
	public void loadData() {
		// The waterfall is built at most once per view, and only after onCreateView has set
		// rootview. Calls made earlier do nothing and leave bload false, so a later call can still
		// build it.
		if (!bload && rootview != null) {
			bload = true;		
			if (mWaterfall != null)
				mWaterfall.destroy();
			mWaterfall = new UserPicWaterfall(strKey);
			mWaterfall.createView(rootview, strKey, getActivity());
		}
	}

	/**
	 * The key has to be set before loadData runs, because it is passed to the waterfall only when
	 * the waterfall is created.
	 */
	public void setKey(String key) {
		this.strKey = key;
	}

	// 统计
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag);
	}

	public void Pause() {
		super.Pause();

		MobclickAgent.onPageEnd(Tag);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mWaterfall != null)
			mWaterfall.destroy();
		mWaterfall = null;
	}

	@Override
	public void doLibRefresh() {
		// This throws if it is called before loadData has created the waterfall or after onDestroy
		// has cleared it.
		mWaterfall.refreshList();
	}

}
