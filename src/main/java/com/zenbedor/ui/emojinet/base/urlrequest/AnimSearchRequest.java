/*
 * Builds the paged animation search URL and URL-encodes the search text as UTF-8 before placing it
 * in the key parameter.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class AnimSearchRequest extends Request{
	private final String ENCODING="utf-8";
	private String strPara;
	public AnimSearchRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
		StringBuilder urlstr=new StringBuilder();
		
			urlstr.append("http://api.host.example/php");
			urlstr.append("/search.php?act=");
			urlstr.append("search&type=anim&key=");
		
		// With an empty or null keyword the key parameter stays blank, but the page number and
		// suffix are still appended.
		if(!TextUtils.isEmpty(strPara)){
			try {
				// URLEncoder turns spaces into + and non-ASCII characters into percent-escaped
				// UTF-8 bytes, so "a b" becomes a+b.
				urlstr.append(URLEncoder.encode(strPara,ENCODING));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		urlstr.append("&pagenum=").append(iCurPage).append("&").append(UrlManagerUtils.getUrlSuffix());
		
		return urlstr.toString();
	}

}
