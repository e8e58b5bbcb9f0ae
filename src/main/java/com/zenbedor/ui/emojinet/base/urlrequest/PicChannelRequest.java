/*
 * Builds the paged URL for the picture tag list; only the inherited current page changes between
 * calls.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicChannelRequest extends Request {
	@Override
	public String getNextPageUrl() {
		return "http://app-api.example/fuciyuanphp/getlist.php?act=" + "getpictag&pagenum=" + iCurPage + "&"
				+ UrlManagerUtils.getUrlSuffix();
	}
}
