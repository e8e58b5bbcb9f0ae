/*
 * Ties a reminder to its msgid, and to the content that holds the comment through cid.
 */
package com.zenbedor.base.bean;

/**
 * A reminder entry; the lists hold CommentInfo, which carries the comment itself.
 */
public class MessageInfo extends CommonItem
{
	/**
	 * Must default to 0: the message parser checks it for 0, 1 or 2 before it assigns it.
	 */
	public int type;						//0 日常，1 图片，2 动画，3 攻略
	public int msgid;						//提醒ID
	public int cid;							//评论所在内容的ID
}
