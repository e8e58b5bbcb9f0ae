/*
 * Pager adapter that turns a list of TabInfo entries into fragment pages, building each page
 * through TabInfo.createFragment.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

public class TabAdapter extends FragmentPagerAdapter {

	ArrayList<TabInfo> tabs = null;
	Context context = null;
	
   Fragment parentFragment;
	public TabAdapter(Context ctx, FragmentManager fm, ArrayList<TabInfo> tabs, Fragment parentfg) {
		super(fm);
		this.tabs = tabs;
		this.context = ctx;
		parentFragment = parentfg;
	}
	
	@Override
	public Fragment getItem(int index) {
		
		Fragment fr = null;
		if(tabs == null || index >= tabs.size())
			return fr;
		
		TabInfo info = tabs.get(index);
		if(info == null) return null;
		
		return info.createFragment();
		
	}

	@Override
	public int getCount() {
		if(tabs == null || tabs.size() <= 0) 
			return 0;
		return tabs.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		TabInfo info = tabs.get(position);
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		// super can return a fragment the FragmentManager already holds without calling getItem,
		// so this keeps TabInfo.fragment pointing at the instance actually attached.
		info.fragment = fragment;
		return info.fragment;
	}

	@Override
    public long getItemId(int position) {
        return position;
    }
	
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes every page count as changed on notifyDataSetChanged, so the pager
		// rebuilds all of them.
		return POSITION_NONE;
	}

}
