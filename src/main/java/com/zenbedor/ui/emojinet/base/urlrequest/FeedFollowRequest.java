/*
 * Builds a URL whose query text the caller supplies: strPara is spliced in raw between act=test
 * and the suffix, and no page number is sent.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedFollowRequest extends Request{
	String strPara;
	public FeedFollowRequest(String para){
		strPara=para;
	}
	/**
	 * Lets one instance be reused; the new text takes effect on the next getNextPageUrl call.
	 */
	public void setPara(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() { 
		return "http://api.host.example/php/setproperty.php?act=test&"+strPara+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
