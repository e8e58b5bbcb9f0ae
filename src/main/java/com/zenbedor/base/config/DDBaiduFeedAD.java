/*
 * Adapts a Baidu SDK native ad response to the FeedAD contract, forwarding content getters,
 * impressions and clicks to it and limiting how many times it may be shown.
 */
package com.zenbedor.base.config;

import android.view.View;

import com.melnodex.mobads.baidu.INativeResponse;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;

public class DDBaiduFeedAD extends FeedAD {
    private Object mData;
    /**
     * Remaining allowed shows; the large default applies when a constructor gets no positive
     * count, e.g. showTimes 0 keeps it, while showTimes 3 allows three onAdShow calls before
     * isOutOfTime turns true.
     */
    private int mShowTimes = 1000000;
    private final static int LIMIT_MIN_TIME = 30;

    public DDBaiduFeedAD(INativeResponse ad) {
        this.mData = ad;
    }

    public DDBaiduFeedAD(INativeResponse ad, int showTimes) {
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
     * Replaces FeedAD's time-based check, so expiry here comes only from the show count running
     * out or the SDK reporting the ad unavailable.
     */
    public boolean isOutOfTime(){
        return mShowTimes <= 0 || !((INativeResponse)mData).isAdAvailable(App.getInstance());
    }

    @Override
    public void onAdShow(View view) {
        mShowTimes --;
        ((INativeResponse)mData).recordImpression(view);
    }

    @Override
    public void onAdClick(View view) {
        // A click is tracked under a fixed event name before the SDK handles it.
        UmengEventTracker.trackFeedAction("baidu_feed_click");
        ((INativeResponse)mData).handleClick(view);
    }

    @Override
    public String getImgUrl() {
        return ((INativeResponse)mData).getImageUrl();
    }

    @Override
    public String getIconUrl() {

        return ((INativeResponse)mData).getIconUrl();
    }

    @Override
    public boolean isApp() {
        return ((INativeResponse)mData).isDownloadApp();
    }

    @Override
    public String getDesc() {

        return ((INativeResponse)mData).getDesc();
    }

    @Override
    public String getTitle() {

        return ((INativeResponse)mData).getTitle();
    }

    @Override
    public boolean isDownloadApp() {
        return ((INativeResponse)mData).isDownloadApp();
    }

    @Override
    public int getADType() {
        return BAIDU;
    }

}
