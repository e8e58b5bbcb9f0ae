/*
 * Builds the paged feed list URL for the list that strPara names: main, recent, novel and novelhot
 * each map to their own list, admin uses the admin endpoint, and any other value is sent as a user
 * id. Every branch ends with the page number and the shared suffix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class FeedlibRequest extends Request{
	private String strPara;
	public FeedlibRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() { 
		StringBuilder urlstr=new StringBuilder();
		// Keywords are compared as "x".equals(strPara), so a null para matches none of them and
		// reaches the user branch, where StringBuilder appends it as the text null.
		if("main".equals(strPara)){
			urlstr.append("http://api.host.example/php");
			urlstr.append("/getlist.php?act=");
			urlstr.append("getfeedlist&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		}else if("recent".equals(strPara)){
			urlstr.append("http://api.host.example/php");
			urlstr.append("/getlist.php?act=");
			urlstr.append("getrecentfeedlist&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		}else if("admin".equals(strPara)){
			urlstr.append("http://api.host.example/php");
			urlstr.append("/setproperty.php?act=");
			urlstr.append("getrecentfeedlist&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		}else if("novel".equals(strPara)){
			urlstr.append("http://api.host.example/php");
			urlstr.append("/getlist.php?act=");
			urlstr.append("getnovelfeedlist&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		}else if("novelhot".equals(strPara)){
			urlstr.append("http://api.host.example/php");
			urlstr.append("/getlist.php?act=");
			urlstr.append("getnovelhotfeedlist&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		} else{
			urlstr.append("http://api.host.example/php");
			urlstr.append("/getlist.php?act=");
			urlstr.append("getuserfeed&pagenum=").append(iCurPage).append("&").append("userid=").append(strPara).append("&").append(UrlManagerUtils.getUrlSuffix());
		}
		return urlstr.toString();
	}

}
