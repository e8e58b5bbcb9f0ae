// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;

/** Ready once loaded (or failed: Placeholder.noAd); shown over the activity until a tap or back closes it. */
public class InterstitialAd {
    private final Context activity;
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Context activity, String adPlaceId) {
        this.activity = activity;
    }

    public void setListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Fetches nothing for the placement, unlike the real loadAd.
     */
    public void loadAd() {
        Placeholder.post(() -> {
            if (Placeholder.noAd) {
                listener.onAdFailed(Placeholder.NO_AD);
                return;
            }
            ready = true;
            listener.onAdReady();
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd() {
        Placeholder.show(activity, listener::onAdDismissed);
        listener.onAdPresent();
    }

    /**
     * Empty here; the real destroy releases the ad.
     */
    public void destroy() {
    }
}
