/*
 * Shows a web page in a WebView under a header that holds the page title, a back button and a
 * share button. newInstance stores the WebItem in the arguments under the key web, and
 * onCreateView reads it back to set the title and load the URL.
 */
package com.zenbedor.ui.weixin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.umengkit.UmengShare;
import com.zenbedor.yourking.R;

import java.io.Serializable;

public class WeiXinWebFragment extends BaseSwipeFragment {
	public static final String Tag = "WeiXinWebFragment";
	public static final WeiXinWebFragment newInstance(WebItem webitem) {
		WeiXinWebFragment f = new WeiXinWebFragment();
		// With a null item, no arguments are set at all.
		if(webitem!=null){
			Bundle bund = new Bundle(1);
			bund.putSerializable("web", webitem);
			f.setArguments(bund);
		}
		return f;
	}

	WebItem item;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		Bundle args = getArguments();
		if(args!=null){
			Serializable s = args.getSerializable("web");
			if(s!=null)
				item =(WebItem) s;		
		}
		View view = inflater.inflate(R.layout.weixinweb_fragment, container,false);
		BaseImageView returnbtn = (BaseImageView) view.findViewById(R.id.returnbtn);
		// Both buttons share one listener, which tells them apart by view id.
		returnbtn.setOnClickListener(onclick);
		
		TextView sharebtn = (TextView) view.findViewById(R.id.sharebtn);
		sharebtn.setOnClickListener(onclick);
		
		TextView headtitle = (TextView) view.findViewById(R.id.headtitle);
		headtitle.setText(item.title);
		
		WebView artical = (WebView) view.findViewById(R.id.artical);		
		artical.loadUrl(item.url);
		WebSettings settings = artical.getSettings();
		settings.setJavaScriptEnabled(true);
		// 页面内的链接继续在本WebView中打开
		WebViewClient webclient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the URL here keeps the link from being handled
				// outside this WebView.
				view.loadUrl(url);
				return true;
			}
		};

		artical.setWebViewClient(webclient);
		return view;
	}
	private class MyWebViewDownLoadListener implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			// Toasts the item's title and passes the download URL to SysTaskUtils to fetch and
			// install as an APK.
			BaseToast.show("开始下载 " + item.title);
			SysTaskUtils.downloadAndInstallApk(getActivity(), "腐次元", url, item.title, 0L);
		}
	}

	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// The back button closes the fragment. The share button records a tracking event and
			// passes the item's title and URL to shareLinkToWX.
			if (v.getId() == R.id.returnbtn) {
				close();
			} else if (v.getId() == R.id.sharebtn) {
				UmengEventTracker.trackShareArtical(item.title);
				UmengShare.getInstance().shareLinkToWX(null,item.title, item.url);
			
			}
		}
	};							
}
