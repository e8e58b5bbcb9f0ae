/*
 * Manages the shared recent-TV list held by the list manager: it adds an item to the end, removes
 * items and checks membership. Each change notifies OBSERVER_LIST observers synchronously, which
 * redraws TVLibWaterfall's recent strip.
 */
package com.zenbedor.ui.tv;

import com.zenbedor.base.bean.TvItem;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.IListObserver;
import com.zenbedor.mod.list.TvList;

public class TvRestoreMgr {
	private static TvRestoreMgr g_instance = null;

	public static TvRestoreMgr getInstance() {
		if (g_instance == null) {
			g_instance = new TvRestoreMgr();
		}
		return g_instance;
	}

	public void addTv(final TvItem item) {
		final TvList tvlist = ModMgr.getListMgr().getTvList();
		// An existing match is removed first, so opening an item again moves it to the end instead
		// of duplicating it.
		int index = tvlist.indexOfEx(item);
		if (index >= 0) {
			tvlist.remove(index);
		}
		// The oldest entry sits at index 0. When there are 31 entries, one is dropped and one is
		// added, so this method keeps the list at 31 at most.
		if (tvlist.size() > 30) {
			tvlist.remove(0);
		}
		item.setStorageID(0L);
		tvlist.add(item);
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST,
				new MessageManager.Caller<IListObserver>() {

					@Override
					public void call() {
						ob.IListObserver_updateTv(tvlist);
					}
				});
	}

	public void removeTv(final TvItem tu) {
		final TvList tvlist = ModMgr.getListMgr().getTvList();
		int index = tvlist.indexOfEx(tu);
		// Observers are notified only when something was actually removed.
		if (index >= 0) {
			tvlist.remove(index);
			MessageManager.getInstance().syncNotify(MessageID.OBSERVER_LIST,
					new MessageManager.Caller<IListObserver>() {

						@Override
						public void call() {
							ob.IListObserver_updateTv(tvlist);
						}
					});
		}
	}

	public boolean isRestoreTv(TvItem item) {
		TvList tvlist = ModMgr.getListMgr().getTvList();
		int index = tvlist.indexOfEx(item);
		if (index >= 0) {
			return true;
		} else {
			return false;
		}

	}
}
