// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.splash;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.qq.e.comm.Placeholder;

/** Put in the container and presented; dismissed after a short time, or at once on a tap (or fails: Placeholder.noAd). */
public class SplashAD {
    private final Context context;
    private final SplashADListener listener;

    /**
     * The IDs and fetchDelay are ignored here, and onADTick is never called, unlike the GDT SDK's
     * countdown.
     */
    public SplashAD(Context context, String appId, String posId, SplashADListener listener, int fetchDelay) {
        this.context = context;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        Placeholder.post(() -> {
            if (Placeholder.noAd) {
                listener.onNoAD(Placeholder.NO_AD);
                return;
            }
            View view = Placeholder.view(context);
            view.setOnClickListener(v -> {
                listener.onADClicked();
                listener.onADDismissed();
            });
            container.addView(view);
            listener.onADLoaded(Long.MAX_VALUE);
            listener.onADPresent();
            listener.onADExposure();
            Placeholder.postDelayed(listener::onADDismissed, Placeholder.SPLASH_MILLIS);
        });
    }
}
