/*
 * Data holder for one comment: author, text, time, attached pictures or video, and the fields of
 * the comment it replies to.
 */
package com.zenbedor.base.bean;

import java.util.ArrayList;

public class CommentInfo extends MessageInfo
{
	public int index;
	public int replyid = 0;

	public String rid;// 内容id
	public String uid;
	public String username = "";
	public String content;
	public String userface;
	public String commenttime;
	public int favnum;
	public PicItem otherpic;
	public VideoItem othervideo;

	public String replyusername;
	public int replyuid;
	public String replycontent;

	public ArrayList<FeedPic> arrpics;
	public int picnum;// 评论的图片数
}
