/*
 * Builds the URL for one user's comments and picks the comment type from a prefix on the
 * parameter: "pic_" gives type=1, "anim_" type=2 and "feed_" type=0.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MyCommentRequest extends Request {
	private String strPara;

	public MyCommentRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		if (strPara.startsWith("pic_")) {
			// The user id is everything after the prefix, so "pic_123" yields userid=123.
			String userid = strPara.substring(4);
			return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getusercomments&type=1&pagenum="
					+ iCurPage + "&userid=" + userid + "&"
					+ UrlManagerUtils.getUrlSuffix();
		} else if (strPara.startsWith("anim_")) {
			String userid = strPara.substring(5);
			return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getusercomments&type=2&pagenum="
					+ iCurPage + "&userid=" + userid + "&"
					+ UrlManagerUtils.getUrlSuffix();
		} else if (strPara.startsWith("feed_")) {
			String userid = strPara.substring(5);
			return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getusercomments&type=0&pagenum="
					+ iCurPage + "&userid=" + userid + "&"
					+ UrlManagerUtils.getUrlSuffix();
		}
		// A parameter with none of the three prefixes gets an empty string rather than a URL.
		return "";
	}
}
