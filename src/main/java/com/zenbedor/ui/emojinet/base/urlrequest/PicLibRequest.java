/*
 * With no parameter, returns a static hot-list JSON file named by page number, so page 3 gives
 * "3.json". Otherwise the parameter itself is the full URL.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class PicLibRequest extends Request {
	private String strPara;

	public PicLibRequest(String strPara) {
		this.strPara = strPara;
	}

	@Override
	public String getNextPageUrl() {
		if (TextUtils.isEmpty(strPara)) {
			return "http://static-json.example/fupic/v1/pics/hot/" + iCurPage + ".json?"
					+ UrlManagerUtils.getUrlSuffix();
		} else
			return strPara + "?" + UrlManagerUtils.getUrlSuffix();
	}
}
