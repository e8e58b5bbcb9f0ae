// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.Placeholder;

/** A banner that shows the placeholder once loaded. */
public class UnifiedBannerView extends FrameLayout {
    private final UnifiedBannerADListener listener;

    public UnifiedBannerView(Context activity, String appId, String posId, UnifiedBannerADListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * Never reports onNoAD, even with Placeholder.noAd set, whereas the GDT SDK's load can fail.
     */
    public void loadAD() {
        Placeholder.post(() -> {
            addView(Placeholder.view(getContext()));
            listener.onADReceive();
            listener.onADExposure();
        });
    }

    public void destroy() {
    }
}
