/*
 * Builds a paged video category URL, sending the inherited current page as the pn parameter.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class VideoRequest extends Request {
	private String strUrl = "";

	public VideoRequest(String url) {

		strUrl = url;
	}

	@Override
	public String getNextPageUrl() {
		return "http://video-json.example/youku/v1" + "?type=category5&pn=" + iCurPage + "&"
				+ UrlManagerUtils.getUrlSuffix();

	}
}
