/*
 * Builds the paged novel library list URL; only the inherited current page changes between calls.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class NovelLibRequest extends Request {
	private String strPara;

	@Override
	public String getNextPageUrl() {
		return "http://app-api.example/fuciyuanphp//getlist.php?act=" + "novellib&pagenum="
				+ iCurPage + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
