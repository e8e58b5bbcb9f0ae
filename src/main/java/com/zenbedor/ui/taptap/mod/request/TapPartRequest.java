/*
 * Builds the paged gettappartinfo query address from the constructor's parameter (sent as pid),
 * the inherited iCurPage counter and a shared suffix.
 */
package com.zenbedor.ui.taptap.mod.request;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

public class TapPartRequest extends Request {
	private String strPara;
	public TapPartRequest(String para) {
		strPara = para;
	}
	/**
	 * The page number is read from iCurPage each time this is called.
	 */
	public String getNextPageUrl() {
		String url = "http://api.tapserver.example/appphp/taptap/gettaplist.php?act=gettappartinfo&pid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		return url;
	}
}
