/*
 * Builds the paged URL for the getremindmsg list of the user whose id is passed to the
 * constructor.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MessageRequest  extends Request{
	String strPara;
	public MessageRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
	return "http://api.host.example/php/community/social.php?act=getremindmsg&userid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
