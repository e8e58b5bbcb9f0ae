/*
 * Supplies the picture home's tabs to the MusicIndicatorFragment it extends; each tab names a
 * fragment class and a list key. The comic tab embeds the whole ComicIndicatorFragment. The two
 * review tabs are added only for users whose admin type is 1 or 2. The static instance gives other
 * code the last-built fragment.
 */
package com.zenbedor.ui.cp;

import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.comic.ComicIndicatorFragment;
import com.zenbedor.ui.comic.ShortComicFragment;
import com.zenbedor.ui.music.MusicIndicatorFragment;

import java.util.List;

/**
 * The picture home tab. It is MusicIndicatorFragment (floating upload button and upload menu,
 * reward panel, the limit on curUploadAnimNum, which UploadAnimFragment counts up) with the picture
 * lists as its tabs.
 */
public class CPIndicatorFragment extends MusicIndicatorFragment {
	public static final String Tag = "CPIndicatorFragment";
	/** The fragment built last (the main screen builds one). */
	private static CPIndicatorFragment instance = null;

	public CPIndicatorFragment() {
		instance = this;
	}

	public static CPIndicatorFragment getInstance() {
		return instance;
	}

	@Override
	protected int supplyTabs(List<TabInfo> tabs) {
		// The keys are those of UserPicRequest; the review lists are only for admins, as in
		// UserPicWaterfall.
		tabs.add(new TabInfo(0, "热门", "hot", UserPicFragment.class));
		tabs.add(new TabInfo(1, "最新", "", UserPicFragment.class));
		tabs.add(new TabInfo(2, "短漫", "shortcomic", ShortComicFragment.class));
		tabs.add(new TabInfo(3, "关注", "follow", FollowFragment.class));
		// Tab ids are not list positions: the comic tab has id 6, and the review tabs with ids 4
		// and 5 come after it.
		tabs.add(new TabInfo(6, "漫画", "", ComicIndicatorFragment.class));
		int admin = ModMgr.getUserMgr().getAdminType();
		if (admin == 1 || admin == 2) {
			tabs.add(new TabInfo(4, "审核", "admin", UserPicFragment.class));
			tabs.add(new TabInfo(5, "审核短漫", "admin1", UserPicFragment.class));
		}
		return 0;
	}
}
