/*
 * Holds an ordered in-memory list of MusicItem and mirrors its changes into the "music" table in
 * batches. Mutators share one ReentrantLock and record what changed. novelSaveFlag marks the list
 * dirty, deleteMusic collects storage ids of removed rows, and modifyMusic collects items to
 * update. Items whose storage id is 0 have no row yet. load() fills the list without marking it
 * dirty and fixes the list id used for later writes, and save() flushes deletes, inserts and
 * updates on a pool thread in one transaction, then clears the pending state.
 */
package com.zenbedor.mod.list;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.MusicItem;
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

public class MusicList implements Iterable<MusicItem>, Cloneable, Serializable {
	public static final String TAG = "MusicList";

	private static final long serialVersionUID = 1L;

	/**
	 * Iteration and the read accessors below use this list directly, without taking the lock.
	 */
	protected ArrayList<MusicItem> musicArray = new ArrayList<MusicItem>();

	public Iterator<MusicItem> iterator() {
		return musicArray.iterator();
	}

	/**
	 * Guards the list and the pending sets; save holds it for the whole database write, so
	 * mutators block until a running save ends.
	 */
	private Lock lock = new ReentrantLock();
	private boolean novelSaveFlag = false;

	/**
	 * Filled by addFromDatabase and pruned by resetHashCodeEx.
	 */
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();
	private Collection<MusicItem> modifyMusic = new HashSet<MusicItem>();
	/**
	 * Holds storage ids rather than items, because remove() resets the item's own storage id to 0
	 * before save() runs.
	 */
	private Collection<Long> deleteMusic = new HashSet<Long>();
	/**
	 * Set by load() and passed to getContentValues for every insert and update, so a save before
	 * any load writes with the int default 0.
	 */
	private int mListid;

	public MusicList() {
	}

	public int size() {
		return musicArray.size();
	}

	public boolean isEmpty() {
		return musicArray.isEmpty();
	}

	public MusicItem get(int index) {
		return musicArray.get(index);
	}

	public boolean contains(MusicItem object) {
		return musicArray.contains(object);
	}

	public int indexOf(MusicItem object) {
		return musicArray.indexOf(object);
	}

	/**
	 * Matches on the id field with == rather than equals(), returning the first match or -1.
	 */
	public int indexOfEx(MusicItem object) {
		if (object == null)
			KwDebug.classicAssert(false);
		for (int i = 0; i < musicArray.size(); i++) {
			if (musicArray.get(i).id == object.id) {
				return i;
			}
		}
		return -1;
	}

	public boolean add(MusicItem object) {
		if (object == null) {
			KwDebug.classicAssert(false);
			return false;
		}
		// A nonzero storage id means the item already has a row; it is asserted against and reset
		// to 0 so save() inserts it as a new row of this list.
		if (object.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			object.setStorageID(0);
		}
		lock.lock();
		try {
			musicArray.add(object);
			novelSaveFlag = true;
		} finally {
			lock.unlock();
		}
		return true;
	}

