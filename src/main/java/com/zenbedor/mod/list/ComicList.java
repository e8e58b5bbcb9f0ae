/*
 * Keeps an in-memory list of ComicInfoBase entries owned by one list row ID and ListType, and
 * writes changes to the "v3_comic" table in batches. The constructor fixes the list ID, which
 * getStorageID returns and which is written as the owner into each item's row. Mutators record new
 * items (storage ID 0), queued row deletions and queued updates under a lock and set a dirty flag.
 * save runs deletes, updates and inserts in one transaction on a pool thread, then clears the
 * queues. hashCodeEx collects item hash codes and gates the scan in indexOfEx.
 */
package com.zenbedor.mod.list;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.database.DatabaseCenter;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ComicList implements Iterable<ComicInfoBase>, Cloneable {
    public static final String TAG="ComicList";
    protected ArrayList<ComicInfoBase> comicArray;
    protected final ListType listType;
    /**
     * Dirty flag set by each mutator that leaves work for save; the saver clears it after every
     * run.
     */
    private boolean musicSaveFlag;
    private Lock lock=new ReentrantLock();
    private Collection<Long> deleteComic =new HashSet<Long>();
    private Collection<ComicInfoBase> modifyComic =new HashSet<ComicInfoBase>();
    private Collection<Integer> hashCodeEx=new HashSet<Integer>();
    private boolean saveRun;
    /**
     * This list's row ID; getStorageID returns it and it is passed to getComicContentValues as the
     * owner.
     */
    protected int id;

	public ComicList(int id,ListType listtype){
		this.id=id;
		this.listType = listtype;
		comicArray = new ArrayList<ComicInfoBase>();
	}
	
	@Override
    public Iterator<ComicInfoBase> iterator() {
	    return comicArray.iterator();
    }
	
	/**
	 * super.clone copies fields by reference, so the lock, the pending sets and hashCodeEx stay
	 * shared with the original; only the array is replaced, with a clone of each item.
	 */
	@Override
	public ComicList clone(){
		ComicList list=null;
		try {
			list = (ComicList) super.clone();
			list.comicArray=new ArrayList<ComicInfoBase>();
			for(ComicInfoBase info:comicArray)
			{
				list.comicArray.add(info.clone());
			}
			
		} catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return list;
    }
	public ListType getType(){
		return listType;
	}

	public int size()
	{
		return comicArray.size(); 
	}
	
	public boolean isEmpty() {
		return comicArray.isEmpty();
	}
	
	public ComicInfoBase get(int index) { 
		return comicArray.get(index);
	}

	public boolean contains(ComicInfoBase object) { 
		return comicArray.contains(object);		
	}
	
	public int indexOf(ComicInfoBase object) {  
		return comicArray.indexOf(object);	
	}

	public int indexOfEx(ComicInfoBase object) {
		if(object==null)
		{
			KwDebug.classicAssert(false);
		}
		// Scans only when the rid's hash code is in hashCodeEx; otherwise it returns -1 without
		// scanning, and a scan compares rid with equals.
		if(hashCodeEx.contains(object.rid.hashCode()))
		{
			for (int i = 0; i < comicArray.size(); i++) {			
				if(comicArray.get(i).rid.equals(object.rid))return i;
			}
		}		
		return -1;
	}
	
	public boolean add(ComicInfoBase object)
	{
		if(object==null)
		{
			KwDebug.classicAssert(false);
			return false;
		}

		// A nonzero storage ID is reset to 0 so saveComic inserts the item as a new row.
		if(object.getStorageID()!=0)
		{
			KwDebug.classicAssert(false);
			object.setStorageID(0);
		}		
		lock.lock();
		try{
			comicArray.add(object);			
			hashCodeEx.add(object.hashCode());
			musicSaveFlag = true;
		}
		finally{
			lock.unlock();
		}
		
		return true;
	}
	/**
	 * A null collection asserts and returns false. Storage IDs are reset before the lock is taken,
	 * then all items are appended and hashed.
	 */
	public boolean add(Collection<ComicInfoBase> musics) {
		if (musics == null) {
			KwDebug.classicAssert(false);
			return false;
		}

		for(ComicInfoBase object:musics)
		{
			if (object.getStorageID() != 0) {
				KwDebug.classicAssert(false);
				object.setStorageID(0);
			}
		}
		lock.lock();
		try{
			comicArray.addAll(musics);
			for(ComicInfoBase object:musics)
			{
				hashCodeEx.add(object.hashCode());
			}
			musicSaveFlag = true;
		}
		finally{
			lock.unlock();
		}
	
		return true;
	}
	
	private boolean saveComic(SQLiteDatabase db)
	{	
		if(comicArray.size()==0)return true;
		for(ComicInfoBase item:comicArray)
		{
			if(item.getStorageID()==0)
			{
				try {
					// getStorageID() here is the list's ID, not the item's.
					long rowID=db.insert("v3_comic", null, item.getComicContentValues(getStorageID()));
					if(rowID==-1)
					{
						LogMgr.e(TAG, "saveMusic(error): insert " + listType.getTypeShowName());
					}
					item.setStorageID(rowID);
				} catch (SQLException e) {
					e.printStackTrace();
					LogMgr.e(TAG, "saveMusic(error):" + e.getMessage());
				}
			}
		}
		return true;
	}
	private boolean deleteComic(SQLiteDatabase db)
	{
		if(deleteComic.size()==0)return true;
		Iterator<Long> idarry=deleteComic.iterator();
		while(idarry.hasNext())
		{
			try 
			{
				int ret=db.delete("v3_comic", "id = ?", new String[] { Long.toString(idarry.next()) });
				if(ret!=1)
				{
					LogMgr.e(TAG, "deleteMusic(error):ret = " + ret);
				}
			}
			catch (SQLException e)
			{
				e.printStackTrace();
				LogMgr.e(TAG, "deleteMusic(error):" + e.getMessage());
			}
			
		}
		return true;
	}
	
	private boolean modifyComic(SQLiteDatabase db) {
		if(modifyComic.size()==0)return true;
		for(ComicInfoBase item:modifyComic)
		{
			if(item.getStorageID()!=0)
			{
				try {
					String[] whereArgs = new String[] { Long.toString(item.getStorageID()) };
					long ret=db.update("v3_comic", item.getComicContentValues(getStorageID()) , "id = ?", whereArgs);
					if(ret!=1)
					{
						LogMgr.e(TAG, "modifyComic(error):" + ret);
					}				
				} catch (SQLException e)
				{
					e.printStackTrace();
					LogMgr.e(TAG, "modifyComic(error):" + e.getMessage());
				}
			}
			else
			{
				LogMgr.e(TAG, "modifyComic(error):no id");
			}
		}
		return true;
	}

	/**
	 * An index outside 0..size-1 asserts and returns null; a stored item queues its row for
	 * deletion and leaves the update queue.
	 */
	public ComicInfoBase remove(int index) { 
		ComicInfoBase item = null;
		if (index >= 0 && index < size()) {
			lock.lock();
			try{
				item = comicArray.get(index);
				if (item.getStorageID() > 0) {
					musicSaveFlag = true;
					deleteComic.add(item.getStorageID());
					modifyComic.remove(item);
				}
				comicArray.remove(index);
				// Removal can leave the hash set oversized, so the trim check runs after every
				// remove.
				resetHashCodeEx();
			}
			finally{
				lock.unlock();
			}
		} else {
			KwDebug.classicAssert(false);
		}
		return item;
	}	

	/**
	 * Rebuilds only past 50 entries and twice the list size: 110 hashes and 40 items gives 55 >
	 * 40, so it rebuilds to 40 hashes.
	 */
	private void resetHashCodeEx() {
		if(hashCodeEx.size()>50)
		{
			if(hashCodeEx.size()/2>comicArray.size())
			{
				hashCodeEx.clear();
				for(ComicInfoBase item: comicArray)
				{
					hashCodeEx.add((item).hashCode());		
				}				
			}
		}
	}
	
	public boolean addFromDatabase(ComicInfoBase object)
	{
		if(object==null || object.getStorageID()<=0)
		{
			KwDebug.classicAssert(false);
			return false;
		}
		lock.lock();
		try{
			comicArray.add(object);
			hashCodeEx.add(object.hashCode());
		}
		finally{
			lock.unlock();
		}
		
		return true;
	}
	
	/**
	 * Items without a positive storage ID have no row to update and are ignored; an item not in
	 * the list (by equals) asserts.
	 */
	public void comicInfoBeModify(ComicInfoBase ci){
		if(ci.getStorageID()<=0){
			return ;
		}
		lock.lock();
		try {
			if (indexOf(ci)!=-1){
				if(!modifyComic.contains(ci)){
					musicSaveFlag = true;
					modifyComic.add(ci);
				}
			
			}else{
				LogMgr.e(TAG, "MusicInfoBeModify: no music");
				KwDebug.classicAssert(false);
			}
		} finally{
			lock.unlock();
		}
		
	}

    public long getStorageID() {
    	return id;
    }
	
	/**
	 * Returns false only when a save is already scheduled; with nothing changed it returns true
	 * without scheduling.
	 */
	public boolean save()
	{
		if(saveRun)return false;
		if (!musicSaveFlag)return true;
		Runnable saver=new Runnable(){
			public void run(){
				lock.lock();
				try 
				{
					if (!musicSaveFlag)return;
					SQLiteDatabase db = DatabaseCenter.getInstance().getWritableDatabase();
					if (!db.isOpen())
					{
						KwDebug.classicAssert(false);
						return;
					}
					DatabaseCenter.getInstance().lock("ComicList.save");
					db.beginTransaction();
					try
					{
					    // Deletes run, then updates of queued rows, then inserts of items with
					    // storage ID 0, all in one transaction that rolls back on any caught
					    // exception.
					    deleteComic(db);	
					    modifyComic(db);	
					    saveComic(db);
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
					saveRun=false;
					musicSaveFlag =false;
					deleteComic.clear();
					modifyComic.clear();
					lock.unlock();
				}
			}
		};
		saveRun=true;
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, saver);
		return true;
	}

}
