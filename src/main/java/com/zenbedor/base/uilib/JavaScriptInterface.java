/*
 * Links page script to a WebWindowInterface container. nativeCallJavascript builds an escaped
 * javascript: URL and loads it in the container's WebView. set_title forwards a title to the
 * container, and get_dev_info returns the device id, model and SDK level as a JSON string. The
 * container is given in the constructor or later through setWebWindow. Until it is set, those
 * container calls do nothing beyond logging.
 */
package com.zenbedor.base.uilib;

import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.zenbedor.base.utils.DeviceInfo;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * JS与Java交互方法
 *
 */
public class JavaScriptInterface {

    private static final String TAG = "BiaoQingDouJavaScriptInterface";
    private WebWindowInterface webWindow = null;

    public JavaScriptInterface() {
    }

    public JavaScriptInterface(WebWindowInterface webWindow) {
        this.webWindow = webWindow;
    }

    /**
     * getWebWindow:获取容器引用
     *
     */
    public WebWindowInterface getWebWindow() {
        return webWindow;
    }

    /**
     * setWebWindow:设置容器引用
     */
    public void setWebWindow(WebWindowInterface webWindow) {
        this.webWindow = webWindow;
    }

    /**
     * nativeCallJavascript:(Native调用JS方法)
     * 注意Javascript function中的参数
     */
    public void nativeCallJavascript(final String action, final String params) {
        // A null or empty action returns before any URL is built.
        if (TextUtils.isEmpty(action)) {
            return;
        }

        try {
            StringBuilder resultSb = new StringBuilder();
            resultSb.append("javascript:");
            resultSb.append(action);
            // A null params gives f(), an empty one gives f(''), and anything else is escaped and
            // quoted. For example, params a'b gives javascript:f('a&#39;b').
            if (params == null) {
                resultSb.append("()");
            } else if ("".equals(params)) {
                resultSb.append("('')");
            } else {
                // Single quotes become &#39; so that params cannot end the quoted argument early.
                String tmp = params.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r")
                        .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029")
                        .replaceAll("'", "&#39;");
                resultSb.append("('");
                resultSb.append(tmp);
                resultSb.append("')");
            }
            // Both the container and its WebView must exist; otherwise the built URL is discarded.
            if (webWindow != null && webWindow.getWebView_WebWindow() != null) {
                webWindow.getWebView_WebWindow().loadUrl(resultSb.toString());
            }
        } catch (Exception e) {
            // Any failure is printed and swallowed, so the caller never sees an exception.
            e.printStackTrace();
        }
    }

    /**
     * setTitle: js设置title
     */
    public void set_title(String title) {
        Log.d(TAG, "set_title: " + title);
        if (webWindow != null) {
            webWindow.setTitle_WebWindow(title);
        }
    }

    /**
     * js调用natvie
     */
    public void jsCallNative(final String action) {
        // Only logs the action; nothing is dispatched.
        Log.d(TAG, "jsCallNative: " + action);
    }

    /**
     * get_dev_info:(js获取设备信息)
     */
    public String get_dev_info() {
        HashMap<String, String> JsonDataMap = new HashMap<String, String>();
        JsonDataMap.put("dev_id", DeviceInfo.DEVICE_ID);
        JsonDataMap.put("dev_name", Build.MODEL);
        // The SDK level is stored as a string, for example "30" on API level 30.
        JsonDataMap.put("sys_version", String.valueOf(Build.VERSION.SDK_INT));
        String result = "{}";
        try {
            // If building the JSON throws NullPointerException, the result falls back to the empty
            // object {}.
            JSONObject resultJsonObject = new JSONObject(JsonDataMap);
            result = resultJsonObject.toString();
        } catch (NullPointerException e) {
            result = "{}";
        }
        return result;
    }
}
