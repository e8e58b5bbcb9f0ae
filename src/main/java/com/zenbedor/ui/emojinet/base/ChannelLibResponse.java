/*
 * Serializable holder for one page of PicChannelItem entries plus the total page count, which
 * starts at zero.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.PicChannelItem;

import java.io.Serializable;
import java.util.ArrayList;

public class ChannelLibResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 0;
	public ArrayList<PicChannelItem> funnyPicList = new ArrayList<PicChannelItem>();
}
