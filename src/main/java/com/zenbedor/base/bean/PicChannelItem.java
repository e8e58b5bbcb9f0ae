/*
 * Holds one picture channel: its id, name, thumbnail and the address of its picture list.
 */
package com.zenbedor.base.bean;

import java.io.Serializable;

public class PicChannelItem extends CommonItem implements Serializable
{
	private static final long serialVersionUID = 0L;
	public int id;
	public String name;						//频道名，"其他"显示为"未知"
	public String thumb;					//picbase + thumb
	public String picsurl;					//piclisturlbase + piclisturl
}
