/*
 * Supplies a two-page pager with a lyric page and an empty plain Fragment, plus a row of dot
 * images that marks the current page. The constructor builds the fragments first, then creates one
 * dot per fragment in the root view's dotpanel, then marks dot 0. Dots follow paging only when the
 * owner registers this adapter as the pager's page-change listener, since onPageSelected is where
 * they update. setMusic forwards the item to the lyric page.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class MusicPageAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	
	Context  mContent;
	ArrayList<ImageView> dos;
	
	public MusicPageAdapter(Context context ,FragmentManager fm, View rootview) {
		super(fm);
		mContent = context;
		
		// Fragments must be added before intDos, because the number of dots comes from
		// mFragments.size().
		lyricfragment = new LyricFragment();
		Fragment comfragment = new Fragment();
		
		mFragments.add(lyricfragment);
		mFragments.add(comfragment);
		
		intDos(rootview);
		selectDos(0);
	}
	
	private void intDos(View v){
		LinearLayout dotpanel = (LinearLayout) v.findViewById(R.id.dotpanel);
		
		dos = new ArrayList<>();
		for(int i=0;i<mFragments.size();i++){
			ImageView iv = new ImageView(mContent);
			if(i==0)
				iv.setImageResource(R.drawable.dot_checked);
			else 
				iv.setImageResource(R.drawable.dot_normal);
			
			// Each dot is 20 by 20 pixels with 10 pixels of margin on each side.
			LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(20,20);
			lpt.setMargins(10, 0,10, 0);
			
			dotpanel.addView(iv, lpt);
			
			dos.add(iv);
		}
		
	}
	
	private void selectDos(int position) {
		for (int i = 0; i < dos.size(); i++) {
			// The position wraps by the dot count: with two dots, position 3 selects dot 1.
			int selectId = position % dos.size();
			if (selectId == i) {
				dos.get(i).setImageResource(R.drawable.dot_checked);
			} else {
				dos.get(i).setImageResource(R.drawable.dot_normal);
			}
		}
	}
	
	
    LyricFragment  lyricfragment;
	 
	/**
	 * Passes the item straight to the lyric fragment, which exists from the constructor onward.
	 */
	public void   setMusic(MusicItem musicitem){
		lyricfragment.loaddata(musicitem);
		
	}
	
	
	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Titles are fragment class names, such as "LyricFragment" for page 0.
		return mFragments.get(position).getClass().getSimpleName();
	}

	@Override
	public void onPageScrollStateChanged(int position) {
		
	}

	@Override
	public void onPageScrolled(int position, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int position) {
		selectDos(position);
	}


}
