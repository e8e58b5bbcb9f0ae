/*
 * Holds one page of UserItem entries together with the total page and item counts.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.UserItem;

import java.util.ArrayList;

public class UserResponse {
	
	public int iTotalPage = 1;
	public int iTotalNum=0;
	public ArrayList<UserItem> arrList = new ArrayList<UserItem>();
}
