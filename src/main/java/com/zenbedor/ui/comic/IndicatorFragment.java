/*
 * Hosts a set of tabbed child fragments in a pager, with a title indicator above it. A subclass
 * fills the tab list in supplyTabs and returns the starting index. initViews then builds the
 * adapter, pager and indicator over that same ArrayList, so all three share one list. Page
 * callbacks keep mCurrentTab and the indicator in step and log the name of each selected tab. Each
 * TabInfo builds its fragment lazily from a class, and MyAdapter writes the live instance back
 * into the tab so Pause, Resume, getTopFragment and navigate can reach it.
 */
package com.zenbedor.ui.comic;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.ui.cp.UserPicFragment;
import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.ILibRefresh;
import com.zenbedor.ui.music.MusicFragment;
import com.zenbedor.ui.search.SearchResultFragment;
import com.zenbedor.ui.user.CommentFragment;
import com.zenbedor.ui.user.UserMusicFragment;
import com.zenbedor.ui.video.AnimFragment;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.R;

import java.util.ArrayList;
import java.util.List;

//带指示器的Fragment的基类
public class IndicatorFragment extends BaseSwipeFragment implements ViewPager.OnPageChangeListener
{
	public static final String Tag = "IndicatorFragment";

	class PageInfo {
		String title;
		String key;
		int index;
	}

	protected ViewPagerCompat mPager;
	/**
	 * Index into mTabs of the selected page, updated in onPageSelected as soon as a page is
	 * chosen.
	 */
	protected int mCurrentTab = 0;
	/**
	 * Trails mCurrentTab and catches up only when scrolling goes idle, so the two differ while a
	 * swipe is still settling.
	 */
	protected int mLastTab = -1;
	protected ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();
	protected TitleIndicator mIndicator;
	public TitleIndicator getIndicator()
	{
		return mIndicator;
	}
	/**
	 * Describes one tab: its label, an optional icon, a key handed to the fragment, and the class
	 * used to build the fragment on demand. Only id, name, icon and notifyChange go through a
	 * Parcel; key, fragmentClass and the fragment itself are not written.
	 */
	public static class TabInfo implements Parcelable {
		private int id;
		private int icon;
		public String name = null;
		public boolean hasTips = false;
		public Fragment fragment = null;
		public boolean notifyChange = false;
		public String key = null;
		public boolean bneedloaddata=false;  //标记需要加载数据，如果fragment继承的是BaseFragment直接标记需要加载数据
		public Class fragmentClass = null;	//延迟创建fragment
		public Fragment createFragment()
		{
			// Builds the fragment once through the public no-arg constructor. Later calls return
			// the same instance, or the one MyAdapter stored from instantiateItem.
			if(fragment==null)
			{
				try {
					fragment=(Fragment)fragmentClass.getConstructor().newInstance();
					// Only the fragment types listed here receive the key; any other class is
					// built without one.
					if(fragment  instanceof ComicLibFragment)
					{
						((ComicLibFragment)fragment).setKey(key);
					}else if(fragment  instanceof UserPicFragment)
					{
						((UserPicFragment)fragment).setKey(key);
					}else if(fragment  instanceof SearchResultFragment)
					{
						((SearchResultFragment)fragment).setKey(key);
					}else if( fragment instanceof CommentFragment)
					{
						((CommentFragment)fragment).setKey(key);
					}else if( fragment instanceof AnimFragment)
					{
						((AnimFragment)fragment).setKey(key);
					}else if( fragment instanceof UserMusicFragment)
					{
						((UserMusicFragment)fragment).setKey(key);
					}
					else if( fragment instanceof MusicFragment)
					{
						((MusicFragment)fragment).setKey(key);
					}
					// The load flag is copied only when the fragment extends BaseFragment; other
					// fragments ignore it.
					if(bneedloaddata && fragment instanceof BaseFragment)
					{
						((BaseFragment)fragment).bneedloaddata=true;
					}
				} catch (Exception e) {
					// If construction throws, the error is only printed and fragment stays null,
					// so this method returns null.
					e.printStackTrace();
				}
			}
			return fragment;
		}

