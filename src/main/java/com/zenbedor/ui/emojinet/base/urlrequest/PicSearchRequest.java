/*
 * Builds the paged picture search URL from a keyword, which is percent-encoded as UTF-8, followed
 * by the inherited current page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class PicSearchRequest extends Request {
	/**
	 * Both strings are public and not final. SEARCH_URL_PRE is fixed from SERVER_URL when the
	 * class loads, so reassigning SERVER_URL later does not change it.
	 */
	public static String SERVER_URL = "http://search-legacy.example:808/iphone";
	public static String SEARCH_URL_PRE = SERVER_URL + "/Search.nct/";
	private String strPara;
	private final String ENCODING = "utf-8";

	public PicSearchRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://app-api.example/fuciyuanphp/search.php?act=").append("search&type=pic&key=");
		if (!TextUtils.isEmpty(strPara)) {
			try {
				urlBuilder.append(URLEncoder.encode(strPara, ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		urlBuilder.append("&pagenum=").append(iCurPage);
		urlBuilder.append("&").append(UrlManagerUtils.getUrlSuffix());
		return urlBuilder.toString();
	}
}
