/*
 * Holds a home page result: the page count, a ComicInfoBase list, and a list of top sections.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.ui.emojinet.SectionInfo;

import java.util.ArrayList;

public class HomePageResponse {
	public int iTotalPage = 0;
	public ArrayList<ComicInfoBase> funnyPicList = new ArrayList<ComicInfoBase>();
	/**
	 * Starts as null rather than empty, so callers must check it before iterating.
	 */
	public ArrayList<SectionInfo> topSecs=null;

	/**
	 * 包含分页数，和ComicInfoBase列表和置顶区域特殊显示列表
	 */
}
