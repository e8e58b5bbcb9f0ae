// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.widget.FrameLayout;

import org.json.JSONObject;

/** A banner holding the placeholder: ready and shown once the listener is set (or empty: Placeholder.noAd). */
public class AdView extends FrameLayout {
    /**
     * adPlaceId is ignored; the real SDK requests an ad for that placement.
     */
    public AdView(Context context, String adPlaceId) {
        super(context);
    }

    public void setListener(AdViewListener listener) {
        setOnClickListener(v -> listener.onAdClick(new JSONObject()));
        Placeholder.post(() -> {
            if (Placeholder.noAd) {
                listener.onAdFailed(Placeholder.NO_AD);
                return;
            }
            addView(Placeholder.view(getContext()));
            listener.onAdReady(this);
            listener.onAdShow(new JSONObject());
        });
    }
}
