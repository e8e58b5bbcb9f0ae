/*
 * Extending this instead of Activity makes the activity visible to ActivityManager. Each report
 * comes after the super call, so the platform step runs first.
 */
package com.zenbedor.base.uilib;

import android.app.Activity;

/**
 * Activity that reports its resume and pause to ActivityManager.
 */
public class BaseActivity extends Activity {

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
