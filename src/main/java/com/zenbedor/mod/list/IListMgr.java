/*
 * A module interface that returns the list objects for each kind and a ComicList per ListType. It
 * also adds or removes comic entries by type and position, and deletes a novel by its ID.
 */
package com.zenbedor.mod.list;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.core.modulemgr.IModuleBase;

import java.util.Collection;

public interface IListMgr extends IModuleBase {
	MusicList getMusicList();
	AnimList getAnimList();
	NovelList getNovelList();
	TvList getTvList();
	ComicList getList(ListType type);
	boolean deleteComic(ListType type,int index);
	boolean deleteComic(ListType type,Collection<Integer> index);
	boolean deleteNovel(int novelId);
	boolean addComic(ListType type,Collection<ComicInfoBase> musics);
	ComicInfoBase addComic(ListType type,ComicInfoBase musicinfo);
	PicList getPicList();
	AnimList getAnimArrList();

	
}
