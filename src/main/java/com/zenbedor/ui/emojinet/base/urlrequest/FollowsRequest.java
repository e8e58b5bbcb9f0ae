/*
 * Builds the paged URL listing the users the given user follows, with the id inserted unencoded as
 * userid.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FollowsRequest  extends Request{
	private String strPara;
	public FollowsRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
		return "http://api.host.example/php/community/social.php?act=getfollowuser&userid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
