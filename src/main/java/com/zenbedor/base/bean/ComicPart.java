/*
 * Describes one chapter of a comic; ComicInfoBase.clone copies it through clone, and its type enum
 * maps ints by ordinal.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;

public class ComicPart implements Cloneable, Serializable
{
	private static final long serialVersionUID = 1L;
	public String id = "";						//章节id
	public String name = "";					//章节名称
	public String sectionurl;					//网页url
	public boolean bNew;						//该章节是否是新的，在客户端是否第一次读取
	public int pageSum;							//该章节的总页数
	public int index;							//当前章节的位置
	public COMIC_PART_TYPE type;				//章节类型,0,章 、1,回

	public enum COMIC_PART_TYPE
	{
		CMPART_VOLUME,						//卷，更名为章
		CMPART_ISSUE,						//期，更名为回

		;

		//int 转化为该类型
		public static COMIC_PART_TYPE valueOf(int value)
		{
			// Any int other than 0 or 1 falls back to CMPART_VOLUME.
			if (value < 0 || value >= values().length)
			{
				return CMPART_VOLUME;
			}
			return values()[value];
		}
	}

	public ComicPart clone()
	{
		try
		{
			ComicPart other = (ComicPart) super.clone();
			return  other;
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Hashes only name, so parts with equal names give equal values; name starts as an empty
	 * string.
	 */
	public int hashCodeEx()
	{
		return name.hashCode();
	}
}
