/*
 * Hosts a waterfall view for one key inside a fragment, building it lazily on the first loadData
 * call after each view is created. setKey must be called before loadData, since the key is read
 * only there. The waterfall is destroyed both when a new view replaces the old one and when the
 * fragment is destroyed, and Resume and Pause report page start and end to MobclickAgent under
 * Tag.
 */
package com.zenbedor.ui.taptap.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class TapLibFragment extends BaseFragment {
	View rootview;
	public static final String Tag = "TapLibFragment";
	private TapLibWaterfall mWaterfall;
	boolean bload = false;
	public TapLibFragment() {
		super();
	}

	private String strKey = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater.inflate(R.layout.userpic_fragment, container, false);
		// A new root view discards the waterfall bound to the old one, and clearing bload lets the
		// next loadData build a fresh one.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
		bload = false;
		return rootview;
	}

	public void setKey(String strKey) {
		this.strKey = strKey;
	}

	@Override
	public void loadData(){
		// Data loads once per fragment view; later calls are ignored even if the key has
		// changed.
		if(bload == false){
			bload = true;
			mWaterfall = new TapLibWaterfall(strKey);
			mWaterfall.createView(rootview,strKey, getActivity());
		}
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
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}

	public int curUploadPicNum = 0;
	/**
	 * Dialog button listener that starts the login flow from the host activity.
	 */
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(TapLibFragment.this.getActivity());
		}
	};
	
}
