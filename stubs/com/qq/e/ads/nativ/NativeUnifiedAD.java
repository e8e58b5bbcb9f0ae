// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.nativ;

import android.content.Context;

import com.qq.e.comm.Placeholder;

import java.util.ArrayList;
import java.util.List;

/** Every load succeeds with the asked number of placeholder ads (or finds none: Placeholder.noAd). */
public class NativeUnifiedAD {
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String appId, String posId, NativeADUnifiedListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored here, while the GDT SDK applies this play policy to its video ads.
     */
    public void setVideoPlayPolicy(int policy) {
    }

    public void setVideoADContainerRender(int render) {
    }

    public void loadData(int count) {
        Placeholder.post(() -> {
            if (Placeholder.noAd) {
                listener.onNoAD(Placeholder.NO_AD);
                return;
            }
            List<NativeUnifiedADData> ads = new ArrayList<>();
            for (int i = 0; i < count; i++) {
                ads.add(new NativeUnifiedADData());
            }
            listener.onADLoaded(ads);
        });
    }
}
