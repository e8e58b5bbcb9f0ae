/*
 * Handles clicks on a native feed ad. It first logs the given click action name through the Umeng
 * event tracker, then passes the clicked view to the ad response so the ad SDK handles the click
 * itself.
 */
package com.zenbedor.ui.comic;

import android.view.View;

import com.baidu.mobads.sdk.api.NativeResponse;
import com.zenbedor.umengkit.UmengEventTracker;

class AdClickListener implements View.OnClickListener {
    final NativeResponse nativeAd;
    final VertPagerAdapter adapter;
    final String clickAction;

    AdClickListener(VertPagerAdapter adapter, String clickAction, NativeResponse nativeAd) {
        this.adapter = adapter;
        this.clickAction = clickAction;
        this.nativeAd = nativeAd;
    }

    @Override
    public void onClick(View view) {
        UmengEventTracker.trackFeedAction(clickAction);
        nativeAd.handleClick(view);
    }
}
