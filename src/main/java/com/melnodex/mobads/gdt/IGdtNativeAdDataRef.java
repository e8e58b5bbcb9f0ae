/*
 * Exposes one GDT feed ad without SDK types; isAPP carries the SDK's flag for app ads.
 */
package com.melnodex.mobads.gdt;

import android.view.View;

/**
 * One GDT native ad: its texts and images, and the exposure and click reports the app makes for
 * the view showing it.
 */
public interface IGdtNativeAdDataRef {
    String getTitle();

    String getDesc();

    String getImgUrl();

    String getIconUrl();

    boolean isAPP();

    void onExposured(View view);

    void onClicked(View view);
}
