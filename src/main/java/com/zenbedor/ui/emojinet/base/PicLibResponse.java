/*
 * Serializable page of PicItem entries that carries both the total page count and the total item
 * count.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.PicItem;

import java.io.Serializable;
import java.util.ArrayList;

public class PicLibResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 0;
	public ArrayList<PicItem> funnyPicList = new ArrayList<PicItem>();
	public int iTotalNum=0;
}
