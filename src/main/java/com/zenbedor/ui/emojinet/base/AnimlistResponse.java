/*
 * Holds one page of an animation list as a Serializable bean: the total page count, the total item
 * count and the items themselves.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.AnimListItem;

import java.io.Serializable;
import java.util.ArrayList;

public class AnimlistResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 1;
	public int iTotalNum = 0;
	public   ArrayList<AnimListItem> videoList =new ArrayList<AnimListItem>();
}
