/*
 * Callbacks for list changes: a list inserted or deleted by name, comic or TV list contents
 * updated, and the start and end of loading.
 */
package com.zenbedor.core.observers;

import com.zenbedor.core.messagemgr.IObserverBase;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.TvList;

public interface IListObserver extends IObserverBase{
	void IListObserver_insertList(String name);
	void IListObserver_deleteList(String name);
	void IListObserver_updateComic(ComicList mComicList);
	void IListObserver_updateTv(TvList mComicList);
	void IListObserver_startLoad();
	void IListObserver_loadComplete();

}
