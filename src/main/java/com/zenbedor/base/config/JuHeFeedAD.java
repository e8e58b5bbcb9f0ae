/*
 * A FeedAD with no ad behind it: content getters return null or false, getADType reports 0, and
 * bindview hands the container back unchanged.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class JuHeFeedAD extends FeedAD {
    private static final int LIMIT_MIN_TIME = 30;
    private Object mData;
    private int mShowTimes=1000000;
    @Override
    protected void onAdClick(View view) {

    }

    @Override
    public void onAdShow(View view) {
        // The only state change in the class: each show counts mShowTimes down from 1000000.
        mShowTimes--;
    }

    @Override
    public int getADType() {
        return 0;
    }

    @Override
    public String getImgUrl() {
        return null;
    }

    @Override
    public String getIconUrl() {
        return null;
    }

    @Override
    public boolean isApp() {
        return false;
    }

    @Override
    public String getDesc() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public boolean isDownloadApp() {
        return false;
    }

    /**
     * Ignores clickview and activity and binds nothing.
     */
    public View bindview(final ViewGroup adContainer, View clickview,Activity activity){
        return adContainer;
    }
}
