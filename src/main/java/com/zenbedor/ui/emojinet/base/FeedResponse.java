/*
 * Holds one page of FollowItem feed entries and the total page count, which defaults to one.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.FollowItem;

import java.util.ArrayList;

public class FeedResponse {
	public int iTotalPage = 1;
	public ArrayList<FollowItem> feedlist = new ArrayList<FollowItem>();;
}