		public TabInfo(int id, String name, int icon, Class fragmentClass) {
			this.name = name;
			this.id = id;
			this.icon = icon;
			this.fragmentClass = fragmentClass;
		}
		/**
		 * Tabs built through this constructor have icon 0.
		 */
		public TabInfo(int id, String title, Class fragmentClass) {
			this(id, title, 0, fragmentClass);
		}
		public TabInfo(int id, String title, boolean hasTips, Class fragmentClass) {
			this(id, title, 0, fragmentClass);
			this.hasTips = hasTips;
		}
		/**
		 * Leaves icon at 0 and stores the key that createFragment later passes to the fragment.
		 */
		public TabInfo(int id, String name, String key, Class fragmentClass) {
			this.name = name;
			this.id = id;
			this.key = key;
			this.fragmentClass = fragmentClass;
		}
		/**
		 * Reads the fields in exactly the order writeToParcel writes them (id, name, icon, then
		 * notifyChange as 1 or 0), so the two methods must change together.
		 */
		public TabInfo(Parcel in) {
			id = in.readInt();
			name = in.readString();
			icon = in.readInt();
			notifyChange = in.readInt() == 1;
		}

		public int getId() {
			return id;
		}

		public void setId(int tid) {
			this.id = tid;
		}

		public String getName() {
			return name;
		}
		public void setName(String value) {
			this.name = value;
		}

		public void setIcon(int icon) {
			this.icon = icon;
		}

		public int getIcon() {
			return this.icon;
		}

		// Parcelable
		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(id);
			dest.writeString(name);
			dest.writeInt(icon);
			dest.writeInt(notifyChange ? 1 : 0);
		}

