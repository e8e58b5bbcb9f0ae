// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

/** Shown once the listener is set; over after a short time, or at once on a tap. */
public class TTSplashAd {
    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    private final View view;

    TTSplashAd(Context context) {
        view = Placeholder.view(context);
    }

    public View getSplashView() {
        return view;
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        // A tap counts as click and skip; the real splash has its own skip button.
        view.setOnClickListener(v -> {
            listener.onAdClicked(v, Placeholder.INTERACTION_TYPE);
            listener.onAdSkip();
        });
        Placeholder.post(() -> listener.onAdShow(view, Placeholder.INTERACTION_TYPE));
        Placeholder.postDelayed(listener::onAdTimeOver, Placeholder.SPLASH_MILLIS);
    }
}
