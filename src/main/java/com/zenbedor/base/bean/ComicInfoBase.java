/*
 * Describes one comic work and maps it to and from a database row: getComicContentValues turns the
 * fields into a ContentValues for a given list ID, and getInfoFromDatabase fills them from a
 * Cursor row. Enum fields are stored by ordinal and read back through the ComicDef valueOf(int)
 * helpers. The row ID lives privately in DBId and is cleared when the object is cloned.
 */
package com.zenbedor.base.bean;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.text.TextUtils;

import com.zenbedor.base.bean.ComicDef.COMIC_AREA;
import com.zenbedor.base.bean.ComicDef.COMIC_TYPE;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.mod.list.LocalPartList;

import java.io.Serializable;
import java.util.ArrayList;

public class ComicInfoBase extends CommonItem implements Cloneable, Serializable
{

	private static final long serialVersionUID = 0L;
	/**
	 * Starts at 0 and is set from the id column by getInfoFromDatabase or by setStorageID; clone
	 * resets it to 0.
	 */
	private long DBId = 0L;					//该项在数据度中的ID，仅用于存数据库
	public String rid = "";					//作品ID
	public String name = "";				//作品名
	public String thumbnailImg = "";		//作品缩略图地址
	public String cartoonist = "";			//作品作者
	public String updateTime = "";			//作品最后更新时间
	public String nextUpdateTime = "";		//下一期更新时间
	public COMIC_AREA area;					//作品地区
	public COMIC_TYPE type;					//作品类型
	public String intro = "";				//作品简介
	public boolean bEnd;					//该作品是否完结
	public boolean bLine;					//该作品是否可在线观看
	public boolean bRestore;				//是否是本地缓存的漫画
	public boolean bUpdate;					//下一期有更新

	public int favoriteNum;					//收藏数
	public int watchNum;					//观看数
	public int ranking;						//排名
	public float score;						//评分

	public String recentPart;					//最近更新集数
	public String lastReadPartId;				//最后看的集ID

	public String partInfoPath;					//章节信息在本地的存储路径
	public String thumbImagePath = "";			//缩略图存储在本地的路径

	public int workVersion;						//该作品的版本
	public String source;						//数据源
	public int scoreNum;							//评分的人数

	public boolean needUpdate;						//是否需要更新，在本地存储一个状态，记录是否需要更新section


	public ArrayList<ComicPart> arrComicParts;	//分集目录
	/**
	 * clone copies this reference as is, so an original and its clone share one LocalPartList.
	 */
	public LocalPartList localPartList;			//为方便存数据库用，每个comicinfo存一份list

	public long getStorageID()
	{
		return DBId;
	}

	public void setStorageID(long id)
	{
		DBId = id;
	}

	/**
	 * Hashes only rid, so two objects with the same work ID hash alike and an empty rid gives 0.
	 */
	public int hashCode()
	{
		return TextUtils.isEmpty(rid) ? 0 : rid.hashCode();
	}

	public ComicInfoBase clone()
	{
		try
		{
			ComicInfoBase other = (ComicInfoBase) super.clone();
			other.DBId = 0L;
			if (arrComicParts != null)
			{
				// Each ComicPart is cloned into a new list, so editing parts on the copy leaves
				// the original's parts untouched.
				other.arrComicParts = new ArrayList<ComicPart>();
				for (int i = 0; i < arrComicParts.size(); i++)
				{
					other.arrComicParts.add(arrComicParts.get(i).clone());
				}
			}
			return  other;
		} catch (CloneNotSupportedException e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * The caller supplies the list ID, which is written to listid; DBId is not among the written
	 * columns.
	 */
	public ContentValues getComicContentValues(long listID)
	{
		ContentValues values = new ContentValues();
		values.put("comicid", rid);
		values.put("listid", listID);
		values.put("name", StringUtils.getNotNullString(name));
		values.put("thumbnail", StringUtils.getNotNullString(thumbnailImg));
		values.put("cartoonist", StringUtils.getNotNullString(cartoonist));
		values.put("updatetime", StringUtils.getNotNullString(updateTime));
		values.put("nextupdatetime", StringUtils.getNotNullString(nextUpdateTime));
		values.put("intro", StringUtils.getNotNullString(intro));
		values.put("end", bEnd ? 1 : 0);
		values.put("restore", bUpdate ? 1 : 0);
		// Enums go in as ordinals, e.g. COMIC_AREA_JAPAN as 2, matching what
		// COMIC_AREA.valueOf(int) reads back.
		values.put("area", area.ordinal());
		values.put("type", type.ordinal());
		values.put( "favoritenum", favoriteNum);
		values.put( "watchnum", watchNum);
		values.put("ranking", ranking);
		values.put("score", score);
		values.put("source",StringUtils.getNotNullString(source));
		values.put("recentpart", StringUtils.getNotNullString(recentPart));
		values.put("lastreadpart", StringUtils.getNotNullString(lastReadPartId));
		values.put("version", workVersion);
		values.put("needupdate", needUpdate ? 1 : 0);
		values.put("partinfo", StringUtils.getNotNullString(partInfoPath));
		return values;
	}

	/**
	 * Reads each column by name from the cursor's current row, so the caller must have moved the
	 * cursor onto a row first; the result is true on both the normal and the SQLException path.
	 */
	public boolean getInfoFromDatabase(Cursor cursor)
	{
		try
		{
			DBId = cursor.getLong(cursor.getColumnIndex("id"));
			rid = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("comicid")));
			cursor.getInt(cursor.getColumnIndex("listid"));
			name = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("name")));
			thumbnailImg = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("thumbnail")));
			cartoonist = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("cartoonist")));
			updateTime = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("updatetime")));
			nextUpdateTime = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("nextupdatetime")));
			intro = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("intro")));
			bEnd = (cursor.getInt(cursor.getColumnIndex("end")) == 1) ? true : false;
			bUpdate = (cursor.getInt(cursor.getColumnIndex("restore")) == 1) ? true : false;
			// An ordinal outside the enum's range, such as 9 for area, comes back as the ALL
			// constant instead of failing.
			area = COMIC_AREA.valueOf(cursor.getInt(cursor.getColumnIndex("area")));
			type = COMIC_TYPE.valueOf(cursor.getInt(cursor.getColumnIndex("type")));
			favoriteNum = cursor.getInt(cursor.getColumnIndex("favoritenum"));
			watchNum = cursor.getInt(cursor.getColumnIndex("watchnum"));
			ranking = cursor.getInt(cursor.getColumnIndex("ranking"));
			score = cursor.getFloat(cursor.getColumnIndex("score"));
			// Unlike the other text columns, source, recentpart and lastreadpart are not passed
			// through getNotNullString, so a null column stays null here.
			source = cursor.getString(cursor.getColumnIndex("source"));
			recentPart = cursor.getString(cursor.getColumnIndex("recentpart"));
			lastReadPartId = cursor.getString(cursor.getColumnIndex("lastreadpart"));
			workVersion = cursor.getInt(cursor.getColumnIndex("version"));

			needUpdate = (cursor.getInt(cursor.getColumnIndex("needupdate")) == 1) ? true : false;
			partInfoPath = StringUtils.getNotNullString(cursor.getString(cursor.getColumnIndex("partinfo")));
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			KwDebug.classicAssert(false);
		}
		return true;
	}

}
