/*
 * Serializable page of VideoItem entries with a total page count that starts at one and a total
 * item count.
 */
package com.zenbedor.ui.emojinet.base;

import com.zenbedor.base.bean.VideoItem;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoResponse implements Serializable{
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 1;
	public int iTotalNum=0;
	public   ArrayList<VideoItem> videoList = new ArrayList<VideoItem>();
}
