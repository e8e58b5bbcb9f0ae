/*
 * Reads Resources.getSystem() on every call, so values follow the device's metrics, not any
 * Context's overrides.
 */
package com.zenbedor.base.uilib;

import android.content.res.Resources;

/**
 * dp/sp to px and back with the screen's metrics, so callers need no Context. Results are
 * rounded to the nearest whole value for non-negative input.
 */
public final class ScreenUtility {

	private ScreenUtility() {
	}

	public static int dip2px(float dipValue) {
		// Adding 0.5 before the cast rounds: 3dp at density 2.75 is 8.25, plus 0.5 is 8.75, which
		// becomes 8.
		return (int) (dipValue * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(float pxValue) {
		return (int) (pxValue / Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	public static int sp2px(float spValue) {
		return (int) (spValue * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f);
	}
}
