/*
 * Picks one of several paged music list URLs from strPara: an empty value means the general list,
 * recent and hot name fixed lists, a tag_ prefix names a tag, and any other value is a user id.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class MusicLibRequest  extends Request{
	private String strPara;//user id 
	public MusicLibRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() { 
    	// The empty check must stay first, because the later branches call methods on strPara and
    	// would throw on null.
    	if (TextUtils.isEmpty(strPara)) {
    		return "http://api.host.example/php/getlist.php?act=getmusiclist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
    	}else if (strPara.equals("recent")){
			return "http://api.host.example/php/getmusiclist.php?act=getmusicrecentlistv&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else if(strPara.equals("hot")){
			return "http://api.host.example/php/getmusiclist.php?act=getmusichotlist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else if (strPara.startsWith("tag_")){
			return "http://api.host.example/php/getmusiclist.php?act=getmusictaglist&tag="+strPara.substring(4)+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else {
			return "http://api.host.example/php/getlist.php?act=getusermusic&pagenum="+iCurPage+"&userid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}
	}

}
