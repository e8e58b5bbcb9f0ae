/*
 * Holds one uploaded picture or album with its uploader, tags and counts. It carries the picture
 * type code of FollowItem and can save a short form of itself to a database list.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;

import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.StringUtils;

public class PicItem extends FollowItem
{
	private static final long serialVersionUID = 0L;
	public PicItem()
	{
		// Sets the picture type code, so code that checks FollowItem.type can cast the item to
		// PicItem.
		type = 1;
	}
	public int id;
	public int channelid;
	public String channelname;				//null 时不显示频道
	public String thumb;
	public String url;
	public int width;
	public int height;
	public int userid;
	public String userpic;
	public String username;
	public String uploadtime;
	public String usercontent;				//上传者的描述
	public String tags;						//以","或"，"分隔
	public int prefer;						//花的数量
	public int childnum;					//大于0是图集
	public int commentnum;
	public String path;						//保存到本地的路径

	/**
	 * Judges by the url's file extension; calling equals on the literal makes a null extension
	 * give false instead of throwing.
	 */
	public boolean isgif()
	{
		return "gif".equals(KwFileUtils.getFileExtension(url));
	}

	@Override
	public int hashCodeEx()
	{
		// Returns the picture id, so the same picture matches across lists whatever its row id.
		return id;
	}

	/**
	 * Only picid, listid and thumb are stored, so a loaded item has no url or other fields.
	 */
	public ContentValues getContentValues(int listid)
	{
		ContentValues values = new ContentValues();
		values.put("picid", id);
		values.put("listid", listid);
		values.put("thumb", StringUtils.getNotNullString(thumb));
		return values;
	}

	/**
	 * The id column goes to setStorageID, while picid is the picture id. Returns true even when a
	 * SQLException was caught.
	 */
	public boolean getInfoFromDatabase(Cursor c)
	{
		try
		{
			setStorageID(c.getLong(c.getColumnIndex("id")));
			id = c.getInt(c.getColumnIndex("picid"));
			thumb = StringUtils.getNotNullString(c.getString(c.getColumnIndex("thumb")));
		} catch (SQLException e)
		{
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}
}
