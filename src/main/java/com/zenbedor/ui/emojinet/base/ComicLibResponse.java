/*
 * Holds one page of ComicInfoBase items and the total page count, starting at zero.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.ComicInfoBase;

import java.util.ArrayList;

public class ComicLibResponse {
	public int iTotalPage = 0;
	public ArrayList<ComicInfoBase> funnyPicList = new ArrayList<ComicInfoBase>();
}
