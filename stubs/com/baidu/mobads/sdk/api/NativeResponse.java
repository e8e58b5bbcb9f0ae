// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.view.View;

/** A text-only placeholder: no image or icon URL, and a click opens nothing. */
public class NativeResponse {
    public interface AdInteractionListener {
        void onADStatusChanged();

        void onAdUnionClick();

        void onADExposureFailed(int reason);
    }

    public String getTitle() {
        return Placeholder.TITLE;
    }

    public String getDesc() {
        return Placeholder.DESCRIPTION;
    }

    public String getImageUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public boolean isAdAvailable(Context context) {
        return true;
    }

    public void registerViewForInteraction(View view, AdInteractionListener listener) {
    }

    /**
     * Reports nothing, unlike the real SDK, which records the impression.
     */
    public void recordImpression(View view) {
    }

    public void handleClick(View view) {
    }

    public void handleClick(View view, boolean confirm) {
    }
}
