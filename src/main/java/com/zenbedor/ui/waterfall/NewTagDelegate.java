/*
 * Decides which tags in one pass count as new by comparing each ID with the last seen tag ID,
 * which is saved in the app config under a key the caller supplies. Call preJudgeNew before each
 * pass, and call setLastTagID to save the newest ID for the next pass.
 */
package com.zenbedor.ui.waterfall;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;

public class NewTagDelegate {
	private static final int MAX_NEW_COUNT = 10;
	private static final String INIT_LAST_ID = "-1";
	private String m_strConf = "";// 全局缓存文件key
	private int m_newCount = 0;
	private boolean m_bLastIDFound = false;

	public NewTagDelegate(String strConfKey) {
		m_strConf = strConfKey;
	}

	private String getLastTagID() {
		String tag = ConfMgr.getStringValue("appconfig",
				m_strConf, INIT_LAST_ID);
		return tag;
	}

	public void setLastTagID(String lastTagID) {
		ConfMgr.setStringValue("appconfig", m_strConf, lastTagID,
				false);
	}

	public void preJudgeNew() {
		m_newCount = 0;
		m_bLastIDFound = false;
	}

	/**
	 * With no saved ID, the first 10 calls after preJudgeNew return true and later calls return
	 * false. With a saved ID such as "42", IDs before "42" return true with no cap, "42" itself
	 * returns false, and every later call returns false.
	 */
	public boolean isNew(String curTagID) {
		if (m_bLastIDFound) {
			return false;
		} else {
			if (m_newCount < MAX_NEW_COUNT) {
				String lastTagID = getLastTagID();
				if (TextUtils.equals(lastTagID, INIT_LAST_ID)) {
					m_newCount++;
					return true;
				} else if (TextUtils.equals(lastTagID, curTagID)) {
					m_bLastIDFound = true;
					return false;
				} else {
					return true;
				}
			}
			return false;
		}
	}
}