	/**
	 * Replaces the whole content; items dropped here are not queued in deleteMusic, and the next
	 * save inserts only those items of s whose storage id is 0.
	 */
	public boolean addall(ArrayList<MusicItem> s) {
		lock.lock();
		try {
			musicArray.clear();
			musicArray.addAll(s);
			resetHashCodeEx();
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
	public void setModify(MusicItem object) {
		lock.lock();
		try {
			// contains() uses equals(), so only items present in the list are queued, and the set
			// ignores repeats.
			if (contains(object) && !modifyMusic.contains(object)) {
				modifyMusic.add(object);
				novelSaveFlag = true;
			}
		} finally {
			lock.unlock();
		}
	}

	public MusicItem remove(int index) {
		if (index < 0 || index >= size()) {
			KwDebug.classicAssert(false);
			return null;
		}
		MusicItem mu = null;
		lock.lock();
		try {
			mu = musicArray.get(index);
			// Only rows already written (positive id) need a delete; any queued update for the
			// item is dropped so save() does not update a row it deletes.
			if (mu.getStorageID() > 0) {
				novelSaveFlag = true;
				deleteMusic.add(mu.getStorageID());
				modifyMusic.remove(mu);
			}
			musicArray.remove(index);
			// Resetting to 0 lets the same object pass add() again without the assertion and be
			// inserted as a new row.
			mu.setStorageID(0);
		} finally {
			lock.unlock();
		}

		return mu;
	}

	public void removeall() {
		lock.lock();
		try {
			for (MusicItem music : musicArray) {
				if (music.getStorageID() > 0) {
					novelSaveFlag = true;
					deleteMusic.add(music.getStorageID());
					modifyMusic.remove(music);
				}
			}
			musicArray.clear();
			resetHashCodeEx();
		} finally {
			lock.unlock();
		}
	}

	private void resetHashCodeEx() {
		// Rebuilds only when the set holds more than 50 values and more than twice the list size:
		// 120 values and 40 items give 60 > 40 and a rebuild, while 100 values and 50 items give
		// 50 > 50, false, so nothing changes.
		if (hashCodeEx.size() > 50 && hashCodeEx.size() / 2 > musicArray.size()) {
			hashCodeEx.clear();
			for (MusicItem mu : musicArray) {
				hashCodeEx.add(mu.hashCodeEx());
			}
		}
	}

	public boolean addFromDatabase(MusicItem object) {
		// Loaded items must carry a positive storage id; novelSaveFlag is left untouched so
		// loading alone never triggers a write.
		if (object == null || object.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}
		lock.lock();
		try {
			musicArray.add(object);
			hashCodeEx.add(object.hashCodeEx());
		} finally {
			lock.unlock();
		}
		return true;
	}

	private boolean saveMusic(SQLiteDatabase db) {
		if (musicArray.size() == 0)
			return true;
		for (MusicItem mu : musicArray) {
			// Only items without a row are inserted; insert returns -1 on failure and that -1 is
			// stored, so later saves do not insert the item again and remove() does not queue it
			// for deletion.
			if (mu.getStorageID() == 0) {
				try {
					ContentValues values2 = mu.getContentValues(mListid);
					long n = db.insert("music", null, values2);
					if (n == -1)
						LogMgr.e(TAG, "saveMusic(error): insert 1");
					mu.setStorageID(n);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveMusic(error):" + e.getMessage());
				}
			}
		}
		return true;
	}

	private boolean deleteMusic(SQLiteDatabase db) {
		if (deleteMusic.size() == 0)
			return true;
		for (Long id : deleteMusic) {
			try {
				// Each queued id is deleted by its own statement inside the caller's transaction;
				// an SQLException is logged for that row and the loop goes on.
				int a = db.delete("music", "id = ?",
						new String[] { Long.toString(id) });
				if (a != 1)// 不知道是太多还是太少
					LogMgr.e(TAG, "deleteMusic(error):ret = " + a);
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deleteMusic(error):" + e.getMessage());
			}
		}
		return true;
	}

	private boolean modifyMusic(SQLiteDatabase db) {
		if (modifyMusic.size() == 0)
			return true;
		for (MusicItem mu : modifyMusic) {
			// saveMusic runs first in save(), so items added and marked modified in the same round
			// already carry their new id here.
			if (mu.getStorageID() == 0) {
				LogMgr.e(TAG, "modifyMusic(error):no id");
				continue;
			}
			try {
				String where = "id = ?";
				String[] args = { Long.toString(mu.getStorageID()) };
				// Updates use the list id given to load(), as inserts do.
				ContentValues values = mu.getContentValues(mListid);
				long ret = db.update("music", values, where, args);
				if (ret != 1) {
					LogMgr.e(TAG, "modifyMusic(error):" + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "modifyMusic(error):" + e.getMessage());
			}
		}
		return true;
	}

	private boolean saveRun;

	public boolean save() {
		// Returns at once when a save is already scheduled or nothing is pending; both flags are
		// read without the lock, and the method always reports true.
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
					// Rechecked under the lock, since an earlier run may have flushed and cleared
					// everything after this job was queued.
					if (!novelSaveFlag)
						return;
					SQLiteDatabase sqldb = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (!sqldb.isOpen()) {
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock(
							"MusicList.save");
					// Deletes, then inserts, then updates, so updates reach rows inserted in this
					// same transaction. SQL errors are caught per row inside these methods, so
					// only other exceptions reach the catch below; they leave the transaction
					// unmarked and endTransaction rolls it back.
					sqldb.beginTransaction();
					try {
						deleteMusic(sqldb);
						saveMusic(sqldb);
						modifyMusic(sqldb);
						sqldb.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {

						try {
							sqldb.endTransaction();
						} catch (Exception e) {
						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// Pending state is cleared whether or not the write succeeded, including after
					// the early returns above.
					saveRun = false;
					novelSaveFlag = false;
					deleteMusic.clear();
					modifyMusic.clear();
					lock.unlock();
				}
			}
		});
		return true;
	}

	boolean load(SQLiteDatabase db, int listid) {
		Cursor cursor = null;
		try {
			final String[] PROJECTION = null;
			final String SELECTION = "listid = ?";
			final String[] SELECTIONARGS = { listid + "" };

			final String SORTBY = null;
			// Recorded before querying so that later inserts and updates target the same list that
			// was read.
			mListid = listid;
			cursor = db.query("music", PROJECTION, SELECTION, SELECTIONARGS,
					null, null, SORTBY);
			while (cursor != null && cursor.moveToNext()) {
				MusicItem mu = new MusicItem();
				if (mu.getInfoFromDatabase(cursor)) {
					// Rows that getInfoFromDatabase rejects are skipped; accepted ones enter
					// without setting the dirty flag.
					addFromDatabase(mu);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadMusic:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}
		return true;
	}
}
