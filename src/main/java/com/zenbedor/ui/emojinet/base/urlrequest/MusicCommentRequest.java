/*
 * Builds the paged URL for one music item's comments, 30 per page, with its id sent as musicid.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicCommentRequest  extends Request{
	String strPara;
	public MusicCommentRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
		return "http://api.host.example/php/getlist.php?act=getmusiccomments&pagesize=30&pagenum="+iCurPage+"&musicid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
