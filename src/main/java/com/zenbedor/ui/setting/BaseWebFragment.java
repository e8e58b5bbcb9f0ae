/*
 * Shows a fixed privacy policy page in a WebView, with a return button that closes the fragment.
 * The page is scaled to the screen width, and JavaScript, DOM storage and form-data saving are
 * turned on.
 */
package com.zenbedor.ui.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.zenbedor.base.uilib.BaseImageView;
import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.yourking.R;

public class BaseWebFragment extends BaseSwipeFragment{
	public static final String Tag = "BaseWebFragment";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.baseweb_fragment, container, false);
		BaseImageView coma = (BaseImageView) view.findViewById(R.id.returnbtn);
		coma.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				close();
				
			}
		});
		WebView wv = (WebView) view.findViewById(R.id.webview) ;
		wv.loadUrl("http://privacy.example/share_files/privacy_policy.html");
		WebSettings wvSettings = wv.getSettings();
		// A wide viewport plus overview mode zooms out so a page laid out wider than the screen
		// fits its width. NARROW_COLUMNS reflows text columns to the visible width.
		wvSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wvSettings.setUseWideViewPort(true);
		wvSettings.setLoadWithOverviewMode(true);
		wvSettings.setSaveFormData(true);
		wvSettings.setJavaScriptEnabled(true);
		wvSettings.setDomStorageEnabled(true);
		
		return view;
	}
}
