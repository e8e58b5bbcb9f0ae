/*
 * Builds an unpaged URL for videos related to the given id; the current page is not sent.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class VideoRelativeRequest extends Request {
	private String strid = null;

	public VideoRelativeRequest(String id) {
		strid = id;
	}

	@Override
	public String getNextPageUrl() {
		return "http://video-json.example/youku/v1/relate" + "?id=" + strid + "&" + UrlManagerUtils.getUrlSuffix();
	}
}
