/*
 * Contract through which web page code reaches its host screen: title updates, the owning Activity
 * and its WebView.
 */
package com.zenbedor.base.uilib;

import android.app.Activity;
import android.webkit.WebView;

public interface WebWindowInterface {
	/**
	 * 关于标题，有些Activity是没有title的，有些Activity是要改为WebView的title的
	 * @param title
	 */
	public void setTitle_WebWindow(String title);
	public Activity getActivity_WebWindow();
	public WebView getWebView_WebWindow();
}
