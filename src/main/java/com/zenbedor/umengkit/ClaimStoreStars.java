/*
 * Keeps one lazily created shared instance. onShareComplete raises a share counter stored under
 * "appconfig", and open_market opens the market details page for com.zenbedor.yourking through a
 * VIEW intent.
 */
package com.zenbedor.umengkit;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.zenbedor.base.config.ConfMgr;

public class ClaimStoreStars {
    private static ClaimStoreStars instance;

    public static synchronized ClaimStoreStars getInstance() {
        if (instance == null) {
            instance = new ClaimStoreStars();
        }
        return instance;
    }

    /**
     * This is a read, increment and write with no lock, so a first share turns the stored default
     * of 0 into 1.
     */
    public void onShareComplete() {
        int shareTimes = ConfMgr.getIntValue("appconfig", "app_share_times", 0);
        shareTimes++;
        ConfMgr.setIntValue("appconfig", "app_share_times", shareTimes, false);
    }


    public void open_market(Activity activity) {
        try {
            Intent navIntent = new Intent();
            navIntent.setAction("android.intent.action.VIEW");
            Uri uri;
            uri = Uri.parse("market://details?id=com.zenbedor.yourking");
            navIntent.setData(uri);
            activity.startActivity(navIntent);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }
}
