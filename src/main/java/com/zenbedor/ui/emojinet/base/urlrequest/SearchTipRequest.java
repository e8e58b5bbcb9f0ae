/*
 * Builds a single unpaged URL for author search tips; the current page is not part of it.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class SearchTipRequest extends Request {
	@Override
	public String getNextPageUrl() {
		return "http://app-api.example/fuciyuanphp//getlist.php?act=" + "searchauthortip&"
				+ UrlManagerUtils.getUrlSuffix();
	}
}
