// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.nativ;

import java.util.List;

public interface NativeADUnifiedListener {
    void onADLoaded(List<NativeUnifiedADData> ads);
}
