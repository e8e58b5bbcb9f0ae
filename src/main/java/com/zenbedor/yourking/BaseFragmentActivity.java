/*
 * Keeps ActivityManager's record of resumed and paused activities current for every
 * FragmentActivity screen; each report follows super's handling.
 */
package com.zenbedor.yourking;

import android.support.v4.app.FragmentActivity;

import com.zenbedor.base.uilib.ActivityManager;

/**
 * FragmentActivity that reports its resume and pause to ActivityManager.
 */
public class BaseFragmentActivity extends FragmentActivity {

    @Override
    protected void onResume() {
        super.onResume();
        ActivityManager.getActivityManager().activityOnResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityManager.getActivityManager().activityOnPause(this);
    }
}
