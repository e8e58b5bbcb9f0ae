/*
 * Builds the paged URL for the animation tag list; apart from the current page it takes no input.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimTagRequest extends Request{
	private String strPara;
	
	@Override
	public String getNextPageUrl() {
		return "http://api.host.example/php//getlist.php?act=getanimtag&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
