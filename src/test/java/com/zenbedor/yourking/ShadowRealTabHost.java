package com.zenbedor.yourking;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost run its own code, as on a device. Robolectric's own shadow keeps the tabs in a list of its own:
 * it puts no indicator in the TabWidget and never hides a tab's content, so every tab of the main screen showed
 * at once. Registered for every test in robolectric.properties.
 */
@Implements(TabHost.class)
public class ShadowRealTabHost extends ShadowViewGroup {
	/** The tab's own spec too: Robolectric's keeps the indicator and content to itself. */
	@Implements(TabHost.TabSpec.class)
	public static class ShadowRealTabSpec {
	}
}
