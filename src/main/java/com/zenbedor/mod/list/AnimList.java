/*
 * Keeps an in-memory list of VideoItem entries for one list ID and writes its changes to the
 * "anim" SQLite table in batches. The mutating methods record pending work under a lock. New items
 * carry storage ID 0 and are inserted later, removed stored items queue their row IDs for
 * deletion, and items passed to setModify are queued for update. load must run first because it
 * sets the list ID written into each row. save then hands the pending work to a pool thread, which
 * applies it in one transaction and clears the queues. Reads such as size, get and iterator do not
 * take the lock.
 */
package com.zenbedor.mod.list;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.VideoItem;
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

public class AnimList implements Iterable<VideoItem>, Cloneable, Serializable {
    private static final long serialVersionUID = 1L;
    public static final String TAG="AnimList";
	protected ArrayList<VideoItem> animArray = new ArrayList<VideoItem>();
	private Lock lock=new ReentrantLock();
	/**
	 * Dirty flag set by each mutator that leaves work for save; the background saver clears it
	 * whether or not the write succeeded.
	 */
	private boolean novelSaveFlag=false;
	/**
	 * Holds VideoItem.hashCodeEx values of items loaded from the database; resetHashCodeEx shrinks
	 * it when it grows well past the list size.
	 */
	private Collection<Integer> hashCodeEx=new HashSet<Integer>();
	private Collection<VideoItem> modifyAnim=new HashSet<VideoItem>();
    /**
     * Row IDs of stored items removed since the last save.
     */
    private Collection<Long> deleteAnim =new HashSet<Long>();
    /**
     * Set by load and passed to getContentValues so every written row carries this list's ID.
     */
    private int mListid;
    /**
     * True from the moment save schedules a job until that job's finally block, so save calls in
     * between schedule nothing.
     */
    private boolean saveRun;
	public AnimList(){
	}
	
	@Override
    public Iterator<VideoItem> iterator() {
	    return animArray.iterator();
    }

	public int size()
	{
		return animArray.size(); 
	}
	
	public boolean isEmpty() {
		return animArray.isEmpty();
	}
	
	public VideoItem get(int index) {
		return animArray.get(index);
	}

	public boolean contains(VideoItem object) {
		return animArray.contains(object);		
	}
	
	public int indexOf(VideoItem object) {
		return animArray.indexOf(object);	
	}

	/**
	 * Matches on the id field with ==, so another instance with the same id is found; returns -1
	 * when nothing matches.
	 */
	public int indexOfEx(VideoItem object) {
		if(object==null)
		{
			KwDebug.classicAssert(false);
		}
		for (int i = 0; i < animArray.size(); i++) {
			if(animArray.get(i).id==object.id)return i;
		}
		return -1;
	}
	
	public boolean add(VideoItem object)
	{
		if(object==null)
		{
			KwDebug.classicAssert(false);
			return false;
		}

		// A nonzero storage ID means the item already has a row; it is reset to 0 so saveAnim
		// inserts it as a new row.
		if(object.getStorageID()!=0)
		{
			KwDebug.classicAssert(false);
			object.setStorageID(0);
		}		
		lock.lock();
		try{
				animArray.add(object);
				novelSaveFlag =true;
		}
		finally{
			lock.unlock();
		}
		
		return true;
	}
	/**
	 * Replaces the whole content; the items it replaces are not added to deleteAnim, so their rows
	 * stay in the table.
	 */
	public boolean addall(ArrayList<VideoItem> nrr)
	{
		lock.lock();
		try{
			animArray.clear();
			animArray.addAll(nrr);
			resetHashCodeEx();
			novelSaveFlag =true;
		}
		finally{
			lock.unlock();
		}
		
		return true;
	}
	
	public void setModify(VideoItem animInfo) {
		lock.lock();
		try{
			// Only items already in the list (by equals) are queued, and the set check keeps
			// repeat calls from re-marking the list dirty.
			if(contains(animInfo))
			{
				if(!modifyAnim.contains(animInfo))
				{
					modifyAnim.add(animInfo);
					novelSaveFlag=true;
				}
			}
		}
		finally{
			lock.unlock();
		}

	}
	
	/**
	 * An index outside 0..size-1 asserts and returns null. An item with a positive storage ID
	 * queues its row for deletion and leaves the update queue. Its storage ID is then zeroed so
	 * that a later add inserts it afresh.
	 */
	public VideoItem remove(int index) {
		VideoItem item = null;
		if (index >= 0 && index < size()) {
			lock.lock();
			try{
				item = animArray.get(index);
				if (item.getStorageID() > 0) {
					novelSaveFlag =true;
					deleteAnim.add(item.getStorageID());
					modifyAnim.remove(item);
				}
				animArray.remove(index);
				item.setStorageID(0);
			}
			finally{
				lock.unlock();
			}
		} else {
			KwDebug.classicAssert(false);
		}
		return item;
	}	
	public void removeall() {
		lock.lock();
		try{
			for(VideoItem item:animArray)
			{
				if (item.getStorageID() > 0) {
					novelSaveFlag =true;
					deleteAnim.add(item.getStorageID());
					modifyAnim.remove(item);
				}
			}
			animArray.clear();
			resetHashCodeEx();
		}
		finally{
			lock.unlock();
		}
	}


