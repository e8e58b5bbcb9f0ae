/*
 * Checks the app's AlertDialog builder on a live Robolectric activity. A button click calls its
 * listener with the button's id, and every button closes the dialog, with or without a listener.
 */
package com.zenbedor.base.uilib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AlertDialogTest {
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void positiveButtonCallsItsListenerAndCloses() {
		final List<Integer> clicks = new ArrayList<Integer>();
		AlertDialog dlg = new AlertDialog.Builder(activity).setTitle("t").setMessage("m")
				.setPositiveButton("ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						clicks.add(which);
					}
				}).setNegativeButton("no", null).show();
		assertTrue(dlg.isShowing());

		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click posted to the main looper, so the listener and the dismissal
		// have happened before the asserts.
		ShadowLooper.idleMainLooper();

		// The listener was called once, with which set to BUTTON_POSITIVE.
		assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
		assertFalse(dlg.isShowing());
	}

	@Test
	public void buttonWithoutListenerOnlyCloses() {
		AlertDialog dlg = new AlertDialog.Builder(activity).setMessage("m").setPositiveButton("ok", null).show();

		dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertFalse(dlg.isShowing());
	}
}
