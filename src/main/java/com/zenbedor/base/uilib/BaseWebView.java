/*
 * A WebView subclass that configures itself the same way from either constructor. It turns
 * JavaScript on, turns zoom and the app cache off, fixes the initial scale, consumes long presses,
 * and exposes a bridge object to page scripts as BiaoqingdouInterface. Navigation is governed by
 * the client set in disableRedirect: links to the current host stay in the view, other links go to
 * an external app, and SSL errors cancel the load. Native code calls page functions through
 * nativeCallJavascript, and pages call back through noticeAndroid, which forwards to the listener
 * given to setWebActionListener.
 */
package com.zenbedor.base.uilib;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A basic WebView, which disables long-press selection.
 */
public class BaseWebView extends WebView {

    /**
     * setInitialScale takes a percentage, so 100 starts the page at 100%.
     */
    private static final int DEFAULT_SCALE = 100;

    /**
     * setWebActionListener must run before any page calls noticeAndroid, because that method uses
     * this field directly.
     */
    private WebActionListener mPrivateListener;

    public BaseWebView(final Context context) {
        super(context);
        initWebView();
    }

    public BaseWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }


    private void initWebView() {
        setWebChromeClient(new MyWebChromeClient());
        // A WebView keeps only the last client set, so this one is replaced by the client
        // disableRedirect installs below.
        setWebViewClient(new MyWebViewClient());
        getSettings().setAppCacheEnabled(false);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setSupportZoom(false);
        setInitialScale(DEFAULT_SCALE);
        disableSelection();
        disableRedirect();

        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Only methods annotated with @JavascriptInterface, here noticeAndroid, are callable from
        // page script as BiaoqingdouInterface.noticeAndroid(...).
        addJavascriptInterface(new KwJavaScriptInterface(), "BiaoqingdouInterface");

    }

    private void disableRedirect() {
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the same host as the current page are loaded inside this same view;
                // other links are handed to another app. Returning true stops the system from
                // handling it here.
                String currentUrl = view.getUrl();
                // Before any page has loaded, currentHost is null, so only URLs without a host
                // load in place. For example, on a page from host A, a link to host A loads here
                // and a link to host B opens externally.
                String currentHost = currentUrl == null ? null : Uri.parse(currentUrl).getHost();
                if (TextUtils.equals(Uri.parse(url).getHost(), currentHost)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // Needed because getContext() is not guaranteed to be an Activity, and
                    // starting an activity from any other context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        // No app can open this link; it is not loaded.
                    }
                }
                // Returned in both branches; the same-host case has already been loaded explicitly
                // through view.loadUrl.
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling aborts loading any page whose certificate check failed.
                handler.cancel();
            }
        });
    }

    private void disableSelection() {
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {
                // Consuming the long press stops the WebView from starting text selection or its
                // context menu.
                return true;
            }
        });
    }

    public final void setWebActionListener(final WebActionListener listener) {
        this.mPrivateListener = listener;
    }

    public final void nativeCallJavascript(final String action, final String params) {
        // A null params is concatenated as the text null, so nativeCallJavascript("f") loads
        // javascript:f('null').
        String result = params;
        if (!TextUtils.isEmpty(params)) {
            // Single quotes are escaped so the value cannot close the JS string literal. For
            // example, action "f" with params "it's" gives javascript:f('it&#39;s').
            // Backslashes and line breaks are escaped as well.
            result = params.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r")
                    .replaceAll("'", "&#39;");
        }
        // action is inserted unescaped, so it must be a function name or expression the page can
        // call.
        String url = "javascript:" + action + "('" + result + "')";
        this.loadUrl(url);
    }

    public final void nativeCallJavascript(final String action) {
        nativeCallJavascript(action, null);
    }

    public final void navigateBack() {
        // Does nothing when the view has no back history.
        if (this.canGoBack()) {
            this.goBack();
        }
    }

    /**
     * This client only takes effect if something sets it again, because initWebView replaces it
     * with disableRedirect's client.
     */
    public class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            handler.cancel();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Requests input focus on every progress update, so the view takes focus while a page
            // loads.
            view.requestFocus();
        }
    }

    final class KwJavaScriptInterface {

        @JavascriptInterface
        public void noticeAndroid(String action, String params) {
            // WebView calls this on a background thread rather than the UI thread, so the listener
            // must handle its own threading.
            mPrivateListener.onStCallNative(action, params);
        }

    }

}
