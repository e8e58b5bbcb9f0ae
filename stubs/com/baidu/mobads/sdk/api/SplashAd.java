// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/** Put in the container and presented; dismissed after a short time, or at once on a tap (or fails: Placeholder.noAd). */
public class SplashAd {
    private final Context context;
    private final SplashInteractionListener listener;

    public SplashAd(Context context, String adPlaceId, RequestParameters parameters,
            SplashInteractionListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Ignores parameters and placement and fetches nothing, unlike the real loadAndShow.
     */
    public void loadAndShow(ViewGroup container) {
        Placeholder.post(() -> {
            if (Placeholder.noAd) {
                listener.onAdFailed(Placeholder.NO_AD);
                return;
            }
            View view = Placeholder.view(context);
            view.setOnClickListener(v -> {
                listener.onAdClick();
                listener.onAdDismissed();
            });
            container.addView(view);
            listener.onADLoaded();
            listener.onAdPresent();
            Placeholder.postDelayed(listener::onAdDismissed, Placeholder.SPLASH_MILLIS);
        });
    }
}
