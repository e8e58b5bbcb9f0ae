/*
 * Keeps ActivityManager's record of resumed and paused activities current for every AppCompat
 * screen; each report runs after the framework's own handling in super.
 */
package com.zenbedor.yourking;

import android.support.v7.app.AppCompatActivity;

import com.zenbedor.base.uilib.ActivityManager;

/**
 * AppCompatActivity that reports its resume and pause to ActivityManager.
 */
public class BaseCompatActivity extends AppCompatActivity {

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
