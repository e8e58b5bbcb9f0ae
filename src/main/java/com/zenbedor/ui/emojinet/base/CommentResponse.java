/*
 * Carries one page of comments, a separate hot comment list, and the paging counters for both.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.CommentInfo;

import java.util.ArrayList;

public class CommentResponse {
	
	/**
	 * Matches the pagesize=30 that the comment request classes put into their URLs.
	 */
	public final static int NumInOnePage = 30;
	public int iTotalNum = 1;
	public int iTotalPage = 0;
	public int over=1;
	public ArrayList<CommentInfo> commentList = new ArrayList<CommentInfo>();
	public ArrayList<CommentInfo> hotcommentList = new ArrayList<CommentInfo>();
}
