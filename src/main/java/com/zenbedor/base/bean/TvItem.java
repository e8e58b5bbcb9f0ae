/*
 * Holds a TV channel and writes it to, or reads it from, a row of a database list. It keeps its
 * own row id because it extends CommonItem rather than FollowItem.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

import java.io.Serializable;

/**
 * A TV channel. Only tvid, title, des and thumb are stored for the recently watched list.
 */
public class TvItem extends CommonItem implements Serializable
{
	private static final long serialVersionUID = 0L;
	private long DBId = 0L;					//该项在数据库中的ID，仅用于存数据库
	public int id;							//房间号
	public String title;
	public String des;						//公告
	public String thumb;
	public int uid;							//主播
	public String uname;
	public String upic;
	public int rank;						//热度

	/**
	 * The row id, 0 until getInfoFromDatabase or setStorageID sets it.
	 */
	public long getStorageID()
	{
		return DBId;
	}

	public void setStorageID(long id)
	{
		DBId = id;
	}

	/**
	 * Returns the room id, so the same channel matches across lists.
	 */
	public int hashCodeEx()
	{
		return id;
	}

	/**
	 * listid picks the list the row belongs to, and the column names must match those in
	 * getInfoFromDatabase.
	 */
	public ContentValues getContentValues(int listid)
	{
		ContentValues values = new ContentValues();
		values.put("tvid", id);
		values.put("listid", listid);
		values.put("title", StringUtils.getNotNullString(title));
		values.put("des", StringUtils.getNotNullString(des));
		values.put("thumb", StringUtils.getNotNullString(thumb));
		return values;
	}

	/**
	 * Restores the row id from the id column and the room from tvid; uid, uname, upic and rank
	 * stay at their defaults. Returns true even when a SQLException was caught.
	 */
	public boolean getInfoFromDatabase(Cursor c)
	{
		try
		{
			DBId = c.getLong(c.getColumnIndex("id"));
			id = c.getInt(c.getColumnIndex("tvid"));
			title = StringUtils.getNotNullString(c.getString(c.getColumnIndex("title")));
			des = StringUtils.getNotNullString(c.getString(c.getColumnIndex("des")));
			thumb = StringUtils.getNotNullString(c.getString(c.getColumnIndex("thumb")));
		} catch (SQLException e)
		{
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
}
