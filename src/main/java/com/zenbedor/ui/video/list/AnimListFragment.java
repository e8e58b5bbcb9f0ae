/*
 * A fragment inflates an anim-list layout and, the first time loadData runs, builds an
 * AnimListWaterfall bound to that view and to the key from setKey. setKey must run before
 * loadData, because the key is read only once. Resume and Pause report page start and end to the
 * analytics agent under Tag. onDestroy tears the waterfall down.
 */
package com.zenbedor.ui.video.list;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.AnimListWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class AnimListFragment extends BaseFragment {
	public static final String Tag = "AnimFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,  
	    Bundle savedInstanceState) {
		 rootview = inflater.inflate(R.layout.animlist_fragment, container, false);
		return rootview;
	}
	 public void setKey(String strKey){
		 this.strKey = strKey;
	 }
	 /**
	  * Set on the first loadData and never cleared, so later calls, including any after onDestroy,
	  * create no new waterfall.
	  */
	 boolean  bload = false;
	 View rootview;
	 private AnimListWaterfall   mWaterfall;
	 private String strKey="";
	 @Override
	 public void loadData() {
		 if(!bload){
			 bload = true;
			 mWaterfall = new AnimListWaterfall(strKey);
		     // Depends on onCreateView having run first, since rootview is the container the
		     // waterfall draws into.
		     mWaterfall.createView(rootview, strKey,getActivity()); 
		    
		 }		  
	 }
	 @Override
	 public void Resume() {
		 super.Resume();
		 MobclickAgent.onPageStart(Tag); // 统计页面
		
	}

	@Override
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
	public int curUploadPicNum = 0;
	 

	DialogInterface.OnClickListener mLsn2 = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			ModMgr.getUserMgr().Login(getActivity());
		}
	};
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( mWaterfall != null ) {
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}
}
