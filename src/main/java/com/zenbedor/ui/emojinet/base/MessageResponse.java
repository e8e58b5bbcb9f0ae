/*
 * Holds one page of MessageInfo entries, the page count, which starts at one, and the bover flag.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MessageInfo;

import java.util.ArrayList;

public class MessageResponse {
	public int iTotalPage = 1;
	public ArrayList<MessageInfo> msglist = new ArrayList<MessageInfo>();;
	public boolean bover;

}
