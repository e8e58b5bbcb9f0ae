/*
 * Base for list items; carries one untyped ad slot, null by default.
 */
package com.zenbedor.base.bean;

public class CommonItem
{

	/**
	 * 用于有广告的item
	 */
	public Object feedad = null;

}
