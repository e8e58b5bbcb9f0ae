// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;

import java.util.Collections;
import java.util.List;

/** Every feed load succeeds with one placeholder response (or finds none: Placeholder.noAd). */
public class BaiduNativeManager {
    public interface FeedAdListener {
        void onNativeLoad(List<NativeResponse> ads);

        void onNoAd(int errorCode, String message);

        void onNativeFail(int errorCode, String message);

        void onLpClosed();

        void onVideoDownloadSuccess();

        void onVideoDownloadFailed();
    }

    public BaiduNativeManager(Context context, String adPlaceId) {
    }

    /**
     * Ignores parameters and placement and fetches nothing, unlike the real manager.
     */
    public void loadFeedAd(RequestParameters parameters, FeedAdListener listener) {
        Placeholder.post(() -> {
            if (Placeholder.noAd) {
                listener.onNoAd(0, Placeholder.NO_AD);
            } else {
                listener.onNativeLoad(Collections.singletonList(new NativeResponse()));
            }
        });
    }
}
