/*
 * Holds one post as read from the server: its author, text, counts and pictures. Through
 * FollowItem it also carries a type and a storage id, so it sits in the same lists as the other
 * followed items.
 */
package com.zenbedor.base.bean;

import java.util.ArrayList;

/**
 * A daily post (type 0); type is overwritten from the server's value when parsed.
 */
public class FeedItem extends FollowItem
{
	private static final long serialVersionUID = 0L;
	public int id;
	public int uid;
	public String uname;
	public String upic;
	public String content;
	public String pubtime;
	public String tags;
	public boolean bbrief;					//是否只显示摘要
	public int prefer;
	public int commentnum;
	public int picnum;						//图片数
	public int readnum;
	public int parentid;
	public int feedtype;
	/**
	 * Null when the post has no pictures, or when their count did not match picnum.
	 */
	public ArrayList<FeedPic> arrpics;
}
