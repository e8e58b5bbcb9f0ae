/*
 * Lets ReadComicFragment drive either reading mode's adapter through four calls: page list, list
 * loaded, full refresh, one-page refresh.
 */
package com.zenbedor.ui.comic;

import com.zenbedor.base.bean.ComicPicItem;

import java.util.ArrayList;

/**
 * What ReadComicFragment asks of the page adapter of either reading mode (VertPagerAdapter,
 * HorzListAdapter).
 */
public interface BaseAdapterDelegate {
	ArrayList<ComicPicItem> getPageArr();

	void OnGetPicListFinish();

	void Refresh();

	void RefreshPage(int page);
}
