/*
 * Hosts a tab strip of music category pages. onCreateView fills mTabs through supplyTabs, flags
 * the starting tab for loading, and attaches a TabAdapter built on the child fragment manager. A
 * MagicIndicator shows clickable clip titles and follows the pager through a page-change listener.
 * Each page selection also asks that page's fragment to load its data. The tab set depends on
 * AppInfo.isForbIP, with nine or ten fixed tabs, plus one per entry in arrTabItem.
 */
package com.zenbedor.ui.music;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.yourking.R;

import java.util.ArrayList;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ClipPagerTitleView;

public class MusicTabFragment extends Fragment {
	ViewPager mPager;
	/**
	 * Describes an extra tab; supplyTabs prefixes its key with "tag_".
	 */
	public static class TabItem{
		public String title;
		public String key;
		public TabItem(){
			
		}
		public TabItem(String ti , String keyy){
			title = ti;
			key = keyy;
		}
	}
	  /**
	   * Read only inside supplyTabs, so entries must be added before onCreateView runs for their
	   * tabs to appear.
	   */
	  ArrayList<TabItem> arrTabItem = new ArrayList<TabItem>();
		
	public final static String 	Tag = "MusicTabFragment";
	 protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	 int   mCurrentTab;
	 TabAdapter    myAdapter;
	 
	 View  rootview;
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
								 Bundle savedInstanceState) {

			rootview = inflater.inflate(R.layout.musictab_fragment, container,
					false);

			// Clearing first keeps a recreated view from doubling the tab list.
			mTabs.clear();
			mCurrentTab = supplyTabs(mTabs);
			// supplyTabs returns 0, so the first tab is the one flagged for loading.
			mTabs.get(mCurrentTab).bneedloaddata = true;


			myAdapter = new TabAdapter(getActivity(),
					getChildFragmentManager(), mTabs,this);
			mPager = (ViewPager) rootview.findViewById(R.id.view_pager);
			mPager.setAdapter(myAdapter);
			// The limit equals the tab count, so every page stays alive once created. With ten
			// tabs, all ten are kept.
			mPager.setOffscreenPageLimit(mTabs.size());

			MagicIndicator magicIndicator = (MagicIndicator) rootview.findViewById(R.id.magic_indicator);
			CommonNavigator commonNavigator = new CommonNavigator(getContext());
			commonNavigator.setAdapter(new CommonNavigatorAdapter() {
				@Override
				public int getCount() {
					// The strip's title count follows mTabs, with a null list giving zero titles.
					return mTabs == null ? 0 : mTabs.size();
				}

				@Override
				public IPagerTitleView getTitleView(Context context, final int index) {
					ClipPagerTitleView clipPagerTitleView = new ClipPagerTitleView(context);
					clipPagerTitleView.setText(mTabs.get(index).name);
					clipPagerTitleView.setTextColor( getContext().getResources().getColor(R.color.tab_indicator_text_unselected));
					clipPagerTitleView.setClipColor( getContext().getResources().getColor(R.color.tab_indicator_text_selected));
					clipPagerTitleView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// Tapping a title moves the pager, which in turn fires the listener
							// below.
							mPager.setCurrentItem(index);
						}
					});
					return clipPagerTitleView;
				}

				@Override
				public IPagerIndicator getIndicator(Context context) {
					LinePagerIndicator indicator = new LinePagerIndicator(context);
					indicator.setColors( getContext().getResources().getColor(R.color.mainheadbk));
					return indicator;
				}
			});
			magicIndicator.setNavigator(commonNavigator);

			// 监听 viewpager 的滚动
			mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrolled(int i, float v, int i1) {
					magicIndicator.onPageScrolled(i, v, i1);
				}

				@Override
				public void onPageSelected(int index) {
					magicIndicator.onPageSelected(index);

					// loadData runs on every selection change. A page whose fragment field is
					// still null is skipped.
					BaseFragment bf = ((BaseFragment) mTabs.get(index).fragment);
					if (bf != null) {
						bf.loadData();
					}



				}

				@Override
				public void onPageScrollStateChanged(int i) {
					magicIndicator.onPageScrollStateChanged(i);
				}
			});
			// The pager is already on page 0 after setAdapter, so this does not count as a change.
			// The first tab's load therefore depends on the bneedloaddata flag set above.
			mPager.setCurrentItem(0);
			return rootview;
		}

	
	
		protected int supplyTabs(ArrayList<TabInfo> tabs) {
			
			// j numbers the tabs from 1. The nine-tab branch uses ids 1 to 9, so extra tabs start
			// at 10; the ten-tab branch ends at 10, so extras start at 11.
			int j = 1;
			// This branch leaves out the "tag_guangbo" tab and orders "recent" and "tag_pianduan"
			// differently.
			if(AppInfo.isForbIP()){
				tabs.add(new TabInfo(j++, "推荐", "hot" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "流行", "tag_liuxing" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "英文", "tag_yingwen" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "纯音", "tag_chunyinyue" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "古风", "tag_gufeng" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "日系", "tag_rixi" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "最新", "recent" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "片段", "tag_pianduan" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "电音", "tag_dianzi" , MusicFragment.class ));
			}else{
				tabs.add(new TabInfo(j++, "推荐", "hot" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "流行", "tag_liuxing" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "英文", "tag_yingwen" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "广播剧", "tag_guangbo" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "纯音", "tag_chunyinyue" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "古风", "tag_gufeng" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "片段", "tag_pianduan" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "最新", "recent" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "日系", "tag_rixi" , MusicFragment.class ));
				tabs.add(new TabInfo(j++, "电音", "tag_dianzi" , MusicFragment.class ));
			}
			
			
			for(TabItem ti:arrTabItem){
				// A key of "abc" becomes "tag_abc".
				String k = "tag_" + ti.key;
				tabs.add(new TabInfo(j++, ti.title, k , MusicFragment.class ));
			}
			
			
			
			

			// The returned index is always 0, so the first tab is the current one.
			return 0;
		}

}
