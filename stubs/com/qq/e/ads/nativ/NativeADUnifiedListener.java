// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.nativ;

import com.qq.e.comm.util.AdError;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);

    /** There is no ad (Placeholder.noAd). */
    default void onNoAD(AdError error) {
    }
}
