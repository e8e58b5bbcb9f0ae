/*
 * Hears each stage of one interstitial ad: ready, shown, clicked, dismissed or failed.
 */
package com.melnodex.mobads.baidu;

/**
 * Callbacks of an IInterstitialAd, on the main thread.
 */
public interface IInterstitialAdListener {
    void onAdReady();

    void onAdPresent();

    void onAdClick(IInterstitialAd ad);

    void onAdDismissed();

    void onAdFailed(String reason);
}
