/*
 * Maps the parameter to a picture list URL. An empty value gives uploaded pictures, "shortcomic",
 * "hot", "admin" and "admin1" each give their own list, and any other value is a user id. Every
 * branch includes the inherited current page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class UserPicRequest extends Request {
	private String strPara;
	/**
	 * Counts how many times the first page of the hot list has been built on this instance.
	 */
	int hotrand = 0;

	public UserPicRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {

		if (TextUtils.isEmpty(strPara)) {
			return "http://app-api.example/fuciyuanphp//getlist.php?act=" + "uploadpic&pagenum=" + iCurPage + "&"
					+ UrlManagerUtils.getUrlSuffix();
		}
		// Each keyword is compared with equals on the literal, so matching is case-sensitive. A
		// null parameter has already returned through the empty check above.
		if ("shortcomic".equals(strPara)) {
			return "http://app-api.example/fuciyuanphp//getlist.php?act=" + "shortcomic&pagenum=" + iCurPage + "&"
					+ UrlManagerUtils.getUrlSuffix();
		} else if ("hot".equals(strPara)) {
			StringBuilder urlBuilder = new StringBuilder();
			urlBuilder.append("http://app-api.example/fuciyuanphp/getlist.php?act=").append("userhotpic&")
					.append("pagenum=").append(iCurPage);
			urlBuilder.append("&").append(UrlManagerUtils.getUrlSuffix());
			if (iCurPage == 1) {
				hotrand++;
			}
			return urlBuilder.toString();
		} else if ("admin".equals(strPara)) {
			return "http://app-api.example/fuciyuanphp/setproperty.php?act=" + "getrecentpiclist&pagenum="
					+ iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		} else if ("admin1".equals(strPara)) {
			return "http://app-api.example/fuciyuanphp/setproperty.php?act=" + "getshortcomiclist&pagenum="
					+ iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
		} else {
			return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getuserpic&pagenum=" + iCurPage
					+ "&userid=" + strPara + "&"
					+ UrlManagerUtils.getUrlSuffixex();
		}
	}

}
