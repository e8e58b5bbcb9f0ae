/*
 * Builds the paged VIP rank list URL, in which only the inherited current page changes between
 * calls.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class VipRankRequest extends Request {
	String strPara;

	public VipRankRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getviprank&pagenum=" + iCurPage + "&"
				+ UrlManagerUtils.getUrlSuffix();
	}
}
