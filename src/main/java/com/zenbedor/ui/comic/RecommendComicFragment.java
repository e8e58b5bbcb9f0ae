/*
 * Fragment that builds a ComicLibWaterfall for the "comichot" feed inside its inflated layout,
 * tears it down on destroy, and reports page start and end to analytics on Resume and Pause.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.waterfall.ComicLibWaterfall;
import com.zenbedor.yourking.R;
import com.umeng.analytics.MobclickAgent;

public class RecommendComicFragment extends BaseFragment
{
	public static final String Tag = "RecommendComicFragment";
	private ComicLibWaterfall mWaterfall;
	View rootview;
	boolean bload = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View rootView = rootview = inflater.inflate(R.layout.comiclib_fragment,
				container, false);
		// A re-created view first destroys the waterfall bound to the old root; clearing bload
		// lets loadData build a new one for this root.
		if (mWaterfall != null)
			mWaterfall.destroy();
		bload = false;
		loadData();
		return rootView;
	}

	@Override
	public void loadData()
	{
		if (bload)
			return;
		bload = true;
		mWaterfall = new ComicLibWaterfall("comichot");
		mWaterfall.createView(rootview);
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
		mWaterfall.destroy();
		mWaterfall = null;
	}
}
