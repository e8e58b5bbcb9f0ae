/*
 * Serializable result holder: a list of TaptapItem entries, created empty by the constructor, and
 * a total page count that starts at one.
 */
package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.ui.taptap.data.TaptapItem;

import java.io.Serializable;
import java.util.ArrayList;

public class TapTapResponse  implements Serializable{
	private static final long serialVersionUID = 1L;
	public int iTotalPage = 1;
	public ArrayList<TaptapItem> videoList;

	public TapTapResponse( ){
		videoList = new ArrayList<TaptapItem>();
	}
}
