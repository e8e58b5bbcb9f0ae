/*
 * Builds the URL for comments on the tap part named by the parameter, at 30 per page and the
 * inherited current page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class TapCommentRequest extends Request {
	String strPara;

	public TapCommentRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {

		return "http://app-api.example/fuciyuanphp/taptap/comment.php?" + "act=gettappartcomment"
				+ "&pagesize=" + 30 + "&pagenum=" + iCurPage + "&tappart="
				+ strPara + "&" + UrlManagerUtils.getUrlSuffix();
	}

}
