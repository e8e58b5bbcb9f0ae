/*
 * Plain data holder pairing a title and sid with comic entries.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.base.bean.ComicInfoBase;

import java.util.ArrayList;

public class SectionInfo {
	public String title;
	public int sid;
	public ArrayList<ComicInfoBase> comiclist;
}
