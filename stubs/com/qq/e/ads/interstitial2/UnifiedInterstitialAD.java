// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.interstitial2;

/** The app never makes one (it has no constructor call), so there is nothing to show. */
public class UnifiedInterstitialAD {
    public void show() {
    }

    public void destroy() {
    }
}
