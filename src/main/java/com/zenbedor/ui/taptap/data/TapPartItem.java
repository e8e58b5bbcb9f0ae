/*
 * Holds one part of a tap: a narrator role, a role list and text lines. The constructor presets
 * the narrator with MAIN_SIDE_ID and the name for narrator, and clone copies each role and text
 * entry into new lists while leaving null lists null.
 */
package com.zenbedor.ui.taptap.data;

import java.io.Serializable;
import java.util.ArrayList;

public class TapPartItem implements Serializable {

	public final static  int MAIN_SIDE_ID = 1;
	public final static int MAIN_LEFT_ID = 2;
	public final static int MAIN_RIGHT_ID = 3;

	public  int id;
	public RoleItem roleaside = new RoleItem();
	public int partindex ; //第几节
	public ArrayList<RoleItem> rolearr;
	public int commentnum;
	public int textnum;
	public ArrayList<TextItem> textarr ;
	public TapPartItem(){
		roleaside.id = MAIN_SIDE_ID;
		roleaside.name = "旁白";
	}
	public  TapPartItem clone(){
		TapPartItem item = new TapPartItem();
		item.id =id;
		// The narrator object is shared rather than copied, so changing it through the clone also
		// changes the original.
		item.roleaside = roleaside;
		item.partindex = partindex;
		item.commentnum = commentnum;
		item.textnum = textnum;
		if(rolearr!=null){
			item.rolearr = new ArrayList<>();
			for (RoleItem roleItem : rolearr) {
				RoleItem citem = roleItem.clone();
				item.rolearr.add(citem);
			}
		}
		if(textarr!=null){
			item.textarr = new ArrayList<>();
			for (TextItem textItem : textarr) {
				TextItem ctxt = textItem.clone();
				item.textarr.add(ctxt);
			}
		}
		return item;
	}
}
