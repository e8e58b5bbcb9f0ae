/*
 * Builds the paged tap list query address: with no parameter it asks for the general list,
 * otherwise for one user's list.
 */
package com.zenbedor.ui.taptap.mod.request;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.ui.emojinet.base.urlrequest.Request;

public class TapLibRequest extends Request {

	private String strPara;
	public TapLibRequest(String para) {
		strPara = para;
	}
	public String getNextPageUrl() {
		String url;
		// Null and zero-length parameters both pick the general gettaplist action; any other value
		// is sent as userid with the getusertaplist action.
		if(TextUtils.isEmpty(strPara)){
			 url = "http://api.tapserver.example/appphp/taptap/gettaplist.php?act=gettaplist&pagenum="+iCurPage+"&"+UrlManagerUtils.getUrlSuffix();
		}else{
			url = "http://api.tapserver.example/appphp/taptap/gettaplist.php?act=getusertaplist&pagenum="+iCurPage+"&userid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}
		return url;
	}

}
