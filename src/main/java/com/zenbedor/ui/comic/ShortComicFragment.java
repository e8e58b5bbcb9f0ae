/*
 * Fragment that only inflates its layout on creation and builds a ShortComicWaterfall for the
 * "shortcomic" feed later, when loadData is called, once per created view.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.ShortComicWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class ShortComicFragment extends BaseFragment
{
	public static final String Tag="ShortComicFragment";
	private ShortComicWaterfall mWaterfall;
	View rootview;
    boolean bload=false;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = rootview = inflater.inflate(R.layout.comiclib_fragment,
				container, false);
		// Each new view clears bload so the next loadData builds a waterfall for this root.
		bload = false;
		return rootView;
	}
	@Override
	public void loadData()
	{
		if(bload)
			return;
		// Before onCreateView this does nothing and leaves bload false, so a later call can still
		// load.
		if(rootview!=null)
		{
			bload=true;
			if(mWaterfall!=null)
				mWaterfall.destroy();
			mWaterfall = new ShortComicWaterfall("shortcomic");
			mWaterfall.createView(rootview);
		}
	}
	private String strKey;
	public void setKey(String key)
	{
		strKey = key;
	}
	@Override
	public void Resume()
	{
		super.Resume();
		MobclickAgent.onPageStart(Tag); 
	}
	@Override
	public void Pause()
	{
		super.Pause();
		MobclickAgent.onPageEnd(Tag); 
	}
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The check is needed because loadData may never have built a waterfall.
		if(mWaterfall!=null)
		{
			mWaterfall.destroy();
			mWaterfall = null;
		}
		
	}
}
