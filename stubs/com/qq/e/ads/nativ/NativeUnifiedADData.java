// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.Placeholder;

import java.util.List;

/** A text-only placeholder: no image or icon URL, not an app, and a click opens nothing. */
public class NativeUnifiedADData {
    public String getTitle() {
        return Placeholder.TITLE;
    }

    public String getDesc() {
        return Placeholder.DESCRIPTION;
    }

    public String getImgUrl() {
        return null;
    }

    public String getIconUrl() {
        return null;
    }

    public int getPictureWidth() {
        return 0;
    }

    public boolean isAppAd() {
        return false;
    }

    /**
     * Binds nothing here, so no exposure or click is ever reported, unlike the GDT SDK.
     */
    public void bindAdToView(Context context, NativeAdContainer container,
            FrameLayout.LayoutParams logoParams, List<View> clickableViews) {
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
    }
}
