/*
 * Builds the update check URL for the given works id on the comment host; no page number is sent.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicUpdateRequest  extends Request{
	public ComicUpdateRequest(String worksid){
		strPara=worksid;
	}
	private String strPara;
	@Override
	public String getNextPageUrl() {
		//更新检测
		return "http://comment.host.example/checkupdate?works="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
