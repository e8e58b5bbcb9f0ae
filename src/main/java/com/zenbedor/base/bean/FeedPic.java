/*
 * Holds one picture's id together with its full and thumbnail addresses.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;

/**
 * One picture of a post or a comment; Serializable because FeedItem holds a list of them.
 */
public class FeedPic implements Serializable
{
	private static final long serialVersionUID = 0L;
	public int id;
	public String url;
	public String thumb;
}
