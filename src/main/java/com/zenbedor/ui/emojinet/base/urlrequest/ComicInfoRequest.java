/*
 * Builds the URL of one section's JSON data from the key given to the constructor; no page number
 * is sent.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import com.zenbedor.base.log.UrlManagerUtils;

public class ComicInfoRequest  extends Request{
	public ComicInfoRequest( String searchkey){
		key = searchkey;
	}
	@Override
	public String getNextPageUrl() {
		return "http://data.host.example/app/v1/sections/"+key+".json?"+UrlManagerUtils.getUrlSuffix();
	}
	String key = null;

}
