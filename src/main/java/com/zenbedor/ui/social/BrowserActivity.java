/*
 * Shows one web page inside this activity. The address and header text come from the launching
 * intent's "url" and "title" extras. The address is normalised by checkUrl and then loaded into a
 * WebView with scripts, DOM storage and app cache enabled, and a back button closes the activity.
 */
package com.zenbedor.ui.social;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zenbedor.yourking.R;

public class BrowserActivity extends Activity {
    /**
     * Intent extra keys: callers put the page address under URL and the header text under TITLE.
     */
    public static final String URL = "url";
    public static final String TITLE = "title";

    WebView mWebView;

    String mTitle;
    String mUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.baseweb_fragment);

        mUrl = getIntent().getStringExtra(URL);
        mTitle = getIntent().getStringExtra(TITLE);

        // Runs before loadUrl below, because it may rewrite mUrl.
        checkUrl();

        findViewById(R.id.returnbtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrowserActivity.this.finish();
            }
        });

        ((TextView) findViewById(R.id.tv_Title)).setText(mTitle);

        mWebView = (WebView) findViewById(R.id.webview);
        final WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setSaveFormData(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Returning false lets the WebView itself load each link tapped in the page, so navigation
        // stays inside this activity.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }
        });
        mWebView.loadUrl(mUrl);

    }

    private void checkUrl() {
        if (TextUtils.isEmpty(mUrl)) {
            finish();
            return;
        }

        if (mUrl.startsWith("www")) {
            mUrl = "http://" + mUrl;
        }

    }

    @Override
    protected void onDestroy() {
        // Replaces the loaded page with an empty one before the activity is torn down.
        mWebView.loadUrl("about:blank");
        super.onDestroy();
    }

}
