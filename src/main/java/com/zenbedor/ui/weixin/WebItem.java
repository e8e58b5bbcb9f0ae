/*
 * Serializable URL and title of a web page, carried in fragment arguments.
 */
package com.zenbedor.ui.weixin;

import java.io.Serializable;

public class WebItem implements Cloneable, Serializable{
	private static final long serialVersionUID = 0L;
	public String url;
	public String title;
}
