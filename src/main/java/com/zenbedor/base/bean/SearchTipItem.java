/*
 * Holds the text of one search suggestion.
 */
package com.zenbedor.base.bean;

public class SearchTipItem
{
	public String name;
}
