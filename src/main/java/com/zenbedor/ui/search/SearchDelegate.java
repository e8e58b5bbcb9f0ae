/*
 * Callback through which a search screen hands a chosen keyword on to be searched.
 */
package com.zenbedor.ui.search;

public interface SearchDelegate {
	public void search(String key);
}
