/*
 * Holds one page of NovelInfoItem entries in dataList, with a page count that starts at zero.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.NovelInfoItem;

import java.io.Serializable;
import java.util.ArrayList;

public class NovelLibResponse implements Serializable {
	public int iTotalPage = 0;
	public  ArrayList<NovelInfoItem> dataList =new ArrayList<NovelInfoItem>();
}
