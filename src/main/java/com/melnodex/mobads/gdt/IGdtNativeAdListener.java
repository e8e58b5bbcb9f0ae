/*
 * Receives the results of an IGdtNativeAd load, errors as a code or as an object, and events for
 * each ad.
 */
package com.melnodex.mobads.gdt;

import java.util.List;

/**
 * Callbacks of an IGdtNativeAd, on the main thread.
 */
public interface IGdtNativeAdListener {
    void onADLoaded(List<IGdtNativeAdDataRef> ads);

    void onNoAD(int errorCode);

    void onNoAD(IGdtAdError error);

    void onADStatusChanged(IGdtNativeAdDataRef ad);

    void onADError(IGdtNativeAdDataRef ad, IGdtAdError error);
}
