/*
 * Holds one video entry and maps part of it to and from a database row. getContentValues writes
 * only animid, listid, thumb, url and localtag, and getInfoFromDatabase reads those back plus the
 * row id, which the storage-ID overrides expose through DBId; the other fields are not stored
 * here.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

public class VideoItem extends FollowItem
{
	private static final long serialVersionUID = 0L;
    public VideoItem()
    {
    	// Sets the inherited type field to 2 for each instance built this way.
    	type = 2;
    }
	public boolean bNew;
	public int id;
	public String name;
	public int prefer;
	public String description;
	public String pubtime;
	public int uid;
	public String uname;
	public String upic;
	public String thumb;
	public String path;
	public String filepath;
	public int width;
	public int height;
	public int duration;
	public int playcount;
	public int commentnum;
	public String tags;
	public boolean localvideo;
	public String url;
	public String localtag;
	public int thumbw;
	public int thumbh;
	public int filesize;
	public int stat = 0;
	public String playid;
	public int tagrank;
	public int tagid;
	/**
	 * Row id of the stored record, set by getInfoFromDatabase or setStorageID; stays 0 until then.
	 */
	private long DBId = 0L;
	public boolean blistpara = false;
	
	
	@Override
	public long getStorageID() {
		return DBId;
	}
	@Override
	public void setStorageID(long id) {
		DBId = id;		
	}
	@Override
	public int hashCodeEx() {
	  // Items with the same animid give equal values.
	  return id;
	}

	/**
	 * Null strings pass through getNotNullString before storing; listid goes only into the row,
	 * not into this object.
	 */
	public ContentValues getContentValues(int listid)
	{
		ContentValues values = new ContentValues();
		values.put("animid", id);
		values.put("listid", listid);
		values.put("thumb", StringUtils.getNotNullString(thumb));
		values.put("url", StringUtils.getNotNullString(url));
		values.put("localtag", StringUtils.getNotNullString(localtag));
		return values;
	}
	
	public boolean getInfoFromDatabase(Cursor c)
	{
		try {
			DBId = c.getLong(c.getColumnIndex("id"));
			id = c.getInt(c.getColumnIndex("animid"));
			// stored links are rewritten from the old name to the current one
			thumb = c.getString(c.getColumnIndex("thumb"));
			thumb = StringUtils.getNotNullString(thumb);
			thumb = thumb.replace("biaoqingdou", "fuciyuan7");
			url = c.getString(c.getColumnIndex("url"));
			url = StringUtils.getNotNullString(url);
			url = url.replace("biaoqingdou", "fuciyuan7");
			localtag = c.getString(c.getColumnIndex("localtag"));
			localtag = StringUtils.getNotNullString(localtag);
		} catch (SQLException e) {
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
}
