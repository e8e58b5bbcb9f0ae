/*
 * Builds the paged URL for the comments on one feed entry, with its id sent as fid.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedCommentRequest  extends Request{
	String strPara;
	public FeedCommentRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() { 
		return "http://api.host.example/php/getlist.php?act=getfeedcomment&fid="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
