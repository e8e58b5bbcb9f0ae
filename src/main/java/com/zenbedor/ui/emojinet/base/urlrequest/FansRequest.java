/*
 * Builds the paged URL listing the fans of the given user, with the id inserted unencoded as
 * userid.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FansRequest  extends Request{
	private String strPara;
	public FansRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
		return "http://api.host.example/php/community/social.php?act=getfanuser&userid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
