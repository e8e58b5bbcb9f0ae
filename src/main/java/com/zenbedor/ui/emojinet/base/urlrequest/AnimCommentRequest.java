/*
 * Builds the paged URL for an animation's comments, 30 per page, and switches to the hot comment
 * list when the id carries a hot_ prefix.
 */
package com.zenbedor.ui.emojinet.base.urlrequest;

import android.text.TextUtils;

import com.zenbedor.base.log.UrlManagerUtils;

public class AnimCommentRequest  extends Request{
	String strPara;
	public AnimCommentRequest(String para){
		strPara=para;
	}
	@Override
	public String getNextPageUrl() {
		// For "hot_123" the four-character prefix is stripped and 123 becomes animid; an empty or
		// null para falls through to the plain list.
		if(!TextUtils.isEmpty(strPara)&&strPara.startsWith("hot_")){
			String hotpara=strPara.substring(4);
			return "http://api.host.example/php/getlist.php?act=getanimhotcomments&pagesize=30&pagenum="+iCurPage+"&animid="+hotpara+"&"+UrlManagerUtils.getUrlSuffix();
		}else{
			return "http://api.host.example/php/getlist.php?act=getanimcomments&pagesize=30&pagenum="+iCurPage+"&animid="+strPara+"&"+UrlManagerUtils.getUrlSuffix();
		}
	}

}
