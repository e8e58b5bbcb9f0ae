/*
 * A screen-on activity shows the page named by the "web_url" intent extra in a WebView with
 * JavaScript, plugins and DOM storage enabled. Every navigation stays inside the same WebView, and
 * downloads are handed to whatever app handles an ACTION_VIEW intent for the URL. When a page asks
 * for a custom view, such as full-screen video, the chrome client swaps the whole content view for
 * a black full-size container; Back leaves that view before it closes the activity. A separate
 * path checks for a required plugin package. When the package is missing, it loads a bundled asset
 * page whose JavaScript bridge opens the store listing.
 */
package com.zenbedor.ui.video;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbedor.yourking.R;

import java.lang.ref.WeakReference;

public class WebViewActivity extends Activity {
    Button mBtnBack;
    Button mBtnRefresh;
    TextView mTvTitle;
    RelativeLayout mRlPreview;

    private MyWebViewClient mMyWebViewClient = new MyWebViewClient();
    FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT,
            ViewGroup.LayoutParams.FILL_PARENT
    );

    private RelativeLayout mContentView;
    private FrameLayout mCustomViewContainer;
    private String mUrl;
    private WebView mAdvWebView;
    private MyWebChromeClient mWebChrome;

    private InnerHandler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display on for as long as this window is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The handler is created here on the main thread so bridge calls can post work back to it.
        // handleParams must run before initUI, which loads mUrl.
        mHandler = new InnerHandler(this);
        handleParams();
        setContentView(R.layout.playanim_fragment);
        initUI();
    }

    /**
     * Holds the activity only through a weak reference, so queued work does not keep it alive.
     * Runnables posted by the bridge run on the thread that created it.
     */
    public static class InnerHandler extends Handler {
        private WeakReference<WebViewActivity> mActivity;

        public InnerHandler(WebViewActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity == null) {
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending callback, so a store intent posted by the bridge cannot run after
        // the activity is gone.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Forwards the activity lifecycle to the WebView; any exception is only printed.
        try {
            mAdvWebView.onResume();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            mAdvWebView.onPause();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private boolean check() {
        // Scans every installed package for one fixed package name and returns true at the first
        // match.
        for (PackageInfo info : getPackageManager().getInstalledPackages(PackageManager.GET_SERVICES)) {
            if ("com.adobe.flashplayer".equals(info.packageName)) {
                return true;
            }
        }
        return false;
    }

    public void checkFlash() {
        // The target page loads only when that package is present; otherwise the install page is
        // shown and mUrl is not loaded.
        if (!check()) {
            // 需要安装flash
            install();
            return;
        }
        mAdvWebView.loadUrl(mUrl);
    }

    private void install() {
        // The bridge is registered before the asset page loads, so that page's scripts can call
        // goMarket through the "android" object.
        mAdvWebView.addJavascriptInterface(new AndroidBridge(), "android");
        mAdvWebView.loadUrl("file:///android_asset/flash.html");
    }

    private class AndroidBridge {
        public void goMarket() {
            // WebView calls bridge methods off the main thread, so the store intent is posted to
            // mHandler and started from the main thread.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens the store listing for the same package that check looks for.
                    intent.setData(Uri.parse("market://details?id=com.adobe.flashplayer"));
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    public void handleParams() {
        // Null when the extra is missing; initUI and checkFlash use it as it is.
        mUrl = getIntent().getStringExtra("web_url");
    }


    @SuppressLint("SetJavaScriptEnabled")
    public void initUI() {
        mAdvWebView = (WebView) findViewById(R.id.playview);

        mWebChrome = new MyWebChromeClient();
        mMyWebViewClient = new MyWebViewClient();

        mAdvWebView.setWebViewClient(mMyWebViewClient);
        mAdvWebView.setWebChromeClient(mWebChrome);

        WebSettings setting = mAdvWebView.getSettings();
        setting.setPluginState(WebSettings.PluginState.ON);
        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(false);
        setting.setDomStorageEnabled(true);

        // Any download the page starts is handed to another app through an ACTION_VIEW intent for
        // its URL, rather than being saved here.
        mAdvWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        mAdvWebView.loadUrl(mUrl);
    }

    @Override
    public void onBackPressed() {
        // Back first leaves a full-screen custom view if one is showing, and only otherwise closes
        // the activity; an exception is printed and the press is dropped.
        try {
            if (mWebChrome.mCustomView != null) {
                mWebChrome.onHideCustomView();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same WebView, and returning true tells the WebView the URL
            // has been handled.
            view.loadUrl(url);
            return true;
        }
    }

    class MyWebChromeClient extends WebChromeClient {
        private View mCustomView = null;
        private CustomViewCallback mCustomViewCallback = null;

        public void onReceivedTitle(WebView view, String title) {
            // The title is shown only when mTvTitle has been set.
            if (mTvTitle != null)
                mTvTitle.setText(title);
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onShowCustomView(View view,
                                     CustomViewCallback callback) {
            try {
                // While one custom view is showing, a new request is answered by telling the
                // stored callback its view is hidden, and the new view is not shown.
                if (mCustomView != null) {
                    mCustomViewCallback.onCustomViewHidden();
                    return;
                }
                // The normal layout root is looked up before setContentView replaces it, so
                // onHideCustomView can restore it later.
                mContentView = (RelativeLayout) findViewById(R.id.root);
                mContentView.setVisibility(View.GONE);

                mCustomViewContainer = new FrameLayout(WebViewActivity.this);
                mCustomViewContainer.setLayoutParams(
                        LayoutParameters
                );
                mCustomViewContainer.setBackgroundResource(android.R.color.black);
                view.setLayoutParams(LayoutParameters);

                mCustomViewContainer.addView(view);
                mCustomViewContainer.setVisibility(View.VISIBLE);

                setContentView(mCustomViewContainer);

                // Storing the view and callback marks full-screen mode as active; onBackPressed
                // and onHideCustomView check mCustomView for this.
                mCustomView = view;
                mCustomViewCallback = callback;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onHideCustomView() {
            try {
                // Does nothing when no custom view is showing.
                if (mCustomView == null){
                    return;
                }
                mCustomView.setVisibility(View.GONE);

                mCustomViewContainer.removeView(mCustomView);
                mCustomView = null;

                mCustomViewContainer.setVisibility(View.GONE);
                // The page is told its view was hidden before the saved root layout becomes the
                // content view again; exceptions here are swallowed silently.
                mCustomViewCallback.onCustomViewHidden();
                mContentView.setVisibility(View.VISIBLE);
                setContentView(mContentView);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = true;
        // The menu key is reported as handled without calling the default onKeyDown; every other
        // key goes to the superclass.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }
}
