/*
 * Holds the downloaded parts of one comic, identified by comicid, as LocalPartTask entries in
 * partArray. load() reads them from v3_part, and later edits are only queued in memory: new tasks
 * carry storage ID 0, removed stored rows go into deletePart, and changed tasks go into
 * modifyPart. save() writes all queued work on a thread pool in one transaction, in the order
 * delete, insert, update. A ReentrantLock guards the mutating methods and the background write.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 
 * <p>
 * Title: 下载列表
 * </p>
 */
public class LocalPartList implements Iterable<LocalPartTask>, Cloneable,
		Serializable {
	public static final String TAG = "PartList";
	private static final long serialVersionUID = 1L;
	protected ArrayList<LocalPartTask> partArray = new ArrayList<LocalPartTask>();

	// 锁保证单线程访问
	private Lock lock = new ReentrantLock();

	/**
	 * Set by add, setModify, remove and removeall when something must be written; save() does
	 * nothing while it is false, and the worker clears it.
	 */
	private boolean partSaveFlag = false;
	// partList中所有元素的hashcodeEx,便于快速判断,必须进出操作partArray时改变
	private Collection<Integer> hashCodeEx = new HashSet<Integer>();

	private Collection<LocalPartTask> modifyPart = new HashSet<LocalPartTask>();
	private Collection<Long> deletePart = new HashSet<Long>();
	/**
	 * Key used for the v3_part query in load() and in the content values written by save();
	 * ListMgrImpl sets it from the comic's rid before loading.
	 */
	public String comicid;


	@Override
	public Iterator<LocalPartTask> iterator() {
		return this.partArray.iterator();
	}

	public int size() {
		return this.partArray.size();
	}

	public boolean isEmpty() {
		return this.partArray.isEmpty();
	}

	public LocalPartTask get(int index) {
		return this.partArray.get(index);
	}

	public boolean contains(LocalPartTask task) {
		return this.partArray.contains(task);
	}

	public int indexOf(LocalPartTask task) {
		return this.partArray.indexOf(task);
	}

	/**
	 * 检测是否相同
	 * 
	 * @param comic
	 * @return -1 没有相同，>=0 有相同的部，返回位置
	 */
	public int indexOfEx(ComicPart comic) {
		if (null == comic) {
			KwDebug.classicAssert(false);
			return -1;
		}
		if (this.hashCodeEx.contains(comic.hashCodeEx())) {
			for (int i = 0; i < this.partArray.size(); i++) {
				if (this.partArray.get(i).name.equals(comic.name))
					return i;
			}
		}
		return -1;
	}

	/**
	 * 仅仅添加稍后处理数据库
	 * 
	 * @param task
	 * @return
	 */
	public boolean add(LocalPartTask task) {
		if (task == null) {
			KwDebug.classicAssert(false);
			return false;
		}

		if (task.getStorageID() != 0) {
			KwDebug.classicAssert(false);
			task.setStorageID(0);
		}

		this.lock.lock();
		try {
			this.partArray.add(task);
			this.hashCodeEx.add(task.hashCodeEx());
			this.partSaveFlag = true;
		} finally {
			this.lock.unlock();
		}
		return true;
	}

	/**
	 * Returns the first Waiting task in list order, or null. Tasks read by load() are never
	 * Waiting, because load turns them into Pause.
	 */
	public LocalPartTask getWaitingTask() {
		// 找到waiting的任务
		for (LocalPartTask task : this.partArray) {
			if (task.status == LocalPartTask.LocalStatus.Status_Waiting)
				return task;
		}
		return null;
	}
	/**
	 * 汇报修改
	 * @param task
	 */
	public void setModify(LocalPartTask task){
		this.lock.lock();
		try {
			if(contains(task)&& !modifyPart.contains(task)){
				modifyPart.add(task);
				partSaveFlag =true;
			}
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * 仅仅删除稍后处理数据库
	 * 
	 * @param index
	 * @return
	 */
	public LocalPartTask remove(int index) {
		if (index < 0 || index >= this.size()) {
			KwDebug.classicAssert(false);
			return null;
		}

		LocalPartTask part = null;

		this.lock.lock();
		try {
			part = this.partArray.get(index);
			if (part.getStorageID() > 0) {
				this.partSaveFlag = true;
				this.deletePart.add(part.getStorageID());
				this.modifyPart.remove(part);
			}
			this.partArray.remove(index);
			resetHashCodeEx();

		} finally {
			this.lock.unlock();
		}
		return part;
	}

	/**
	 * Queues every stored part for deletion, as remove does, then empties the list.
	 */
	public void removeall() {
		this.lock.lock();
		try {

			for (LocalPartTask part : this.partArray) {
				if (part.getStorageID() > 0) {
					this.partSaveFlag = true;
					this.deletePart.add(part.getStorageID());
					this.modifyPart.remove(part);
				}
			}
			this.partArray.clear();
			resetHashCodeEx();
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Rebuilds only when there are more than 50 codes and half of them still exceeds the task
	 * count. For example, 60 codes and 20 tasks gives 30 > 20, so it rebuilds; 60 codes and 40
	 * tasks keeps the set.
	 */
	private void resetHashCodeEx() {

		if (this.hashCodeEx.size() > 50
				&& (this.hashCodeEx.size() / 2) > this.partArray.size()) {
			this.hashCodeEx.clear();
			for (LocalPartTask part : this.partArray) {
				this.hashCodeEx.add(part.hashCodeEx());
			}
		}
	}

	/**
	 * 从数据库读取
	 * 
	 * @param comic
	 * @return
	 */
	public boolean addFromDatabase(LocalPartTask comic) {
		// 添加普通的comic, storageid 不为0
		if (comic == null || comic.getStorageID() <= 0) {
			KwDebug.classicAssert(false);
			return false;
		}

		this.lock.lock();
		try {
			this.partArray.add(comic);
			this.hashCodeEx.add(comic.hashCodeEx());
		} finally {
			this.lock.unlock();
		}
		return true;
	}

	/**
	 * Inserts each task whose ID is still 0 and stores the returned row ID in it; a failed insert
	 * stores -1, which is logged.
	 */
	private boolean savePart(SQLiteDatabase database) {
		if (this.partArray.size() == 0)
			return true;
		for (LocalPartTask task : this.partArray) {
			if (task.getStorageID() == 0) {
				try {
					long ret = database.insert("v3_part", null,
							task.getPartContentValues(this.comicid));
					if (ret == -1) {
						LogMgr.e(TAG, "savePart(error): insert " + this.comicid);
					}
					task.setStorageID(ret);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "savePart(error):" + e.getMessage());
				}
			}
		}

		return true;
	}

	/**
	 * Deletes each queued row by ID and logs when the affected count is not 1, then continues with
	 * the next ID.
	 */
	private boolean deletePart(SQLiteDatabase database) {
		if (this.deletePart.size() == 0)
			return true;

		for (long id : this.deletePart) {
			try {
				int ret = database.delete("v3_part", "id = ?",
						new String[] { Long.toString(id) });
				if (ret != 1) {
					LogMgr.e(TAG, "deletePart(error):ret = " + ret);
				}
			} catch (SQLException e) {
				e.printStackTrace();
				LogMgr.e(TAG, "deletePart(error):" + e.getMessage());
			}
		}
		return true;
	}

	/**
	 * Updates queued tasks by storage ID; a task still at ID 0 is only logged.
	 */
	private boolean modifyPart(SQLiteDatabase database) {
		if (this.modifyPart.size() == 0)
			return true;
		for (LocalPartTask task : this.modifyPart) {
			if (task.getStorageID() != 0) {
				try {
					String[] s = new String[] { Long.toString(task
							.getStorageID()) };
					long v = database.update("v3_part",
							task.getPartContentValues(this.comicid), "id = ?", s);
					if (v != 1) {
						LogMgr.e(TAG, "modifyPart(error):" + v);
					}
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "modifyPart(error):" + e.getMessage());
				}
			} else {
				LogMgr.e(TAG, "modifyPart(error):no id");

			}
		}
		return true;
	}

	/**
	 * Set just before the worker is queued and cleared in the worker's finally, so at most one
	 * save worker is pending at a time.
	 */
	private boolean saveRun;

	/***
	 * 保存partlist
	 * 
	 * @return
	 */
	public boolean save() {
		// 上次保存任务没有完成时不再启动
		if (this.saveRun)
			return true;
		if (!this.partSaveFlag)
			return true;

		Runnable run = new Runnable() {

			@Override
			public void run() {
				// The worker holds the list lock for the whole write, so add, remove and setModify
				// wait until it ends; it then rechecks the flag under that lock.
				LocalPartList.this.lock.lock();
				try {
					if (!LocalPartList.this.partSaveFlag)
						return;

					SQLiteDatabase database = DatabaseCenter.getInstance()
							.getWritableDatabase();
					if (!database.isOpen()) {
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("PartList.save");
					database.beginTransaction();
					try {
						// Deletes run first and inserts run before updates, so a task inserted in
						// this run already has its new ID when modifyPart runs.
						deletePart(database);
						savePart(database);
						modifyPart(database);
						database.setTransactionSuccessful();
					} catch (Exception e) {
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false, e);
					} finally {
						try {
							database.endTransaction();
						} catch (Exception e) {

						}
						DatabaseCenter.getInstance().unLock();
					}
				} finally {
					// Runs on every exit, including the early returns for an unset flag or a
					// closed database, so each run ends with saveRun and partSaveFlag false and
					// both queues empty.
					LocalPartList.this.saveRun = false;
					LocalPartList.this.partSaveFlag = false;
					LocalPartList.this.deletePart.clear();
					LocalPartList.this.modifyPart.clear();
					LocalPartList.this.lock.unlock();
				}
			}
		};
		this.saveRun = true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, run);
		return true;
	}

	/**
	 * 从数据库读取一部漫画下的所有离线
	 * 
	 * @param database
	 * @return
	 */
	boolean load(SQLiteDatabase database) {
		Cursor cursor = null;
		try {
			// 根据漫画ID，读取当前漫画下的所有Part
			cursor = database.query("v3_part", null, "comicid = ?", new String[] { this.comicid },
					null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				LocalPartTask task = new LocalPartTask();
				if (task.getInfoFromDatabase(cursor)) {
					if (task.status == LocalPartTask.LocalStatus.Status_DownFinish) {
						task.downcount = task.pageSum;
					} else {
						if (TextUtils.isEmpty(task.path)) {
							task.downcount = 0;
						} else {
							File files[] = KwFileUtils.getFiles(task.path);
							if (files != null)
								task.downcount = files.length;
							else
								task.downcount = 0;

						}
					}
					//由下载中状态变为暂停
					if (task.status == LocalPartTask.LocalStatus.Status_Downing
							|| task.status == LocalPartTask.LocalStatus.Status_Waiting) {
						task.status = LocalPartTask.LocalStatus.Status_Pause;
					}

					this.addFromDatabase(task);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			LogMgr.e(TAG, "loadPart:" + e.getMessage());
			KwDebug.classicAssert(false);
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return true;
	}

}
