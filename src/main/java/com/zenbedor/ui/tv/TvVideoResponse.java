/*
 * Holds one parsed page of videos and the total page count, defaulting to one page and an empty
 * list.
 */
package com.zenbedor.ui.tv;

import com.zenbedor.base.bean.TvData;

import java.util.ArrayList;

public class TvVideoResponse {
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 1;
	public int iTotalNum = 0;
	public ArrayList<TvData> dataList = new ArrayList<TvData>();
}
