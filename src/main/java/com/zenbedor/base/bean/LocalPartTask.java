/*
 * Extends a comic part with its offline download state and maps it to and from a database row.
 * getPartContentValues writes the part's fields and its status, and getInfoFromDatabase reads them
 * back from a cursor, so the two must agree on column names. Progress fields such as downcount,
 * downserver and curDownPercent are not written to the row.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

/**
 * A chapter queued for or done with offline download, stored in v3_part.
 */
public class LocalPartTask extends ComicPart
{
	private static final long serialVersionUID = 0L;
	private long DBId = 0L;					//该项在数据库中的ID，仅用于存数据库
	public LocalStatus status;				//下载状态
	public String path;						//章节图片所在的目录
	public int downcount;					//已下载的页数
	public int downserver;					//当前页用到第几个下载地址，0到3
	public int curTaskId;					//当前页的下载任务ID
	public double curDownPercent;			//当前页的下载进度，0到1

	/**
	 * The position of each constant is its stored int code, so new constants must go at the end.
	 */
	public enum LocalStatus
	{
		Status_Waiting,						//等待下载
		Status_Downing,						//正在下载
		Status_Pause,						//暂停
		Status_DownFinish,					//下载完成
		Status_DownFailed,					//下载失败

		;

		//int 转化为该类型
		public static LocalStatus valueOf(int value)
		{
			// Codes out of range fall back to waiting: 7 or -1 gives Status_Waiting, while 3 gives
			// Status_DownFinish.
			if (value < 0 || value >= values().length)
			{
				return Status_Waiting;
			}
			return values()[value];
		}
	}

	public long getStorageID()
	{
		return DBId;
	}

	public void setStorageID(long id)
	{
		DBId = id;
	}

	/**
	 * Share of the chapter downloaded, 0 to 1: the finished pages plus the progress of the
	 * current one.
	 */
	public double getDownPercent()
	{
		// A part with no known page count reports 0 instead of dividing by zero. For example,
		// pageSum 20, downcount 5 and curDownPercent 0.5 give 5.5 / 20 = 0.275.
		if (pageSum <= 0)
		{
			return 0;
		}
		return (downcount + curDownPercent) / pageSum;
	}

	/**
	 * comicid comes from the caller and is not kept on the object. status must be set before this
	 * call, because its ordinal is read without a null check. The inherited index is stored in the
	 * pos column.
	 */
	public ContentValues getPartContentValues(String comicid)
	{
		ContentValues values = new ContentValues();
		values.put("partid", StringUtils.getNotNullString(id));
		values.put("comicid", StringUtils.getNotNullString(comicid));
		values.put("name", StringUtils.getNotNullString(name));
		values.put("pagesum", pageSum);
		values.put("sectionurl", StringUtils.getNotNullString(sectionurl));
		values.put("new", bNew ? 1 : 0);
		// A part whose list gave no type is stored as the first type.
		values.put("type", type == null ? 0 : type.ordinal());
		values.put("path", StringUtils.getNotNullString(path));
		values.put("status", status.ordinal());
		values.put("pos", index);
		return values;
	}

	/**
	 * Restores the row id and the stored fields, but comicid is not read back. sectionurl and path
	 * skip getNotNullString, so they can come back null. The result is true in every case; a
	 * SQLException is printed and passed to KwDebug.classicAssert(false).
	 */
	public boolean getInfoFromDatabase(Cursor c)
	{
		try
		{
			DBId = c.getLong(c.getColumnIndex("id"));
			id = StringUtils.getNotNullString(c.getString(c.getColumnIndex("partid")));
			name = StringUtils.getNotNullString(c.getString(c.getColumnIndex("name")));
			pageSum = c.getInt(c.getColumnIndex("pagesum"));
			sectionurl = c.getString(c.getColumnIndex("sectionurl"));
			bNew = c.getInt(c.getColumnIndex("new")) == 1;
			type = COMIC_PART_TYPE.valueOf(c.getInt(c.getColumnIndex("type")));
			path = c.getString(c.getColumnIndex("path"));
			status = LocalStatus.valueOf(c.getInt(c.getColumnIndex("status")));
			index = c.getInt(c.getColumnIndex("pos"));
		} catch (SQLException e)
		{
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
}
