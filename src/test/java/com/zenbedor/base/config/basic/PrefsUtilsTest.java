/*
 * Checks that PrefsUtils stores every setting in a form that reads back as text: an int comes back
 * as its digits, a boolean true as "1", and a text that is not a number gives the int default.
 */
package com.zenbedor.base.config.basic;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsUtilsTest {
	@Test
	public void aSettingIsReadBackAndConvertedBetweenTypes() {
		Context ctx = RuntimeEnvironment.getApplication();
		PrefsUtils.savePrefString(ctx, "name", "king");
		assertEquals("king", PrefsUtils.loadPrefString(ctx, "name"));
		assertEquals("def", PrefsUtils.loadPrefString(ctx, "missing", "def"));

		PrefsUtils.savePrefInt(ctx, "count", 7);
		assertEquals("7", PrefsUtils.loadPrefString(ctx, "count", null));
		PrefsUtils.savePrefBoolean(ctx, "flag", true);
		assertEquals("1", PrefsUtils.loadPrefString(ctx, "flag", null));
		assertEquals(1, PrefsUtils.loadPrefInt(ctx, "flag", 0));
		// "king" cannot be parsed as a number, so the default 5 is returned rather than an error.
		assertEquals(5, PrefsUtils.loadPrefInt(ctx, "name", 5));
	}
}
