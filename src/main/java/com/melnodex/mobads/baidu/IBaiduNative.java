/*
 * Lets the app start a Baidu feed ad load without naming SDK types.
 */
package com.melnodex.mobads.baidu;

/**
 * Requests Baidu native (feed) ads; each makeRequest answers once through the
 * IBaiduNativeNetworkListener given when it was made.
 */
public interface IBaiduNative {
    void makeRequest();
}