		/**
		 * Parcelable的必须存在的字段,使用CREATOR将对象和Parcel关联起来
		 */
		public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {
			public TabInfo createFromParcel(Parcel in) {
				return new TabInfo(in);
			}

			@Override
			public TabInfo[] newArray(int size) {
				return new TabInfo[size];
			}
		};

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// creatview is overridable so a subclass can use its own layout; initViews must run before
		// the margin calls because it is what assigns mPager.
		m_rootView = creatview(inflater, container);
		initViews();
		mPager.setPageMargin(getResources().getDimensionPixelSize(R.dimen.page_margin_width));
        mPager.setPageMarginDrawable(R.color.page_viewer_margin_color);
		return m_rootView;
	}

	public View creatview(LayoutInflater inflater, ViewGroup container)
	{
		// Any layout returned here must contain R.id.pager as a ViewPagerCompat and
		// R.id.pagerindicator as a TitleIndicator, since initViews looks both up.
		return inflater.inflate(R.layout.titled_fragment_tab, container, false);
	}

	//子类实现这个接口 ，提供所有需要显示的title。
	protected int supplyTabs(List<TabInfo> tabs)
	{
		// A subclass's return value must be a valid index into the list it filled, because
		// initViews reads that entry directly.
		return 0;
	}
	protected View m_rootView;


	@Override
	public void onDestroy() {
		super.onDestroy();
		// After this, mTabs is null; of the methods here, only getFragmentById checks for that.
		mTabs.clear();
		mTabs = null;
		myAdapter = null;
		mPager = null;
		mIndicator = null;
	}

	/**
	 * Steps run in a fixed order. Tabs are filled first, then the start tab is flagged to load
	 * data before the adapter builds its fragment. The offscreen limit is set to the tab count, so
	 * every page's fragment stays alive once created. The indicator is given the same list and
	 * pager before the pager jumps to the start tab.
	 */
	private final void initViews() {
		mCurrentTab = supplyTabs(mTabs);
		mTabs.get(mCurrentTab).bneedloaddata=true;
		myAdapter = new MyAdapter(getActivity(), getChildFragmentManager(), mTabs,this);
		mPager = (ViewPagerCompat) m_rootView.findViewById(R.id.pager);
		mPager.setAdapter(myAdapter);
		mPager.setOnPageChangeListener(this);
		mPager.setOffscreenPageLimit(mTabs.size());
		mIndicator = (TitleIndicator) m_rootView.findViewById(R.id.pagerindicator);
		mIndicator.init(mCurrentTab, mTabs, mPager);
		mPager.setCurrentItem(mCurrentTab);
		mLastTab = mCurrentTab;
	}

	//fragment 用来通知父类，对fragment进行一些额外的设置工作
	public void createSubFragment(Fragment parent)
	{

	}
	protected MyAdapter myAdapter=null;

	@Override
	public void Pause()
	{
		// Only the current tab's fragment is paused; the bounds check keeps a stale index from
		// reading past the end of the list.
		if (mCurrentTab < mTabs.size()) {
			TabInfo ti = mTabs.get(mCurrentTab);
			if (ti.fragment!=null )
			{
				ti.fragment.onPause();
			}
		}
	}

	@Override
	public void Resume()
	{
		if (mCurrentTab <  mTabs.size()) {
			TabInfo info = mTabs.get(mCurrentTab);
			if (info.fragment!=null )
			{
				info.fragment.onResume();
			}
		}
	}

	/**
	 * Returns null when the index is out of range or when the current page's fragment has not been
	 * instantiated yet.
	 */
	public Fragment getTopFragment() {
		if (mCurrentTab <  mTabs.size()) {
			TabInfo info = mTabs.get(mCurrentTab);
			return info.fragment;
		}
		return null;
	}

	public void addTabInfo(TabInfo tab) {
		mTabs.add(tab);
		// The adapter recounts the shared list, and because its getItemPosition returns
		// POSITION_NONE, existing pages are rebuilt; the indicator is not told about the new tab
		// here.
		myAdapter.notifyDataSetChanged();
	}
	public void addTabInfos(ArrayList<TabInfo> info ) {
		mTabs.addAll(info);
		myAdapter.notifyDataSetChanged();
	}



	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Converts to a pixel offset across the whole strip, where each page spans the pager width
		// plus its margin. For example, width 1080, margin 20, position 2 and offset 300 give
		// 1100*2+300 = 2500.
		mIndicator.onScrolled((mPager.getWidth() + mPager.getPageMargin()) * position + positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		// The indicator is switched before mCurrentTab changes, and the range check guards the
		// list read used for the tracking event.
		mIndicator.onSwitched(position);
		mCurrentTab=position;
		if(position>=0 && position<mTabs.size())
		{
			TabInfo ti = mTabs.get(position);
			UmengEventTracker.trackIndicatorClick(ti.name);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			mLastTab = mCurrentTab;
		}
	}


	/**
	 * Linear search that returns the first tab with a matching id, or null when none matches or
	 * after onDestroy.
	 */
	public TabInfo getFragmentById(int id ) {
		if (mTabs == null) {
			return null;
		}
		int size = mTabs.size();

		for (int i=0;i<size;++i ) {
			TabInfo t = mTabs.get(i);
			if (t.getId() == id) {
				return t;
			}
		}
		return null;
	}
	//跳到某个标签，还可以指定是否刷新
	public void navigate(int tabId, boolean bref) {
		// If no tab has this id, nothing happens.
		int size = mTabs.size();

		for (int i=0;i<size;++i ) {
			TabInfo t = mTabs.get(i);
			if (t.getId() == tabId) {
				// The page is selected even when its fragment does not exist yet. A refresh runs
				// only if the fragment already exists and implements ILibRefresh.
				mPager.setCurrentItem(i);
				if(bref && t.fragment instanceof ILibRefresh )
				{
					((ILibRefresh)t.fragment).doLibRefresh();
				}
				break;
			}
		}
	}
}
