/*
 * Exposes one feed ad to the app in a form free of SDK types.
 */
package com.melnodex.mobads.baidu;

import android.content.Context;
import android.view.View;

/**
 * One Baidu native ad: its texts and images, and the impression and click reports the app makes
 * for the view showing it.
 */
public interface INativeResponse {
    String getTitle();

    String getDesc();

    String getImageUrl();

    String getIconUrl();

    boolean isDownloadApp();

    /**
     * Given a Context, asks whether the ad may still be shown.
     */
    boolean isAdAvailable(Context context);

    void recordImpression(View view);

    void handleClick(View view);
}
