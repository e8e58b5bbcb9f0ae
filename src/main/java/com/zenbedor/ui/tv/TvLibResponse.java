/*
 * Holds one parsed page of TV items and the total page count, defaulting to one page and an empty
 * list.
 */
package com.zenbedor.ui.tv;

import com.zenbedor.base.bean.TvItem;

import java.util.ArrayList;

public class TvLibResponse {
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 1;
	public int iTotalNum = 0;
	public ArrayList<TvItem> dataList = new ArrayList<TvItem>();
}
