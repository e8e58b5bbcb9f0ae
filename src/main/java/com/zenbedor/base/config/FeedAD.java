/*
 * Base type for native feed ads from several SDKs: subclasses supply content and the SDK-specific
 * show and click handling, while this class records show events by source, routes show and click
 * calls to those hooks, and decides expiry from a fetch time stamped at construction and a
 * per-type lifetime.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedor.base.utils.KwDate;
import com.zenbedor.umengkit.UmengEventTracker;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class FeedAD implements Cloneable, Serializable {

    /**
     * Values returned by getADType to identify which SDK produced the ad.
     */
    public static final int GDT = 1;
    public static final int BAIDU = 2;
    public static final int TOUTIAO = 3;
    public static final int TTDRAWFEED = 4;
    public static final int TTEXPRESSAD = 5;
    public static final int JUHEAD = 6;

    private static final long serialVersionUID = 1l;

    /**
     * When non-empty, every onShow overload records a show event for this source before calling
     * onAdShow.
     */
    public String source;
    private KwDate mFetchTime = null;
    protected boolean bclickconfirm = false;

    protected abstract void onAdClick(View view);
    protected abstract void onAdShow(View view);


    public abstract String getIconUrl();

    public abstract boolean isApp();

    public abstract String getDesc();

    public abstract String getImgUrl();

    public abstract String getTitle();

    public abstract boolean isDownloadApp();

    public abstract int getADType();


    protected int getOutOfTime(){
        return 0;
    }

    /**
     * A non-positive getOutOfTime, as in this base class, means the ad never expires by time.
     * Otherwise it counts as expired once the current date, moved back with KwDate.decrease using
     * getOutOfTime(), is still after the fetch time.
     */
    public boolean isOutOfTime() {
        if(getOutOfTime() <= 0) return false;

        if(mFetchTime == null) return true;
        KwDate date = new KwDate();
        return date.decrease(60,getOutOfTime() )
                .after(mFetchTime);
    }

    {
        // Instance initializer stamps the fetch time whenever an ad object is constructed.
        mFetchTime = new KwDate();
    }

    public ArrayList<String> getImgUrls() {
        return null;
    }

    public final void onShow(View view){
        if (!TextUtils.isEmpty(source)) {
            UmengEventTracker.trackFeedAdShow(source);
        }
        onAdShow(view);
    }

    /**
     * Only vparent reaches onAdShow; the click and creative view lists are not passed on here.
     */
    public void onShow(ViewGroup vparent, List<View> clickViews, List<View> creativeViews) {
        if (!TextUtils.isEmpty(source)) {
            UmengEventTracker.trackFeedAdShow(source);
        }
        onAdShow(vparent);
    }

    public final void onClick(View view){
        onAdClick(view);
    }

    public void setActivityForDownloadApp(Activity act) {}

    /**
     * Stored in bclickconfirm for subclasses to consult; this class itself does not read it.
     */
    public void setUseClickConfirm(boolean confirm) {
        bclickconfirm = confirm;
    }

    public void onShow(ViewGroup vparent, View creativeViews) {
        if (!TextUtils.isEmpty(source)) {
            UmengEventTracker.trackFeedAdShow(source);
        }
        onAdShow(vparent);
    }

    public View getAdView() {
        return null;
    }

    public View getAdView(boolean alignCover, boolean stretchCover) {
        return null;
    }

    public String getButtonText() {
        return "";
    }

    public int getImageMode() {
        return 3;
    }
}
