/*
 * Holds one role's id, name, face image fields and token; clone makes a field-by-field copy that
 * shares the same strings.
 */
package com.zenbedor.ui.taptap.data;

import java.io.Serializable;

public class RoleItem implements Serializable {

	public int id;
	public String name;
	public String faceurl;
	public String facepath;
	public String  ossToken ;


	public RoleItem clone(){
		RoleItem item = new RoleItem();
		item.id = id;
		item.name = name;
		item.faceurl = faceurl;
		item.facepath = facepath;
		item.ossToken = ossToken;
		return  item;
	}
}
