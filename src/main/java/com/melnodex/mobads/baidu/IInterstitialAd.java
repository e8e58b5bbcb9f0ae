/*
 * Controls one interstitial ad through the app's own types, so the SDK class stays hidden.
 */
package com.melnodex.mobads.baidu;

/**
 * A Baidu interstitial ad; loadAd reports to the listener set before it.
 */
public interface IInterstitialAd {
    void setListener(IInterstitialAdListener listener);

    void loadAd();
}
