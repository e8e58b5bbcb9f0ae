/*
 * Helpers that play the system's and the user's part in a start, shared by the app's Robolectric
 * tests. The order of calls matters. First newProcess clears the statics, then the test writes its
 * settings, then launchAgreed or launch builds MainActivity. After that, startNext, idle and
 * idleUntil run what the app asked for and what it posted. Every helper works on the main looper
 * from the test thread.
 */
package com.zenbedor.yourking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TabHost;

import com.umeng.analytics.MobclickAgent;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.basic.PrefsUtils;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.AppInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The system's and the user's part in the app's start, for the tests: a tap on the app's icon, the answer
 * to the privacy dialog, the activities the app asks for. Robolectric keeps the app's statics from test to
 * test; {@link #newProcess} drops the ad manager and the preferences the app holds, so that the start
 * builds its own and reads the test's settings, as a new process would.
 */
final class AppStart {
	/**
	 * For the Config of the tests of the start: a package with no classes, which gives them a sandbox of
	 * their own (a process the other tests do not share: the app's statics are its own).
	 */
	static final String SANDBOX = "com.zenbedor.yourking.sandbox.start";

	private AppStart() {
	}

	/** A start after the user agreed to the privacy policy on an earlier one. */
	static ActivityController<MainActivity> launchAgreed() {
		// A stored showprivate of true stands for consent given on an earlier start, so the launch
		// does not stop at the privacy dialog.
		ConfMgr.setBoolValue("appconfig", "showprivate", true, false);
		return launch();
	}

	/** Before a test's settings and start: what a new process would not have. */
	static void newProcess() {
		// Also empties the recorded events, so checks only see this test's events.
		MobclickAgent.recorded.clear();
		AppInfo.CHANNEL = null;
		AppInfo.ISFORTIP = "0";
		// Setting the singleton field to null makes the next getInstance build a new manager that
		// reads the current settings.
		forget(LocalADMgr.class, "g_instance");
		// Clears the cached preference objects, so settings written from now on are read again.
		forget(PrefsUtils.class, "pref", "editor");
	}

	/** The tap on the app's icon: the launcher activity the manifest names. */
	static ActivityController<MainActivity> launch() {
		App app = (App) RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup takes the activity through create, start and resume to a visible window, as a
		// launch from the icon would.
		return Robolectric.buildActivity(MainActivity.class, intent).setup();
	}

	/**
	 * Sets each named static field of the type to null. An unknown name fails the test with an
	 * AssertionError, so a renamed field cannot slip past quietly.
	 */
	private static void forget(Class<?> type, String... fields) {
		try {
			for (String name : fields) {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Whether the main screen has a tab of this tag (the TabHost keeps its specs to itself). */
	static boolean hasTab(TabHost tabs, String tag) {
		// TabHost has no public way to list its specs, so the private list is read by reflection.
		List<TabHost.TabSpec> specs = ReflectionHelpers.getField(tabs, "mTabSpecs");
		return specs.stream().anyMatch(spec -> tag.equals(spec.getTag()));
	}

	/** The user's answer to the privacy dialog. */
	static void answerConsent(boolean agree) {
		AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicks the real positive or negative button, so the dialog's own listeners run.
		consent.getButton(agree ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
	}

	/** The activity the app asked to start last, started as the system does; null if it asked for none. */
	static Activity startNext() {
		// getNextStartedActivity removes the intent it returns, so each call moves on to the next
		// request.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (next == null) {
			return null;
		}
		try {
			// The target class is taken from the intent's component. An unknown class name fails
			// the test.
			Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Lets the main looper run the given (virtual) time. */
	static void idle(long millis) {
		// Virtual time: delayed tasks up to the given milliseconds run, and the wall clock does
		// not move.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Lets the main looper run until done holds, for at most 5 s of real time (background threads need it). */
	static boolean idleUntil(BooleanSupplier done) {
		// The deadline is measured in real time because the awaited work can run on background
		// threads that virtual time does not drive.
		long end = System.currentTimeMillis() + 5000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Each round runs 10 ms of looper time and then sleeps 10 ms, so main-thread callbacks
			// and background threads both move forward.
			idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				// The interrupt flag is restored before giving up, so the runner still sees the
				// interrupt.
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return true;
	}
}
