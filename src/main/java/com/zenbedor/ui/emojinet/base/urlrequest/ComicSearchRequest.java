/*
 * Builds the paged comic search URL, URL-encoding the keyword as UTF-8; the layout is the same as
 * the animation search except that it uses type=comic.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ComicSearchRequest extends Request{
	/**
	 * Both constants are public and non-static-final, and SEARCH_URL_PRE is computed once when the
	 * class loads, so reassigning SERVER_URL afterwards does not change it.
	 */
	public static String SERVER_URL = "http://search.host.example:808/iphone";
	public static String SEARCH_URL_PRE =SERVER_URL+ "/Search.nct/";
	
	private final String ENCODING="utf-8";
	private String strPara;
	public ComicSearchRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
		StringBuilder urlstr=new StringBuilder();
			urlstr.append("http://api.host.example/php");
			urlstr.append("/search.php?act=");
			urlstr.append("search&type=comic&key=");
		// An empty or null keyword leaves key= blank.
		if(!TextUtils.isEmpty(strPara)){
			try {
				urlstr.append(URLEncoder.encode(strPara,ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		urlstr.append("&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		
		return urlstr.toString();
	}

}
