/*
 * Holds one song, either listed online or found on the device, and maps its online part to a
 * database row for saved lists. getContentValues and getInfoFromDatabase match each other column
 * for column. The local-file fields, counts, pubtime and bnew never go into the row, so a song
 * loaded from the row has them at their defaults.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;

public class MusicItem extends FollowItem
{
	private static final long serialVersionUID = 0L;
	/**
	 * Sets the music type code of FollowItem, so code that checks type can cast the item to
	 * MusicItem.
	 */
	public MusicItem()
	{
		type = 3;
	}
	public int id;
	public String name;						//歌名
	public String artist;					//歌手
	public int uid;							//上传者
	public String uname;
	public String upic;
	public String thumb;
	public String url;
	public String description;
	public String pubtime;
	public int width;						//封面宽
	public int height;						//封面高
	public int duration;					//时长，秒
	public int prefer;
	public int commentnum;
	public boolean bnew;
	// 本地歌曲和上传用
	public String filepath;
	public long filesize;
	public String bitrate;
	public String format;
	public String source;					//扫描到的来源
	public String tag;
	public String thumbpath;				//本地封面
	public String osstoken;

	/**
	 * Returns the song id, so two objects for the same song give the same value even though their
	 * row ids differ.
	 */
	@Override
	public int hashCodeEx()
	{
		return id;
	}

	/**
	 * listid picks the saved list the row belongs to. The column names must match those read in
	 * getInfoFromDatabase, where h and w hold height and width and des holds description.
	 */
	public ContentValues getContentValues(int listid)
	{
		ContentValues values = new ContentValues();
		values.put("musicid", id);
		values.put("listid", listid);
		values.put("thumb", StringUtils.getNotNullString(thumb));
		values.put("url", StringUtils.getNotNullString(url));
		values.put("artist", StringUtils.getNotNullString(artist));
		values.put("name", StringUtils.getNotNullString(name));
		values.put("des", StringUtils.getNotNullString(description));
		values.put("h", height);
		values.put("w", width);
		values.put("dur", duration);
		values.put("uname", StringUtils.getNotNullString(uname));
		values.put("upic", StringUtils.getNotNullString(upic));
		values.put("uid", uid);
		return values;
	}

	/**
	 * The id column is the row id and goes to setStorageID, while musicid is the song's own id.
	 * Returns true even when a SQLException was caught, after printing it and calling
	 * KwDebug.classicAssert(false).
	 */
	public boolean getInfoFromDatabase(Cursor c)
	{
		try
		{
			setStorageID(c.getLong(c.getColumnIndex("id")));
			id = c.getInt(c.getColumnIndex("musicid"));
			thumb = StringUtils.getNotNullString(c.getString(c.getColumnIndex("thumb")));
			url = StringUtils.getNotNullString(c.getString(c.getColumnIndex("url")));
			artist = StringUtils.getNotNullString(c.getString(c.getColumnIndex("artist")));
			name = StringUtils.getNotNullString(c.getString(c.getColumnIndex("name")));
			description = StringUtils.getNotNullString(c.getString(c.getColumnIndex("des")));
			height = c.getInt(c.getColumnIndex("h"));
			width = c.getInt(c.getColumnIndex("w"));
			duration = c.getInt(c.getColumnIndex("dur"));
			uname = StringUtils.getNotNullString(c.getString(c.getColumnIndex("uname")));
			upic = StringUtils.getNotNullString(c.getString(c.getColumnIndex("upic")));
			uid = c.getInt(c.getColumnIndex("uid"));
		} catch (SQLException e)
		{
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
}
