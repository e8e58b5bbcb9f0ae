/*
 * One list is shared by all callers through the static instance. Resume moves an activity to the
 * end, and pause removes it only when it is leaving. popAllActivityExceptOne finishes the rest, so
 * what currentActivity returns depends on the order of those calls.
 */
package com.zenbedor.base.uilib;

import android.app.Activity;

import java.util.ArrayList;

/**
 * Keeps the app's live activities in the order they were last resumed; the last one is the
 * current activity. Activities report themselves from onResume and onPause (BaseActivity does
 * it for its subclasses). Main thread only.
 */
public class ActivityManager {
	private static final ActivityManager instance = new ActivityManager();
	private final ArrayList<Activity> activities = new ArrayList<Activity>();

	private ActivityManager() {
	}

	public static ActivityManager getActivityManager() {
		return instance;
	}

	public void activityOnResume(Activity activity) {
		// Remove then add keeps each activity listed once and puts the one just resumed last.
		activities.remove(activity);
		activities.add(activity);
	}

	/**
	 * A paused activity stays tracked (and current until another resumes) unless it is going
	 * away for good or for a configuration change.
	 */
	public void activityOnPause(Activity activity) {
		if (activity.isFinishing() || activity.isChangingConfigurations()) {
			activities.remove(activity);
		}
	}

	/**
	 * Null when no tracked activity is alive.
	 */
	public Activity currentActivity() {
		return activities.isEmpty() ? null : activities.get(activities.size() - 1);
	}

	public Activity getCurrentActivity() {
		return currentActivity();
	}

	/**
	 * Finishes and forgets every tracked activity whose class is not keep.
	 */
	public void popAllActivityExceptOne(Class<?> keep) {
		// Iterates a copy because entries are removed inside the loop.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			// The class must match exactly, so a subclass of keep is finished too.
			if (activity.getClass() != keep) {
				activities.remove(activity);
				activity.finish();
			}
		}
	}
}
