// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;

/** An express ad whose rendered view is the placeholder. */
public class TTNativeExpressAd {
    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    /** For interstitials: also told when the ad is closed. */
    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    private final Context context;
    private final AdSlot slot;
    private ExpressAdInteractionListener listener;
    private View view;

    TTNativeExpressAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Always succeeds; the real render can call onRenderFail.
     */
    public void render() {
        view = Placeholder.view(context);
        Placeholder.post(() -> listener.onRenderSuccess(view, slot.expressWidth, slot.expressHeight));
    }

    /** Shows the rendered view as an interstitial; closing it dismisses the ad. */
    public void showInteractionExpressAd(Activity activity) {
        Placeholder.show(activity, view, ((AdInteractionListener) listener)::onAdDismiss);
        listener.onAdShow(view, getInteractionType());
    }

    /**
     * Ignored; the real SDK rotates banner ads at this interval.
     */
    public void setSlideIntervalTime(int millis) {
    }

    public int getInteractionType() {
        return Placeholder.INTERACTION_TYPE;
    }

    public void destroy() {
    }
}
