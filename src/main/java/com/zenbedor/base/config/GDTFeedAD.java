/*
 * Adapts one GDT unified native ad to FeedAD. Its getters read straight from the wrapped
 * NativeUnifiedADData. onShow binds the ad to the host container, with the given view as its click
 * target. mShowTimes decides isOutOfTime, and the one-argument constructor leaves it at 1000000.
 */
package com.zenbedor.base.config;

import android.view.View;
import android.view.ViewGroup;

import com.qq.e.ads.nativ.NativeADEventListener;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

//广点通ADUI
public class GDTFeedAD extends FeedAD {
    /**
     * Held as Object, so every getter casts it back to NativeUnifiedADData; only the constructors
     * set it.
     */
    private Object mData;
    private int mShowTimes=1000000;
    private static final int LIMIT_MIN_TIME = 30;

    public GDTFeedAD(NativeUnifiedADData adData) {
        mData = adData;
    }

    public GDTFeedAD(NativeUnifiedADData adData, int showtimes) {
        mData = adData;
        // A showtimes of 0 or less keeps the 1000000 default instead of making the ad expire at
        // once.
        if (showtimes > 0)
            mShowTimes = showtimes;
    }

    @Override
    public boolean isOutOfTime() {
        return mShowTimes <= 0;
    }

    @Override
    public int getADType() {
        return 1;
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }
@Override
    public void onAdClick(View view) {
    }

    @Override
    public void onAdShow(View view) {
    }

    @Override
    public String getImgUrl() {
        return ((NativeUnifiedADData) mData).getImgUrl();
    }

    @Override
    public String getIconUrl() {
        return ((NativeUnifiedADData) mData).getIconUrl();
    }

    @Override
    public boolean isApp() {
        return ((NativeUnifiedADData) mData).isAppAd();
    }

    @Override
    public String getDesc() {
        return ((NativeUnifiedADData) mData).getDesc();
    }

    @Override
    public String getTitle() {
        return ((NativeUnifiedADData) mData).getTitle();
    }

    /**
     * Gives the same answer as isApp, since both read isAppAd.
     */
    @Override
    public boolean isDownloadApp() {
        return ((NativeUnifiedADData) mData).isAppAd();
    }


    @Override
    public void onShow(ViewGroup container,View view) {
         // Only a NativeAdContainer gets the ad bound; any other container leaves it unbound, with
         // no event listener set.
         if (container instanceof NativeAdContainer) {
             List<View> clickableviews = new ArrayList<View>();
             // The passed view is the only clickable view registered with the SDK.
             clickableviews.add(view);
             ((NativeUnifiedADData) mData).bindAdToView(container.getContext(), (NativeAdContainer) container, null, clickableviews);
             ((NativeUnifiedADData) mData).setNativeAdEventListener(new NativeADEventListener() {
                                                @Override
                                                public void onADExposed() {

                                                }

                                                @Override
                                                public void onADClicked() {

                                                }

                                                @Override
                                                public void onADError(AdError error) {

                                                }

                                                @Override
                                                public void onADStatusChanged() {

                                                }
                                            }
             );
         }
    }

    /**
     * Not an override, so callers need a GDTFeedAD reference to read the picture width.
     */
    public int getPicWidth() {

        return ((NativeUnifiedADData) mData).getPictureWidth();
    }
}
