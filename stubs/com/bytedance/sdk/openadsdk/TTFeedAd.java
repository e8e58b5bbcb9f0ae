// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

/** A video-mode feed ad whose "video" view is the placeholder; it has no images and no icon. */
public class TTFeedAd implements TTNativeAd {
    /** The image mode of a video ad: callers then show getAdView(). */
    private static final int IMAGE_MODE_VIDEO = 5;
    private final Context context;

    TTFeedAd(Context context) {
        this.context = context;
    }

    /** A new view on each call, so a list may show the ad in more than one row. */
    public View getAdView() {
        return Placeholder.view(context);
    }

    public int getImageMode() {
        return IMAGE_MODE_VIDEO;
    }

    public List<TTImage> getImageList() {
        return Collections.emptyList();
    }

    public TTImage getIcon() {
        return null;
    }

    public String getTitle() {
        return Placeholder.TITLE;
    }

    public String getDescription() {
        return Placeholder.DESCRIPTION;
    }

    public String getButtonText() {
        return Placeholder.TITLE;
    }

    public int getInteractionType() {
        return Placeholder.INTERACTION_TYPE;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * Registers nothing, so the listener is never called; the real SDK reports shows and clicks
     * through it.
     */
    public void registerViewForInteraction(ViewGroup container, View clickView,
            AdInteractionListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
            List<View> creativeViews, AdInteractionListener listener) {
    }
}
