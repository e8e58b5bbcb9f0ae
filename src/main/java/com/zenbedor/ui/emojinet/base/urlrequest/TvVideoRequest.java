/*
 * Builds a paged TV play-data list URL. The parameter is inserted verbatim between "&" separators,
 * so it acts as ready-made query text.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class TvVideoRequest extends Request {
	private String strPara;

	public TvVideoRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		return "http://app-api.example/fuciyuanphp/tv/gettvlist.php?act=" + "getplaytvdatalist&pagenum=" + iCurPage
				+ "&" + strPara + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
