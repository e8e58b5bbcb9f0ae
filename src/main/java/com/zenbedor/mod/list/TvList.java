/*
 * Mirrors a list of TvItem objects for one list ID to the "tvtable" SQLite table, buffering
 * changes in memory until save(). New items carry storage ID 0 and are inserted later, removing a
 * stored item queues its row ID in deleteAnim, and setModify queues the item in modifyAnim, each
 * marking novelSaveFlag. save() hands a job to KwThreadPool that, under the list lock and the
 * DatabaseCenter lock, deletes, inserts and updates in one transaction and then clears the queues.
 * Rows are read back by load(), which also fixes mListid for later writes.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.TvItem;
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

public class TvList implements Iterable<TvItem>, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "TvList";
	 
	protected ArrayList<TvItem> tvArray = new ArrayList<TvItem>();
	private Lock lock = new ReentrantLock();
	/**
	 * Raised by any change needing a database write; cleared only when a background save run
	 * finishes.
	 */
	private boolean novelSaveFlag = false;
	/**
	 * hashCodeEx() values of rows read by load; trimmed by resetHashCodeEx after bulk changes.
	 */
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	/**
	 * Set of items to rewrite on the next save; adding an item twice has no effect.
	 */
	private Collection<TvItem> modifyAnim = new HashSet<TvItem>();
	/**
	 * Row IDs to delete on the next save.
	 */
	private Collection<Long> deleteAnim = new HashSet<Long>();
	/**
	 * Written into every inserted or updated row through getContentValues; 0 until load sets it.
	 */
	private int mListid;
	@Override
	public Iterator<TvItem> iterator() {
		return tvArray.iterator();
	}
	public int size() {
		return tvArray.size();
	}
	public boolean isEmpty() {
		return tvArray.isEmpty();
	}
	public TvItem get(int index) {
		return tvArray.get(index);
	}
	public boolean contains(TvItem musicItem) {
		return tvArray.contains(musicItem);
	}
	public int indexOf(TvItem novelItem) {
		return tvArray.indexOf(novelItem);
	}
	/**
	 * Matches on the id field of the given item rather than on equals; a null argument trips the
	 * debug assert before the scan.
	 */
	public int indexOfEx(TvItem novelItem) {
		if(novelItem==null)
			KwDebug.classicAssert(false);
		for(int i=0;i<tvArray.size();i++){
			if(tvArray.get(i).id==novelItem.id){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Resets a nonzero storage ID to 0 after asserting, so the next save inserts the item as a new
	 * row.
	 */
	public boolean add(TvItem musicItem) {
		if (musicItem == null) {
			KwDebug.classicAssert(false);
			return false;
		}
		if (musicItem.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			musicItem.setStorageID(0);
		}

		lock.lock();
		try {
			tvArray.add(musicItem);
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}
	/**
	 * Swaps in arr wholesale; items it replaces are not queued for row deletion, while arr items
	 * at storage ID 0 are inserted on the next save.
	 */
	public boolean addall(ArrayList<TvItem> arr) {
		lock.lock();
		try {
			
			tvArray.clear();
			tvArray.addAll(arr);
			resetHashCodeEx();
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}
	/**
	 * Ignored unless the list contains the item; only the first queuing of an item raises the
	 * dirty flag.
	 */
	public void setModify(TvItem novelItem) {
		lock.lock();
		try {
			if (this.contains(novelItem)){
				if(!modifyAnim.contains(novelItem)){
					modifyAnim.add(novelItem);
					novelSaveFlag = true;
				}
				
			}
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Index-based removal: a stored item's row is queued for deletion and its pending update
	 * cancelled, and the returned item is reset to storage ID 0.
	 */
	public TvItem remove(int id) {
		if (id < 0 || id >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}

		lock.lock();
		TvItem item = null;
		try {
			item = tvArray.get(id);
			if (item.getStorageID() > 0) {
				novelSaveFlag = true;
				deleteAnim.add(item.getStorageID());
				modifyAnim.remove(item);
			}
			tvArray.remove(id);
			item.setStorageID(0);
		} finally {
			lock.unlock();
		}
		return item;
	}
	/**
	 * Only items with a positive storage ID queue a delete and raise the flag; clearing a list of
	 * unsaved items schedules no write.
	 */
	public void removeall() {
		lock.lock();
		try {
			for (TvItem	 novelItem : tvArray) {
				if (novelItem.getStorageID() > 0) {
					novelSaveFlag = true;
					deleteAnim.add(novelItem.getStorageID());
					modifyAnim.remove(novelItem);
				}
			}
			tvArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Shrinks the set to the current items' codes only past 50 entries and when half its size
	 * exceeds the item count, e.g. 60 codes and 20 items gives 30 > 20, a rebuild; 52 codes and 30
	 * items gives 26, none.
	 */
	private void resetHashCodeEx() {
		if (hashCodeEx.size() > 50
				&& hashCodeEx.size() / 2 > tvArray.size()) {
			hashCodeEx.clear();
			for (TvItem novelItem : tvArray) {
				hashCodeEx.add(novelItem.hashCodeEx());
			}
		}
	}
	/**
	 * Accepts only items with a positive storage ID and does not mark the list dirty, so loaded
	 * rows are not written back.
	 */
	public boolean addFromDatabase(TvItem musicItem) {
		if (musicItem == null || musicItem.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}

		lock.lock();
		try {
				tvArray.add(musicItem);
				hashCodeEx.add(musicItem.hashCodeEx());
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * Inserts items still at storage ID 0 and stores the returned row ID on each, which lets the
	 * later update pass find them.
	 */
	private boolean saveAnim(SQLiteDatabase database) {
		if (tvArray.size() == 0) {
			return true;
		}
		for (TvItem musicItem : tvArray) {
			if (musicItem.getStorageID() == 0) {
				try {
					long insertID = database.insert("tvtable", null,
							musicItem.getContentValues(this.mListid));
					if (insertID == -1) {
						LogMgr.e(TAG, "saveAnim(error): insert " + this.mListid);
					}
					musicItem.setStorageID(insertID);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveAnim(error):" + e.getMessage());
				}
			}
		}
		return true;
	}
	/**
	 * Deletes queued row IDs one by one; a count other than 1 or an SQLException is logged and the
	 * loop goes on.
	 */
	private boolean deleteAnim(SQLiteDatabase database) {
		if (deleteAnim.size() == 0) {
			return true;
		}
		Iterator<Long> iterator = deleteAnim.iterator();
		while (iterator.hasNext()) {
			try {
				Long novelID = iterator.next();
				int ret = database.delete("tvtable", "id = ?", 
						new String[] { Long.toString(novelID) });
				if (ret != 1) {
					LogMgr.e(TAG, "deleteAnim(error):ret = " + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteAnim(error):" + e.getMessage());
			}
		}
		return true;
	}
	/**
	 * An item with storage ID 0 has never been inserted, so it is logged and skipped instead of
	 * updated.
	 */
	private boolean modifyAnim(SQLiteDatabase database) {
		if (modifyAnim.size() == 0) {
			return true;
		}
		for (TvItem novelItem : modifyAnim) {
			if (novelItem.getStorageID() == 0) {
				LogMgr.e(TAG, "modifyAnim(error):no id");
				continue;
			}
			try {
				String[] args = { Long.toString(novelItem.getStorageID()) };
				
				long ret = database.update("tvtable",
						novelItem.getContentValues(this.mListid), "id = ?", args);
				if (ret != 1) {
					LogMgr.e(TAG, "modifyAnim(error):" + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "modifyAnim(error):" + e.getMessage());
			}
		}
		return true;
	}
	/**
	 * Guards against queuing a second background job while one is pending.
	 */
	private boolean saveRun=false;
	public boolean save() {
		if(saveRun){
			return true;
		}
		if (novelSaveFlag == false) {
			return true;
		}
		// save() itself returns true right after scheduling; failures inside the job are only
		// logged and asserted.
		Runnable run = new Runnable() {
			@Override
			public void run() {
				lock.lock();
				try {
				
					// Checked again because the flag may have been cleared between scheduling and
					// running.
					if (novelSaveFlag == false) {
						return;
					}

					SQLiteDatabase database = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (database.isOpen() == false) {
						KwDebug.classicAssert(false);
						return;
					}

					DatabaseCenter.getInstance().lock("TvList.save");
					database.beginTransaction();
					try {
						deleteAnim(database);
						// Must precede modifyAnim so items added and modified in the same batch
						// already have their row IDs.
						saveAnim(database);
						modifyAnim(database);
						database.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						// endTransaction rolls back unless setTransactionSuccessful ran;
						// swallowing its errors keeps the DatabaseCenter unlock reachable.
						try {
							database.endTransaction();
						} catch (Exception e2) {
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// Reached on every path, early returns and rollbacks included, so the queues
					// and dirty flag reset after each attempt.
					saveRun=false;
					novelSaveFlag = false;
					deleteAnim.clear();
					modifyAnim.clear();
					lock.unlock();
				}
			}
		};
		saveRun=true;
		KwThreadPool
				.runThread(KwThreadPool.JobType.NORMAL, run);
		return true;
	}

	/**
	 * Reads every column of rows whose listid matches, appending those that getInfoFromDatabase
	 * accepts; existing items are kept, and the cursor is closed in finally.
	 */
	boolean load(SQLiteDatabase database, int listId) {
		Cursor cursor = null;
		try {

			String[] args = { listId + "" };
			mListid=listId;
			cursor = database.query("tvtable", null, "listid = ?", args, null,
					null, null);
			while (cursor != null && cursor.moveToNext()) {
				TvItem novelItem = new TvItem();
				if (novelItem.getInfoFromDatabase(cursor)) {
					addFromDatabase(novelItem);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadAnim:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		}
		return true;

	}
	 

}
