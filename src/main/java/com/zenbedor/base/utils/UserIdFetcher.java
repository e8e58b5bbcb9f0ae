/*
 * Requests a user id from the server and, when the first line of the reply parses as a nonzero
 * integer, stores it as AppInfo's server id and persists it under "user_id" for the next init().
 */
package com.zenbedor.base.utils;

import android.text.TextUtils;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;

class UserIdFetcher implements Runnable{

	public void run() {
		String url = "http://user.appserver.example/getid?" + UrlManagerUtils.getUrlSuffix();
		String data = HttpSession.getString(url);
		if (TextUtils.isEmpty(data)) {
			return;
		}
		String[] values = data.split("\\n|\\r\\n");
		if (values.length < 1) {
			return;
		}

		try{
			// Non-numeric replies throw NumberFormatException and are ignored; zero is also
			// rejected.
			int newid = Integer.valueOf(values[0]);
			if(newid!=0){
				AppInfo.SERVER_ID = values[0];
				AppInfo.netServerIDString = AppInfo.SERVER_ID;
				ConfMgr.setStringValue("appconfig",
						"user_id", AppInfo.SERVER_ID, false);
			}
		}catch (NumberFormatException e){

		}

	}

}
