/*
 * Serializable holder for one page of MusicItem entries, kept in a field named videoList, plus the
 * page count.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.MusicItem;

import java.io.Serializable;
import java.util.ArrayList;

public class MusicResponse implements Serializable {
   private static final long serialVersionUID = 1L;
	public int iTotalPage = 1;
   public   ArrayList<MusicItem> videoList =new ArrayList<MusicItem>();
}
