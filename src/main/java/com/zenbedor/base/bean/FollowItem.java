/*
 * Gives every followed item a type code, the id of the followed entry, and a database row id kept
 * apart from the content's own id.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;

/**
 * Base of the items a follow feed or a message can point at; type tells which subclass an item
 * is, so callers check it before they cast.
 */
public class FollowItem extends CommonItem implements Serializable
{
	private static final long serialVersionUID = 0L;
	public int type;						//0 动态 FeedItem，1 图片 PicItem，2 动画 VideoItem，3 音乐 MusicItem，4 攻略 TaptapItem；-1 服务器返回fail
	public int followid;					//关注动态的条目ID，与内容自身的id不同
	private long DBId = 0L;					//该项在数据库中的ID，仅用于存数据库

	/**
	 * Returns 0 until setStorageID runs, which the subclasses do when they load a row from a
	 * cursor.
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
	 * Subclasses kept in a stored list override this with their own id.
	 */
	public int hashCodeEx()
	{
		return 0;
	}
}
