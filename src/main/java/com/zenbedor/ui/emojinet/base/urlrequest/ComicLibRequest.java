/*
 * Builds the paged comic list URL and passes strPara straight through as the act value.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicLibRequest  extends Request{
	public ComicLibRequest(String paras){
		strPara=paras;
	}
	private String strPara;
	@Override
	public String getNextPageUrl() {
		// An empty or null para is replaced by "recent" here, and the field keeps that value for
		// later calls.
		if(TextUtils.isEmpty(strPara)){
			strPara="recent";
		}
		return "http://api.host.example/php/getcomiclist.php?act="+strPara+"&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
	}

}
