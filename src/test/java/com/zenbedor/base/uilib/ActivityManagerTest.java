/*
 * Drives real activity lifecycles through Robolectric to check which activity ActivityManager
 * treats as current and which ones it finishes. The shared singleton is emptied before each test.
 */
package com.zenbedor.base.uilib;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityManagerTest {
	/**
	 * A separate class so popAllActivityExceptOne can tell it apart from plain BaseActivity
	 * instances.
	 */
	public static class KeptActivity extends BaseActivity {
	}

	private final ActivityManager manager = ActivityManager.getActivityManager();

	@Before
	public void forgetEarlierActivities() {
		// No activity is of class Void, so every activity left over from an earlier test is
		// finished and dropped.
		manager.popAllActivityExceptOne(Void.class);
	}

	@Test
	public void currentIsTheLastResumedUntilItFinishes() {
		ActivityController<KeptActivity> first = Robolectric.buildActivity(KeptActivity.class).setup();
		ActivityController<BaseActivity> second = Robolectric.buildActivity(BaseActivity.class).setup();
		assertSame(second.get(), manager.currentActivity());

		second.get().finish();
		// Pausing an activity that is finishing removes it, so the earlier one becomes current
		// again.
		second.pause();
		assertSame(first.get(), manager.getCurrentActivity());

		first.pause();
		// A plain pause, without a finish, keeps it current.
		assertSame(first.get(), manager.currentActivity());

		first.get().finish();
		first.resume().pause();
		assertNull(manager.currentActivity());
	}

	@Test
	public void popAllActivityExceptOneFinishesTheOthers() {
		KeptActivity kept = Robolectric.buildActivity(KeptActivity.class).setup().get();
		BaseActivity other = Robolectric.buildActivity(BaseActivity.class).setup().get();

		manager.popAllActivityExceptOne(KeptActivity.class);

		assertTrue(other.isFinishing());
		assertFalse(kept.isFinishing());
		assertSame(kept, manager.currentActivity());
	}
}
