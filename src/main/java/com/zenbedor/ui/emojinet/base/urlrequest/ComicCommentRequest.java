/*
 * Builds the paged URL for one work's comments on the comment host, 30 per page, with strPara sent
 * as the work value.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicCommentRequest  extends Request{
	String strPara;
	public ComicCommentRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
	return "http://comment.host.example/commentlist?work="+strPara+"&type=0&pagesize=30&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
