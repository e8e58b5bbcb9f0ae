/*
 * Describes one tab: id, title, icon or key, and the Fragment class to show, and builds that
 * fragment lazily. createFragment creates the class through its public no-argument constructor. It
 * passes the key to the fragment types that accept one and flags BaseFragment pages that must load
 * data. Later calls return the cached instance. Only id, name, icon and notifyChange go through a
 * Parcel.
 */
package com.zenbedor.ui.music;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.zenbedor.ui.fragment.BaseFragment;
import com.zenbedor.ui.search.SearchResultFragment;
import com.zenbedor.ui.setting.MyMusicFragment;
import com.zenbedor.ui.user.CommentFragment;
import com.zenbedor.ui.user.UserMusicFragment;
import com.zenbedor.ui.video.AnimFragment;

public class TabInfo implements Parcelable {
	private int id;
	public String name = null;
	private int icon; // 图标
	public boolean hasTips = false;

	public Fragment fragment = null;
	public boolean notifyChange = false;
	public String key = null;

	public boolean bneedloaddata = false;
	public Class fragmentClass = null;

	public TabInfo(int id, String name, int icon, Class f) {
		this.name = name;
		this.id = id;
		this.icon = icon;
		this.fragmentClass= f;
	}

	public TabInfo(int id, String name, String key, Class f) {
		this.name = name;
		this.id = id;
		this.key = key;
		this.fragmentClass = f;
	}

	/**
	 * Fields are read in the same order writeToParcel writes them (id, name, icon, then
	 * notifyChange as 1 or 0); changing one side alone misreads the rest. fragmentClass and key
	 * stay null on an instance built here.
	 */
	public TabInfo(Parcel p) {
		id = p.readInt();
		name = p.readString();
		icon = p.readInt();
		notifyChange = p.readInt() == 1;
	}

	public TabInfo(int id, String name, Class f) {
		this(id, name, 0, f);
	}
	
	public TabInfo(int id, String name, boolean hastips, Class f) {
		this(id, name, 0, f);
		this.hasTips = hastips;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public int getIcon() {
		return icon;
	}

	public Fragment createFragment() {

		// Once a fragment exists it is returned as is, so changes to key or bneedloaddata after
		// the first call do not reach it.
		if (this.fragment == null) {
			try {
				// The class needs a public no-argument constructor and must be a Fragment.
				// Otherwise the exception is printed, fragment stays null, and null is returned.
				this.fragment = (Fragment)fragmentClass.getConstructor().newInstance();
				
				if(fragment instanceof SearchResultFragment)
					((SearchResultFragment)fragment).setKey(key);
				else if(fragment instanceof CommentFragment)
					((CommentFragment)fragment).setKey(key);
				else if(fragment instanceof AnimFragment)
					((AnimFragment)fragment).setKey(this.key);
				else if(fragment instanceof UserMusicFragment)
					((UserMusicFragment)fragment).setKey(this.key);
				else if(fragment instanceof MusicFragment)
				{
					((MusicFragment)fragment).setKey(this.key);
				}else if(fragment instanceof MusicLibFragment)
				{
				    ((MusicLibFragment)fragment).setKey(this.key);
				}else if(fragment instanceof MyMusicFragment)
				{
					((MyMusicFragment)fragment).setKey(this.key);
				}
				
				// The flag is set before the fragment is returned, so it is already in place when
				// the caller first uses the page.
				if (bneedloaddata && this.fragment instanceof BaseFragment) {
					((BaseFragment) (this.fragment)).bneedloaddata = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return this.fragment;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeInt(id);
		p.writeString(name);
		p.writeInt(icon);
		p.writeInt(notifyChange ? 1 : 0);
	}

	public static final Parcelable.Creator<TabInfo> CREATOR = new Parcelable.Creator<TabInfo>() {

		@Override
		public TabInfo createFromParcel(Parcel p) {
			return new TabInfo(p);
		}

		@Override
		public TabInfo[] newArray(int size) {
			return new TabInfo[size];
		}
	};

}
