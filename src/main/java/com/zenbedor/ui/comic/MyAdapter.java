/*
 * Pager adapter over the same TabInfo list that IndicatorFragment owns. getItem asks a tab to
 * build its fragment and lets the parent adjust it, and instantiateItem writes the live instance
 * back into the tab. Because getItemPosition always returns POSITION_NONE, every
 * notifyDataSetChanged rebuilds all pages.
 */
package com.zenbedor.ui.comic;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MyAdapter extends FragmentPagerAdapter {
	ArrayList<IndicatorFragment.TabInfo>tabs=null;
	Context context=null;
	IndicatorFragment parentFragment=null;
	public MyAdapter(Context context,FragmentManager fm,ArrayList<IndicatorFragment.TabInfo> tabs1,IndicatorFragment parent) {
		super(fm);
		tabs=tabs1;
		this.context=context;
		parentFragment=parent;
	}
	@Override
	public Fragment getItem(int position) {
		Fragment fragment=null;
		// Returns null for a position past the end of the list or for a null entry.
		if(tabs==null || position >= tabs.size()){
			return fragment ;
		}
		IndicatorFragment.TabInfo tabInfo=tabs.get(position);
		if(tabInfo==null) {
			return null;
		}
		fragment =tabInfo.createFragment();
		if(parentFragment!=null)
		{
			parentFragment.createSubFragment(fragment);
		}
		return fragment;
	}

	@Override
	public int getCount() {
		if(tabs!=null && tabs.size()>0){
			return  tabs.size();
		}

		return 0;
	}
	

	@Override
	  public Object instantiateItem(ViewGroup container, int position) {
	    // The superclass may return a fragment the FragmentManager already holds instead of
	    // calling getItem, so storing it here keeps tabInfo.fragment pointing at the instance
	    // actually shown.
	    Fragment fragment = (Fragment) super.instantiateItem(container, position);
	    IndicatorFragment.TabInfo tabInfo=tabs.get(position);
	    tabInfo.fragment=fragment;
	    return fragment;
	  }

	@Override
	public long getItemId(int position) {
		// FragmentPagerAdapter tags fragments by this id, so each index maps to the fragment
		// stored for that index.
		return position;
	}

	@Override
	public int getItemPosition(Object object) {
	    return POSITION_NONE;
	}


	
}
