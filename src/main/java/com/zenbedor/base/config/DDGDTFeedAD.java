/*
 * Adapts a GDT SDK native ad record to the FeedAD contract, forwarding content getters, exposure
 * and click events to it and counting down allowed shows.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.zenbedor.umengkit.UmengEventTracker;

public class DDGDTFeedAD extends FeedAD {
    private Object mData;
    /**
     * Counts down on each onAdShow; a non-positive constructor argument keeps the large default,
     * e.g. showTimes 2 expires after the second show.
     */
    private int mShowTimes = 1000000;
    private final static int LIMIT_MIN_TIME = 30;

    public DDGDTFeedAD(IGdtNativeAdDataRef ad) {
        this.mData = ad;
    }

    public DDGDTFeedAD(IGdtNativeAdDataRef ad, int showTimes) {
        this.mData = ad;
        if(showTimes > 0){
            mShowTimes = showTimes;
        }
    }

    @Override
    protected int getOutOfTime() {
        return LIMIT_MIN_TIME;
    }

    /**
     * Unlike FeedAD's version, expiry depends only on the remaining show count, not on fetch time
     * or any SDK availability check.
     */
    public boolean isOutOfTime(){
        return mShowTimes <= 0;
    }

    @Override
    public void onAdShow(View view) {
        mShowTimes --;
        ((IGdtNativeAdDataRef)mData).onExposured(view);
    }

    @Override
    public void onAdClick(View view) {
        UmengEventTracker.trackFeedAction("gdt_feed_click");
        ((IGdtNativeAdDataRef)mData).onClicked(view);
    }

    @Override
    public String getImgUrl() {
        return ((IGdtNativeAdDataRef)mData).getImgUrl();
    }

    @Override
    public String getIconUrl() {
        return ((IGdtNativeAdDataRef)mData).getIconUrl();
    }

    @Override
    public boolean isApp() {
        return ((IGdtNativeAdDataRef)mData).isAPP();
    }

    @Override
    public String getDesc() {
        return ((IGdtNativeAdDataRef)mData).getDesc();
    }

    @Override
    public String getTitle() {
        return ((IGdtNativeAdDataRef)mData).getTitle();
    }

    @Override
    public boolean isDownloadApp() {
        // Reports the same SDK flag as isApp.
        return ((IGdtNativeAdDataRef)mData).isAPP();
    }

    @Override
    public int getADType() {
        return GDT;
    }

}
