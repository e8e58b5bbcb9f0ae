/*
 * Starts the app from its launcher intent under Robolectric, shows a fragment through
 * FragmentControl and checks that the back key removes it again. The activity is matched to
 * MainActivity.getInstance first, because the later steps go through static singletons rather than
 * through the activity object.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import com.zenbedor.ui.fragment.BaseSwipeFragment;
import com.zenbedor.ui.fragment.FragmentControl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	@Test
	public void theLauncherActivityStartsAndBackClosesTheTopFragment() {
		App app = (App) RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// Guards that the manifest's launcher entry is MainActivity, so the activity built here is
		// the one a device would start.
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
		assertSame(activity, MainActivity.getInstance());

		BaseSwipeFragment fragment = new BaseSwipeFragment();
		FragmentControl.getInstance().showMainFrag(fragment, "page");
		// Idling runs the queued main-thread work, so the fragment is resumed before its state is
		// read.
		ShadowLooper.idleMainLooper();
		assertTrue(fragment.isResumed());
		assertEquals("page", FragmentControl.getInstance().getTopFragmentName());

		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		ShadowLooper.idleMainLooper();
		assertNull(FragmentControl.getInstance().getTopFragment());
		// After idling, the fragment may still be mid-removal or already detached; either state
		// counts as closed.
		assertTrue(fragment.isRemoving() || !fragment.isAdded());
	}
}
