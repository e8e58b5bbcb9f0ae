/*
 * Receives the outcome of a feed ad load, which is either a failure code or the list of wrapped
 * ads.
 */
package com.melnodex.mobads.baidu;

import java.util.List;

/**
 * Result of an IBaiduNative request, on the main thread.
 */
public interface IBaiduNativeNetworkListener {
    void onNativeFail(INativeErrorCode errorCode);

    void onNativeLoad(List<INativeResponse> ads);
}
