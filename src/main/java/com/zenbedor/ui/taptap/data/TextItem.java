/*
 * Holds one text line with its role id; clone copies both fields into a new item.
 */
package com.zenbedor.ui.taptap.data;

import java.io.Serializable;

public class TextItem implements Serializable {

	public int roleid;
	public String text;
	public TextItem clone(){
		TextItem item = new TextItem();
		item.roleid = roleid;
		item.text = text;
		return item;
		
	}
}
