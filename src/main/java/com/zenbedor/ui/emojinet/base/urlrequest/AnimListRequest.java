/*
 * Builds the paged animation list URL and swaps in a different endpoint when the user manager
 * reports admin type 2.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.core.modulemgr.ModMgr;

public class AnimListRequest extends Request{
	private String strPara;
	@Override
	public String getNextPageUrl() { 
    	// The public URL is always built first; for admin type 2 it is thrown away and rebuilt,
    	// and both forms end with the shared suffix from UrlManagerUtils.
    	StringBuilder urlStrBuilder = new StringBuilder();
		urlStrBuilder.append("http://api.host.example/php/");
		urlStrBuilder.append("/getlist.php?act=");
		urlStrBuilder.append("getanimarrlist&pagenum=");
		// iCurPage is inherited from Request and selects which page is fetched.
		urlStrBuilder.append(iCurPage);
		urlStrBuilder.append("&");
		urlStrBuilder.append(UrlManagerUtils.getUrlSuffix());
		
		// admin users get a different list endpoint
		if(ModMgr.getUserMgr().getAdminType()==2){
			// A fresh builder replaces the first one, so no part of the public URL carries over
			// into the admin URL.
			urlStrBuilder=new StringBuilder();
			urlStrBuilder.append("http://api.host.example/php");
			urlStrBuilder.append("/setproperty.php?act=");
			urlStrBuilder.append("getadminanimarrlist&pagenum=");
			urlStrBuilder.append(iCurPage);
			urlStrBuilder.append("&");
			urlStrBuilder.append(UrlManagerUtils.getUrlSuffix());
		}
		return urlStrBuilder.toString();
	}

}
