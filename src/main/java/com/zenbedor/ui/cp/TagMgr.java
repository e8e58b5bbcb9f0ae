/*
 * Keeps the list of used tags as one string in the appconfig entry usedtags, converting it with
 * StringUtils on each read and each write.
 */
package com.zenbedor.ui.cp;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.StringUtils;

import java.util.ArrayList;

/**
 * The tags the user has put on uploaded pictures, oldest first, kept in the config.
 */
public class TagMgr {
	private static final TagMgr instance = new TagMgr();

	public static TagMgr getInstance() {
		return instance;
	}

	/** A new list each time, so callers may reorder it. */
	public ArrayList<String> getUsedTags() {
		ArrayList<String> tags = new ArrayList<String>();
		StringUtils.stringToList(ConfMgr.getStringValue("appconfig", "usedtags", null), tags);
		return tags;
	}

	/** A tag used again moves to the end. */
	public void addTags(ArrayList<String> newtags) {
		ArrayList<String> tags = getUsedTags();
		// Example: stored a, b, c with new tags b, d gives a, c, b, d.
		tags.removeAll(newtags);
		tags.addAll(newtags);
		ConfMgr.setStringValue("appconfig", "usedtags", StringUtils.listToString(tags), true);
	}
}
