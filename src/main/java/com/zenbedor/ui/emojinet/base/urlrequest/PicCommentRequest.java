/*
 * Builds the URL for one picture's comments at 30 per page. A "hot_" prefix on the parameter
 * switches to the hot-comments list.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicCommentRequest extends Request {
	String strPara;

	public PicCommentRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		if (!TextUtils.isEmpty(strPara) && strPara.startsWith("hot_")) {
			// For example, "hot_42" sends picid=42 to the hot list.
			String pic = strPara.substring(4);
			return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getpichotcomments&pagesize=30&pagenum="
					+ iCurPage + "&picid=" + pic + "&"
					+ UrlManagerUtils.getUrlSuffix();
		} else {

			// Any other parameter, including null or empty, goes in as the picture id unchanged.
			return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getpiccomments&pagesize=30&pagenum="
					+ iCurPage + "&picid=" + strPara + "&"
					+ UrlManagerUtils.getUrlSuffix();
		}
	}

}
