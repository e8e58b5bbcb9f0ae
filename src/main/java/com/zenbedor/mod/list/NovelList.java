/*
 * Keeps an ordered in-memory list of NovelInfoItem and writes its changes to the "v3_novel" table,
 * always under list id 1 (RECENT_LIST_ID). A ReentrantLock guards the list and the pending state.
 * novelSaveFlag marks it dirty, deleteNovel holds storage ids of removed rows, modifyNovel holds
 * items to update, and items with storage id 0 have no row yet. load() fills the list from rows of
 * list 1 without marking it dirty, and save() flushes deletes, inserts and updates on a pool
 * thread in one transaction. On failure it marks the items it tried to insert as unsaved again.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NovelList implements Iterable<NovelInfoItem>, Cloneable, Serializable {
	public static final String TAG = "NovelList";

	private static final long serialVersionUID = 1L;

	/**
	 * Read accessors and iterator() use this list without taking the lock.
	 */
	protected ArrayList<NovelInfoItem> novelArray = new ArrayList<NovelInfoItem>();

	public Iterator<NovelInfoItem> iterator() {
		return novelArray.iterator();
	}

	/**
	 * Held by the mutators and by the whole background save, so mutators wait for a running save
	 * to finish.
	 */
	private Lock lock = new ReentrantLock();
	private boolean novelSaveFlag = false;

	/**
	 * hashCodeEx() values of items added through add() and addFromDatabase; removals do not take
	 * values out, and resetHashCodeEx() rebuilds it once it is much larger than the list.
	 */
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	private Collection<NovelInfoItem> modifyNovel = new HashSet<NovelInfoItem>();
	/**
	 * Storage ids of removed rows, kept because remove() takes the item out of the list before
	 * save() runs.
	 */
	private Collection<Long> deleteNovel = new HashSet<Long>();

	public NovelList() {
	}

	public int size() {
		return novelArray.size();
	}

	public boolean isEmpty() {
		return novelArray.isEmpty();
	}

	public NovelInfoItem get(int index) {
		return novelArray.get(index);
	}

	public boolean contains(NovelInfoItem object) {
		return novelArray.contains(object);
	}

	public int indexOf(NovelInfoItem object) {
		return novelArray.indexOf(object);
	}

	/**
	 * Compares the id field with ==, not equals(); the first match wins, and -1 is returned when
	 * none matches.
	 */
	public int indexOfEx(NovelInfoItem object) {
		if (object == null)
			KwDebug.classicAssert(false);
		for (int i = 0; i < novelArray.size(); i++) {
			if (novelArray.get(i).id == object.id) {
				return i;
			}
		}
		return -1;
	}

	public boolean add(NovelInfoItem object) {
		if (object == null) {
			KwDebug.classicAssert(false);
			return false;
		}
		// Items must enter as unsaved (storage id 0) so saveNovel inserts them; a nonzero id is
		// asserted against and cleared.
		if (object.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			object.setStorageID(0);
		}
		lock.lock();
		try {
			novelArray.add(object);
			hashCodeEx.add(object.hashCodeEx());
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * The check and the add run under the lock, so a call made while a save is running waits
	 * until that save has finished.
	 */
	public void setModify(NovelInfoItem object) {
		lock.lock();
		try {
			if (contains(object) && !modifyNovel.contains(object)) {
				modifyNovel.add(object);
				novelSaveFlag = true;
			}
		} finally {
			lock.unlock();
		}
	}

	public NovelInfoItem remove(int index) {
		if (index < 0 || index >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}
		NovelInfoItem novel = null;
		lock.lock();
		try {

			novel = novelArray.get(index);
			// Only rows already written need a delete; a queued update for the item is dropped so
			// its row is not updated after being deleted. The item's own storage id is left
			// unchanged.
			if (novel.getStorageID() > 0) {
				novelSaveFlag = true;
				deleteNovel.add(novel.getStorageID());
				modifyNovel.remove(novel);
			}
			novelArray.remove(index);
			// Removal does not take the item's value out of hashCodeEx; this call shrinks the set
			// only once it holds over 50 values and over twice the list size.
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
		return novel;
	}

	public void removeall() {
		lock.lock();
		try {
			for (NovelInfoItem novel : novelArray) {
				if (novel.getStorageID() > 0) {
					novelSaveFlag = true;
					deleteNovel.add(novel.getStorageID());
					modifyNovel.remove(novel);
				}
			}
			novelArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}

	private void resetHashCodeEx() {
		// Example: 110 values and 30 items give 55 > 30, so the set is rebuilt from the 30 items;
		// 60 values and 30 items give 30 > 30, false, and it stays.
		if (hashCodeEx.size() > 50 && hashCodeEx.size() / 2 > novelArray.size()) {
			hashCodeEx.clear();
			for (NovelInfoItem nov : novelArray) {
				hashCodeEx.add(nov.hashCodeEx());
			}
		}
	}

	public boolean addFromDatabase(NovelInfoItem object) {
		// Loaded items must already have a positive storage id, and novelSaveFlag stays untouched
		// so loading does not cause a save.
		if (object == null || object.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}
		lock.lock();
		try {
			novelArray.add(object);
			hashCodeEx.add(object.hashCodeEx());
		} finally {
			lock.unlock();
		}
		return true;
	}

	private boolean saveNovel(SQLiteDatabase db) {
		if (novelArray.size() == 0)
			return true;
		for (NovelInfoItem nov : novelArray) {
			// Only rows not yet written are inserted; a failed insert returns -1, which is stored,
			// so later saves skip the item and remove() never queues it for deletion.
			if (nov.getStorageID() == 0) {
				try {
					// Inserts always use list id 1, the same list that load() reads.
					ContentValues values2 = nov.getContentValues(1);
					long n = db.insert("v3_novel", null, values2);
					if (n == -1)
						LogMgr.e(TAG, "saveNovel(error): insert 1");
					nov.setStorageID(n);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveNovel(error):" + e.getMessage());
				}
			}
		}
		return true;
	}

	private boolean deleteNovel(SQLiteDatabase db) {
		if (deleteNovel.size() == 0)
			return true;
		for (Long id : deleteNovel) {
			try {
				// One delete per queued id within the caller's transaction; an SQLException is
				// logged and the remaining ids are still processed.
				int a = db.delete("v3_novel", "id = ?",
						new String[] { Long.toString(id) });
				if (a != 1)// 不知道是太多还是太少
					LogMgr.e(TAG, "deleteNovel(error):ret = " + a);
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteNovel(error):" + e.getMessage());
			}
		}
		return true;
	}

	private boolean modifyNovel(SQLiteDatabase db) {
		if (modifyNovel.size() == 0)
			return true;
		for (NovelInfoItem nov : modifyNovel) {
			// saveNovel has already run in save(), so items added and modified in the same round
			// have their new id by now.
			if (nov.getStorageID() == 0) {
				LogMgr.e(TAG, "modifyNovel(error):no id");
				continue;
			}
			try {
				String where = "id = ?";
				String[] args = { Long.toString(nov.getStorageID()) };
				ContentValues values = nov.getContentValues(1);
				long ret = db.update("v3_novel", values, where, args);
				if (ret != 1) {
					LogMgr.e(TAG, "modifyNovel(error):" + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "modifyNovel(error):" + e.getMessage());
			}
		}
		return true;
	}

	private boolean saveRun;

	public boolean save() {
		// Returns immediately when a save is already queued or nothing is pending; these flags are
		// read outside the lock, and the result is always true.
		if (saveRun)
			return true;
		if (!novelSaveFlag)
			return true;
		saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, new Runnable() {
			@Override
			public void run() {
				lock.lock();
				try {
					// Checked again under the lock because a previous run may already have written
					// and cleared the pending state.
					if (!novelSaveFlag)
						return;
					SQLiteDatabase sqldb = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (!sqldb.isOpen()) {
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock(
							"NovelList.save");
					// Items without a row are recorded before the transaction, because saveNovel
					// sets their storage ids as it inserts. If the transaction fails and rolls
					// back, those ids are put back to 0 so the next save inserts them again.
					ArrayList<NovelInfoItem> inserted = new ArrayList<NovelInfoItem>();
					for (NovelInfoItem nov : novelArray) {
						if (nov.getStorageID() == 0)
							inserted.add(nov);
					}
					// Deletes run first, then inserts, then updates, so updates can reach rows
					// inserted here. Per-row SQL errors are swallowed inside these methods, so
					// only other exceptions skip setTransactionSuccessful and make endTransaction
					// roll back.
					sqldb.beginTransaction();
					try {
						deleteNovel(sqldb);
						saveNovel(sqldb);
						modifyNovel(sqldb);
						sqldb.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						for (NovelInfoItem nov : inserted)
							nov.setStorageID(0);
						KwDebug.classicAssert(false, e);
					} finally {

						try {
							sqldb.endTransaction();
						} catch (Exception e) {
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// The pending state is cleared even when the transaction failed or the
					// database was closed. Queued deletes and updates are not retried.
					saveRun = false;
					novelSaveFlag = false;
					deleteNovel.clear();
					modifyNovel.clear();
					lock.unlock();
				}
			}
		});
		return true;
	}

	/**
	 * List id used both by the load query and by every insert and update through
	 * getContentValues(1).
	 */
	public final static int RECENT_LIST_ID = 1;

	boolean load(SQLiteDatabase db) {
		Cursor cursor = null;
		try {
			final String[] PROJECTION = null;
			final String SELECTION = "listid = ?";
			final String[] SELECTIONARGS = { RECENT_LIST_ID + "" };

			final String SORTBY = null;
			cursor = db.query("v3_novel", PROJECTION, SELECTION, SELECTIONARGS,
					null, null, SORTBY);
			while (cursor != null && cursor.moveToNext()) {
				NovelInfoItem novel = new NovelInfoItem();
				// Rows that getInfoFromDatabase rejects are skipped; accepted ones are added
				// without marking the list dirty.
				if (novel.getInfoFromDatabase(cursor)) {
					addFromDatabase(novel);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadNovel:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return true;
	}
}
