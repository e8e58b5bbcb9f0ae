/*
 * Holds one page of FollowItem entries with the page count and the bover and brefresh flags, with
 * brefresh starting as true.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.bean.FollowItem;

import java.util.ArrayList;

public class FollowResponse {
	public int iTotalPage = 1;
	public ArrayList<FollowItem> feedlist = new ArrayList<FollowItem>();;
	public boolean bover;
	public boolean brefresh=true;

}
