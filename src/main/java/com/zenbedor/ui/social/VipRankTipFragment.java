package com.zenbedor.ui.social;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.waterfall.VipUserWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class VipRankTipFragment extends BaseSwipeFragment
{
	/**
	 * Kept so loadData can build the waterfall into the inflated layout.
	 */
	View rootview;
	boolean bload = false;
	private VipUserWaterfall mWaterfall;
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.vipranktip_fragment, container, false);
		rootview = view;
		if(mWaterfall!=null)
		{
			mWaterfall.destroy();
			mWaterfall = null;
		}
		bload = false;
		// Must run after rootview is assigned, because the waterfall is created inside it.
		loadData();
		view.findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener(){
			 @Override
			 public void onClick(View v) {
				 close();
			 }
		});
		
		view.findViewById(R.id.vipshow).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(!ModMgr.getUserMgr().isLogin())
				{
					ModMgr.getUserMgr().Login(getActivity());
				}
				else
				{
					FragmentControl.getInstance().showMainFrag(new VipInfoFragment(), "VipInfoFragment");
				}
				
			}
			
		});
		return view;
	}

	@Override
	public void loadData()
	{
		// The flag makes the waterfall get created only once per created view; any later call
		// for the same view reuses that instance.
		if(!bload)
		{
			bload= true;
			mWaterfall = new VipUserWaterfall(getActivity());
			mWaterfall.createView(rootview);
		}
	}

	public static final String Tag = "VipRankTipFragment";
	private String key;

	public void setKey(String key)
	{
		this.key = key;
	}
	/**
	 * Page start and page end analytics must stay paired under the same Tag.
	 */
	public void Resume() {
		super.Resume();
		MobclickAgent.onPageStart(Tag); //统计页面
	}
	public void Pause() {
		super.Pause();
		MobclickAgent.onPageEnd(Tag);
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Releases the waterfall and clears the field, but bload stays true, so only a newly
		// created view rebuilds the waterfall on this instance.
		if(mWaterfall!=null)
		{
			mWaterfall.destroy();
			mWaterfall = null;
		}
	}


}
