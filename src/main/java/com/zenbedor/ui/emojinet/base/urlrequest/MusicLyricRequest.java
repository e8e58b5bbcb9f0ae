/*
 * Builds the URL for one music item's lyrics from its id; no page number is sent.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicLyricRequest  extends Request{
	private String strPara;
	public MusicLyricRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
		return "http://api.host.example/php/getmusiclist.php?act=getmusiclyric&musicid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
