/*
 * Empty implementation of IListObserver: every callback does nothing, so a subclass overrides only
 * the list events it handles.
 */
package com.zenbedor.core.observers.ext;

import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.TvList;

public class ListObserver  implements IListObserver{

	/**
	 * The parameter is named listId here while the interface calls it name; it is the same String
	 * argument.
	 */
	@Override
	public void IListObserver_insertList(String listId) {
		
	}

	@Override
	public void IListObserver_deleteList(String listId) {
		
	}

	@Override
	public void IListObserver_updateComic(ComicList mComicListData) {
		
	}

	@Override
	public void IListObserver_updateTv(TvList mComicListData) {
		
	}

	@Override
	public void IListObserver_startLoad() {
		
	}

	@Override
	public void IListObserver_loadComplete() {
		
	}

}