	/**
	 * Rebuilds only when the set has more than 50 entries and more than twice the list size: 120
	 * hashes and 50 items gives 60 > 50, so it rebuilds to 50; 120 hashes and 70 items is kept.
	 */
	private void resetHashCodeEx() {
		if(hashCodeEx.size()>50)
		{
			if(hashCodeEx.size()/2>animArray.size())
			{
				hashCodeEx.clear();
				for(VideoItem item:animArray)
				{
					hashCodeEx.add(item.hashCodeEx());		
				}				
			}
		}
	}
	/**
	 * Requires a positive storage ID, since the row already exists; the dirty flag is not set.
	 */
	public boolean addFromDatabase(VideoItem object)
	{
		if(object==null || object.getStorageID()<=0)
		{
			KwDebug.classicAssert(false);
			return false;
		}
		lock.lock();
		try{
			animArray.add(object);
			hashCodeEx.add(object.hashCodeEx());
		}
		finally{
			lock.unlock();
		}
		
		return true;
	}
	
	private boolean saveAnim(SQLiteDatabase db)
	{	
		if(animArray.size()==0)return true;
		for(VideoItem item:animArray)
		{
			if(item.getStorageID()==0)
			{
				try {
					long rowID=db.insert("anim", null, item.getContentValues(mListid));
					if(rowID==-1)
					{
						LogMgr.e(TAG, "saveAnim(error): insert 1");
					}
					// The returned row ID is stored as is, including -1 when the insert failed.
					item.setStorageID(rowID);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveAnim(error):" + e.getMessage());
				}
			}
		}
		return true;
	}
	private boolean deleteAnim(SQLiteDatabase db)
	{
		if(deleteAnim.size()==0)return true;
		Iterator<Long> idarry=deleteAnim.iterator();
		while(idarry.hasNext())
		{
			try 
			{
				// Deletes by primary key, one row per queued ID; a count other than 1 is only
				// logged.
				int ret=db.delete("anim", "id = ?", new String[] { Long.toString(idarry.next()) });
				if(ret!=1)
				{
					LogMgr.e(TAG, "deleteAnim(error):ret = " + ret);
				}
			} 
			catch (SQLException e)
			{
				e.printStackTrace();
				LogMgr.e(TAG, "deleteAnim(error):" + e.getMessage());
			}
			
		}
		return true;
	}
	
	private boolean modifyAnim(SQLiteDatabase db) {
		if(modifyAnim.size()==0)return true;
		for(VideoItem item:modifyAnim)
		{
			if(item.getStorageID()!=0)
			{
				try {
					String[] whereArgs = new String[] { Long.toString(item.getStorageID()) };
					long ret=db.update("anim", item.getContentValues(mListid) , "id = ?", whereArgs);
					if(ret!=1)
					{
						LogMgr.e(TAG, "modifyAnim(error):" + ret);
					}				
				} catch (SQLException e)
				{
					e.printStackTrace();
					LogMgr.e(TAG, "modifyAnim(error):" + e.getMessage());
				}
			}
			else
			{
				LogMgr.e(TAG, "modifyAnim(error):no id");
			}
		}
		return true;
	}
	
	/**
	 * Always returns true, and returns at once when a save is already scheduled or nothing
	 * changed.
	 */
	public boolean save()
	{
		if(saveRun)return true;
		if (!novelSaveFlag)return true;
		Runnable saver=new Runnable(){
			public void run(){
				// The saver holds the list lock for the whole write, so mutators block until it
				// ends; the flag is rechecked because it may have been cleared meanwhile.
				lock.lock();
				try 
				{
					if (!novelSaveFlag)return;
					SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
					if (!db.isOpen())
					{
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("AnimList.save");
					db.beginTransaction();
					try
					{
					    // Deletes run first, then inserts of items with storage ID 0, then updates
					    // of queued items.
					    deleteAnim(db);								
					    saveAnim(db);	
					    modifyAnim(db);
						db.setTransactionSuccessful();
					} 
					catch (Exception e)
					{
						e.printStackTrace();
						LogMgr.e(TAG, "save(error):" + e.getMessage());
						KwDebug.classicAssert(false,e);
					}
					finally
					{
						try{
							db.endTransaction();
						}catch (Exception e) {}
						
						DatabaseCenter.getInstance().unLock();
					}
				}
				finally {
					// Runs after success, rollback or an early return, so the queued changes are
					// dropped either way.
					saveRun=false;
					novelSaveFlag =false;
					deleteAnim.clear();
					modifyAnim.clear();
					lock.unlock();
				}
			}
		};
		saveRun=true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, saver);
		return true;
	}

	/**
	 * Adds every row whose listid matches, through addFromDatabase, to whatever the list already
	 * holds. Rows that getInfoFromDatabase rejects are skipped. It returns true even after an
	 * SQLException, and the cursor is closed in finally.
	 */
	boolean load(SQLiteDatabase db, int mListid) {
		Cursor cursor=null;
		try{
			String[] args={mListid+""};
			this.mListid=mListid;
			cursor = db.query("anim",
					null,
					"listid = ?",
					args,
					null, null, null);

			while(cursor!=null && cursor.moveToNext())
			{
				VideoItem item=new VideoItem();
				if (item.getInfoFromDatabase(cursor))
				{
					addFromDatabase(item);
				}				
			}		
		}catch(SQLException e)
		{
			e.printStackTrace();
			LogMgr.e(TAG, "loadAnim:"+e.getMessage());
			KwDebug.classicAssert(false);
		}
		finally
		{
			if(cursor !=null && cursor.isClosed()!=true)
			{
				cursor.close();
			}
		}
		return true;
	}
}
