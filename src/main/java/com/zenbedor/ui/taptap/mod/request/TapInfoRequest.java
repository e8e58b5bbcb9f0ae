/*
 * Builds the paged query address for the gettapinfo action from the constructor's parameter (sent
 * as tid), the inherited iCurPage counter and a shared suffix.
 */
package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

public class TapInfoRequest extends Request {
	private String strPara;
	public TapInfoRequest(String para) {
		strPara = para;
	}
	/**
	 * The page number is read from iCurPage each time this is called.
	 */
	public String getNextPageUrl() {
		String url = "http://api.tapserver.example/appphp/taptap/gettaplist.php?act=gettapinfo&tid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		return url;
	}

}
