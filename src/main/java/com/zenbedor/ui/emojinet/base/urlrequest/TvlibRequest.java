/*
 * Picks one of three TV list URLs from the parameter. A "type_" prefix lists anime of that type,
 * no parameter gives the general TV list, and any other value is a user id for that user's list.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class TvlibRequest extends Request {
	private String strPara;

	public TvlibRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		if (!TextUtils.isEmpty(strPara) && strPara.startsWith("type_")) {

			// For example, "type_3" sends type=3.
			return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getkontypeanimlist&type="
					+ strPara.substring(5) + "&pagenum=" + iCurPage + "&"
					+ UrlManagerUtils.getUrlSuffix();
		} else if (TextUtils.isEmpty(strPara)) {
			return "http://app-api.example/fuciyuanphp/tv/gettvlist.php?act=" + "gettvlist&pagenum=" + iCurPage + "&"
					+ UrlManagerUtils.getUrlSuffix();
		} else {
			return "http://app-api.example/fuciyuanphp/tv/gettvlist.php?act=" + "getusertvlist&pagenum=" + iCurPage
					+ "&userid=" + strPara + "&"
					+ UrlManagerUtils.getUrlSuffix();
		}
	}

}
