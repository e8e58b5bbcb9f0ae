/*
 * Maps a single parameter to one of several paged animation list URLs: fixed keywords pick named
 * lists, a tag_ prefix picks a tag list, an empty value picks the default list, and any other
 * value is treated as a user id. Every branch appends the current page and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimRequest extends Request{
	private String strPara;//user id 
	public AnimRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() { 
		// Keywords are compared as "x".equals(strPara), so a null parameter does not throw here
		// and goes on to the isEmpty branch.
		if("hot".equals(strPara)){
			return "http://api.host.example/php/getlist.php?act=gethotanimlist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else if("classic".equals(strPara)){
			return "http://api.host.example/php/getlist.php?act=getanimclassiclist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else if("recent".equals(strPara)){
			return "http://api.host.example/php/getlist.php?act=getanimrecentlist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else if("wallpaper".equals(strPara)){
			return "http://api.host.example/php/getlist.php?act=getwallpaperlist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else if(!TextUtils.isEmpty(strPara)&&strPara.startsWith("tag_")){
			return "http://api.host.example/php/getlist.php?act=getanimtaglist&tagid="+strPara.substring(4)+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else if(TextUtils.isEmpty(strPara)){
    		return "http://api.host.example/php/getlist.php?act=getanimlist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
    	}else if("admin".equals(strPara)){
			return "http://api.host.example/php/setproperty.php?act=getrecentanimlist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else{
			return "http://api.host.example/php/getlist.php?act=getuseranim1&pagenum="+iCurPage+"&userid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}
	}

}
