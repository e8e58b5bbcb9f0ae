// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The placeholder every ad here serves, and the main-looper posting of the callbacks. */
public final class Placeholder {
    /** A test sets this to have every load from then on report that there is no ad. Default: ads are served. */
    public static boolean noAd;
    static final String NO_AD = "no ad";
    static final String TITLE = "AD";
    static final String DESCRIPTION = "Placeholder ad";
    static final long SPLASH_MILLIS = 3000;

    /** A solid block with the word AD. */
    static View view(Context context) {
        return com.qq.e.comm.Placeholder.view(context, Color.rgb(0x1E, 0x5B, 0xC6));
    }

    static void post(Runnable callback) {
        com.qq.e.comm.Placeholder.post(callback);
    }

    static void postDelayed(Runnable callback, long millis) {
        com.qq.e.comm.Placeholder.postDelayed(callback, millis);
    }

    /** Shows the placeholder full screen over the activity; a tap or back closes it and runs onClose. */
    static void show(Context activity, Runnable onClose) {
        com.qq.e.comm.Placeholder.show(activity, view(activity), onClose);
    }
}
