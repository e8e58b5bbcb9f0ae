/*
 * Fragment that hosts a TVLibWaterfall in the tvlib_fragment layout, plus a floating button that
 * opens MyTvFragment for a logged-in user. The key set through setKey becomes both the waterfall's
 * request key and its source. loadData creates one waterfall per view, and onDestroyView or
 * onDestroy destroys it.
 */
package com.zenbedor.ui.tv;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.tv.up.MyTvFragment;
import com.zenbedor.yourking.R;

public class TVlibFragment extends BaseFragment {
	public final static String Tag = "TVlibFragment";
	boolean bload = false;
	/**
	 * Read only when loadData runs; a later setKey call does not reach an existing waterfall.
	 */
	private String strKey = "";
	private TVLibWaterfall mWaterfall;
	View rootview;

	public TVlibFragment() {
	}

	public int curUploadPicNum = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootview = inflater
				.inflate(R.layout.tvlib_fragment, container, false);
		rootview.findViewById(R.id.floatbtn).setOnClickListener(onclick);

		loadData();

		return rootview;
	}

	public void setKey(String key) {
		strKey = key;
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.floatbtn) {
				// Checks storage permission before login. Each failed check starts its request and
				// returns, so the user has to tap again afterwards to open MyTvFragment.
				if (!AppInfo.hasStoragePermissions(getActivity())) {
					AppInfo.requestStoragePermissions(getActivity());
					return;
				}
				if (!ModMgr.getUserMgr().isLogin()) {
					ModMgr.getUserMgr().Login(getActivity());
				} else {
					FragmentControl.getInstance().showMainFrag(
							new MyTvFragment(), "MyTvFragment");
				}
			}
		}
	};
	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			ModMgr.getUserMgr().Login(getActivity());
		}
	};

	@Override
	public void loadData() {
		// The guard makes sure a view never gets a second waterfall; onDestroyView releases it
		// so that the next view gets its own.
		if (bload) {
			return;
		}
		bload = true;
		mWaterfall = new TVLibWaterfall(strKey);
		// strKey is passed as the source too, so TVLibWaterfall's "mine" check compares against
		// the key.
		mWaterfall.createView(rootview, strKey, getActivity());
	}

	@Override
	public void Resume() {
		super.Resume();
	}

	@Override
	public void Pause() {
		super.Pause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
		bload = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Covers the case where onDestroyView never ran; after it has run, mWaterfall is already
		// null.
		if (mWaterfall != null) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}

}
