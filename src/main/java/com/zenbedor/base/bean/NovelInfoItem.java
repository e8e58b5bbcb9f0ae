/*
 * Holds one uploaded novel with its download and reading progress, and maps it to a row of a saved
 * list. The row keeps the novel id as text, which getInfoFromDatabase turns back into an int.
 * downsize, isDowning and uploadtime are not stored, so they start at their defaults after a load.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.StringUtils;

import java.io.Serializable;

public class NovelInfoItem implements Serializable
{
	private static final long serialVersionUID = 0L;
	private long DBId = 0L;					//该项在数据库中的ID，仅用于存数据库
	public int id;
	public String title;
	public String author;
	public int uid;							//上传者
	public String uname;
	public String des;
	public String url;
	public String uploadtime;
	public long filesize;					//文件大小，字节
	public long downsize;					//已下载的字节
	public int readpos;						//读到的位置，字节
	public boolean isDowning;

	/**
	 * The row id, 0 until getInfoFromDatabase or setStorageID sets it; it is separate from the
	 * novel id.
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
	 * Returns the novel id, so the same novel matches across lists.
	 */
	public int hashCodeEx()
	{
		return id;
	}

	//本地缓存文件
	public String getNovelPath()
	{
		// The file name is just the id, for example 42, joined directly onto the string that
		// KwDirs.getDir returns.
		return KwDirs.getDir(KwDirs.NOVEL_CACHE) + id;
	}

	/**
	 * Read position as a percentage of the file, 0 to 100; 0 while the size is unknown.
	 */
	public double getReadPercent()
	{
		if (filesize <= 0)
		{
			return 0;
		}
		// Multiplying by 100.0 makes the division floating point; for example, readpos 512 of a
		// filesize of 2048 gives 25.0.
		return readpos * 100.0 / filesize;
	}

	/**
	 * para has no field; it is written empty because the column may not be null.
	 */
	public ContentValues getContentValues(int listid)
	{
		ContentValues values = new ContentValues();
		// The id is written as text, so 42 becomes the string 42, and it is parsed back when read.
		values.put("novelid", "" + id);
		values.put("listid", listid);
		values.put("title", StringUtils.getNotNullString(title));
		values.put("author", StringUtils.getNotNullString(author));
		values.put("url", StringUtils.getNotNullString(url));
		values.put("uid", uid);
		values.put("uname", StringUtils.getNotNullString(uname));
		values.put("filesize", filesize);
		values.put("readpos", readpos);
		values.put("des", StringUtils.getNotNullString(des));
		values.put("para", "");
		return values;
	}

	/**
	 * Restores the stored columns. The novelid text is parsed with StringUtils.String2Int, with 0
	 * given as the default. Returns true even when a SQLException was caught.
	 */
	public boolean getInfoFromDatabase(Cursor c)
	{
		try
		{
			DBId = c.getLong(c.getColumnIndex("id"));
			id = StringUtils.String2Int(c.getString(c.getColumnIndex("novelid")), 0);
			title = StringUtils.getNotNullString(c.getString(c.getColumnIndex("title")));
			author = StringUtils.getNotNullString(c.getString(c.getColumnIndex("author")));
			url = StringUtils.getNotNullString(c.getString(c.getColumnIndex("url")));
			uid = c.getInt(c.getColumnIndex("uid"));
			uname = StringUtils.getNotNullString(c.getString(c.getColumnIndex("uname")));
			filesize = c.getLong(c.getColumnIndex("filesize"));
			readpos = c.getInt(c.getColumnIndex("readpos"));
			des = StringUtils.getNotNullString(c.getString(c.getColumnIndex("des")));
		} catch (SQLException e)
		{
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
}
