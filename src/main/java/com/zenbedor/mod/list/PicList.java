/*
 * Keeps an in-memory list of PicItem objects for one list ID and mirrors it to the "fupic" SQLite
 * table. Mutators change only memory and record pending work: items with storage ID 0 wait to be
 * inserted, removed stored items leave their row IDs in deleteMusic, and setModify queues updates
 * in modifyMusic, each raising novelSaveFlag. save() later applies the deletes, inserts and
 * updates in one transaction on a pool thread, holding the same lock. load() is the only place
 * that sets mListid, which every insert and update writes through getContentValues.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.PicItem;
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

public class PicList implements Iterable<PicItem>, Cloneable, Serializable {
	private static final long serialVersionUID = 1L;
	public static final String TAG = "PicList";
	protected ArrayList<PicItem> musicArray = new ArrayList<PicItem>();
	private Lock lock = new ReentrantLock();
	/**
	 * Dirty flag: raised by any change that needs a database write and cleared only at the end of
	 * a background save run.
	 */
	private boolean novelSaveFlag = false;
	/**
	 * Holds hashCodeEx() values of items loaded from the database; addall and removeall may shrink
	 * it through resetHashCodeEx.
	 */
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	/**
	 * Items whose rows get an UPDATE on the next save; being a set, repeated setModify calls queue
	 * an item once.
	 */
	private Collection<PicItem> modifyMusic = new HashSet<PicItem>();
	/**
	 * Storage IDs of rows to DELETE on the next save, filled by remove and removeall.
	 */
	private Collection<Long> deleteMusic = new HashSet<Long>();
	/**
	 * List ID written into each inserted or updated row; stays 0 until load runs.
	 */
	private int mListid;
	@Override
	public Iterator<PicItem> iterator() {
		return musicArray.iterator();
	}
	public int size() {
		return musicArray.size();
	}
	public boolean isEmpty() {
		return musicArray.isEmpty();
	}
	public PicItem get(int index) {
		return musicArray.get(index);
	}
	public boolean contains(PicItem musicItem) {
		return musicArray.contains(musicItem);
	}
	public int indexOf(PicItem novelItem) {
		return musicArray.indexOf(novelItem);
	}
	/**
	 * Linear scan by item id, returning the first match or -1; an id of 0 trips the debug assert
	 * but the search still runs.
	 */
	public int indexOfEx(int id1) {
		if (id1 == 0)
			KwDebug.classicAssert(false);
		for (int i = 0; i < musicArray.size(); i++) {
			if (musicArray.get(i).id == id1) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * A nonzero storage ID is asserted against and reset to 0, so save() inserts the item as a
	 * fresh row instead of treating it as already stored.
	 */
	public boolean add(PicItem musicItem) {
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
			musicArray.add(musicItem);
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}
	/**
	 * Replaces the whole content with arr; the replaced items leave memory only, nothing is added
	 * to deleteMusic, and arr items with storage ID 0 are inserted on the next save.
	 */
	public boolean addall(ArrayList<PicItem> arr) {
		lock.lock();
		try {
			
			musicArray.clear();
			musicArray.addAll(arr);
			resetHashCodeEx();
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}
	/**
	 * Queues an update only for an item the list already holds, matched by equals; an already
	 * queued item does not re-raise the flag.
	 */
	public void setModify(PicItem novelItem) {
		lock.lock();
		try {
			if (this.contains(novelItem)){
				if(!modifyMusic.contains(novelItem)){
					modifyMusic.add(novelItem);
					novelSaveFlag = true;
				}
				
			}
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Removes by position, not by storage ID. A stored item has its row queued for deletion and
	 * any pending update dropped; it comes back with storage ID 0, so adding it again inserts a
	 * new row.
	 */
	public PicItem remove(int id) {
		if (id < 0 || id >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}

		lock.lock();
		PicItem item = null;
		try {
			item = musicArray.get(id);
			if (item.getStorageID() > 0) {
				novelSaveFlag = true;
				deleteMusic.add(item.getStorageID());
				modifyMusic.remove(item);
			}
			musicArray.remove(id);
			item.setStorageID(0);
		} finally {
			lock.unlock();
		}
		return item;
	}
	/**
	 * If no item had a positive storage ID, nothing is queued and the dirty flag is left as it
	 * was.
	 */
	public void removeall() {
		lock.lock();
		try {
			for (PicItem	 novelItem : musicArray) {
				if (novelItem.getStorageID() > 0) {
					novelSaveFlag = true;
					deleteMusic.add(novelItem.getStorageID());
					modifyMusic.remove(novelItem);
				}
			}
			musicArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}
	/**
	 * Rebuilds only when the set holds over 50 codes and more than twice the item count: 120 codes
	 * and 40 items gives 120 / 2 = 60 > 40, so it shrinks; 80 codes and 45 items gives 40, not
	 * above 45, so it is kept.
	 */
	private void resetHashCodeEx() {
		if (hashCodeEx.size() > 50
				&& hashCodeEx.size() / 2 > musicArray.size()) {
			hashCodeEx.clear();
			for (PicItem novelItem : musicArray) {
				hashCodeEx.add(novelItem.hashCodeEx());
			}
		}
	}
	/**
	 * For rows already in the table: requires a positive storage ID and leaves the dirty flag
	 * alone, so loading schedules no writes.
	 */
	public boolean addFromDatabase(PicItem musicItem) {
		if (musicItem == null || musicItem.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}

		lock.lock();
		try {
				musicArray.add(musicItem);
				hashCodeEx.add(musicItem.hashCodeEx());
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * Each item still at storage ID 0 is inserted and takes the returned row ID as its storage ID,
	 * so later passes treat it as stored.
	 */
	private boolean saveMusic(SQLiteDatabase database) {
		if (musicArray.size() == 0) {
			return true;
		}
		for (PicItem musicItem : musicArray) {
			if (musicItem.getStorageID() == 0) {
				try {
					long insertID = database.insert("fupic", null,
							musicItem.getContentValues(this.mListid));
					if (insertID == -1) {
						LogMgr.e("PicList", "saveMusic(error): insert " + 1);
					}
					musicItem.setStorageID(insertID);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e("PicList", "saveMusic(error):" + e.getMessage());
				}
			}
		}
		return true;
	}
	/**
	 * One DELETE per queued ID; a count other than 1 is logged, and an SQLException on one ID is
	 * logged without stopping the rest.
	 */
	private boolean deleteMusic(SQLiteDatabase database) {
		if (deleteMusic.size() == 0) {
			return true;
		}
		Iterator<Long> iterator = deleteMusic.iterator();
		while (iterator.hasNext()) {
			try {
				Long novelID = iterator.next();
				int ret = database.delete("fupic", "id = ?", 
						new String[] { Long.toString(novelID) });
				if (ret != 1) {
					LogMgr.e("PicList", "deleteMusic(error):ret = " + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e("PicList", "deleteMusic(error):" + e.getMessage());
			}
		}
		return true;
	}
	/**
	 * Items still at storage ID 0 have no row to update, so they are logged and skipped.
	 */
	private boolean modifyMusic(SQLiteDatabase database) {
		if (modifyMusic.size() == 0) {
			return true;
		}
		for (PicItem novelItem : modifyMusic) {
			if (novelItem.getStorageID() == 0) {
				LogMgr.e("PicList", "modifyMusic(error):no id");
				continue;
			}
			try {
				String[] args = { Long.toString(novelItem.getStorageID()) };
				
				long ret = database.update("fupic",
						novelItem.getContentValues(this.mListid), "id = ?", args);
				if (ret != 1) {
					LogMgr.e("PicList", "modifyMusic(error):" + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e("PicList", "modifyMusic(error):" + e.getMessage());
			}
		}
		return true;
	}
	/**
	 * Set from scheduling until the job ends; meanwhile save() returns at once without queuing a
	 * second job.
	 */
	private boolean saveRun=false;
	/**
	 * Returns true as soon as the job is scheduled or skipped; the result says nothing about
	 * whether the write succeeded.
	 */
	public boolean save() {
		if(saveRun){
			return true;
		}
		if (novelSaveFlag == false) {
			return true;
		}
		Runnable run = new Runnable() {
			@Override
			public void run() {
				lock.lock();
				try {
				
					// Checked again under the lock, since the flag can change between scheduling
					// and running.
					if (novelSaveFlag == false) {
						return;
					}

					SQLiteDatabase database = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (database.isOpen() == false) {
						KwDebug.classicAssert(false);
						return;
					}

					DatabaseCenter.getInstance().lock("PicList.save");
					database.beginTransaction();
					try {
						// Inserts run before updates, so an item added and then passed to
						// setModify in the same batch already has its row ID when modifyMusic
						// looks it up.
						deleteMusic(database);
						saveMusic(database);
						modifyMusic(database);
						database.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e("PicList", "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						// endTransaction commits only if setTransactionSuccessful was reached and
						// otherwise rolls back; its own exceptions are swallowed so the
						// DatabaseCenter lock is still released.
						try {
							database.endTransaction();
						} catch (Exception e2) {
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// Runs on every exit, including the early returns and a rolled-back
					// transaction, so the queues and dirty flag are reset after each attempt.
					saveRun=false;
					novelSaveFlag = false;
					deleteMusic.clear();
					modifyMusic.clear();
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
	 * Appends each row of this list ID that getInfoFromDatabase accepts without clearing the list
	 * first, so a second call duplicates items; always returns true, even after an SQLException.
	 */
	boolean load(SQLiteDatabase database, int listId) {
		Cursor cursor = null;
		try {

			String[] args = { listId + "" };
			mListid=listId;
			cursor = database.query("fupic", null, "listid = ?", args, null,
					null, null);
			while (cursor != null && cursor.moveToNext()) {
				PicItem novelItem = new PicItem();
				if (novelItem.getInfoFromDatabase(cursor)) {
					addFromDatabase(novelItem);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e("PicList", "loadMusic:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && cursor.isClosed() == false) {
				cursor.close();
			}
		}
		return true;

	}
	 

}
