/*
 * Builds the paged music search URL from a keyword. Each call reads the inherited iCurPage, so one
 * instance yields successive pages as the base class advances the page.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MusicSearchRequest extends Request {
	private String strPara;
	private final String ENCODING = "utf-8";

	public MusicSearchRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		StringBuilder urlBuilder = new StringBuilder();
		urlBuilder.append("http://app-api.example/fuciyuanphp/search.php?act=").append("search&type=music&key=");
		if (!TextUtils.isEmpty(strPara)) {
			try {
				// URLEncoder applies form encoding, so a keyword like "a b" becomes "a+b". A null
				// or empty keyword leaves "key=" with no value.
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
