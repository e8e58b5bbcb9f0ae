// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

/** The placeholder every ad here serves, and the main-looper posting of the callbacks. */
public final class Placeholder {
    /** A test sets this to have every load from then on report that there is no ad. Default: ads are served. */
    public static boolean noAd;
    static final int NO_AD_CODE = 20001;
    static final String NO_AD = "no ad";
    static final String TITLE = "AD";
    static final String DESCRIPTION = "Placeholder ad";
    /** Neither a download nor a landing page: the placeholder opens nothing. */
    static final int INTERACTION_TYPE = 0;
    static final long SPLASH_MILLIS = 3000;

    /** A solid block with the word AD. */
    static View view(Context context) {
        return com.qq.e.comm.Placeholder.view(context, Color.rgb(0x45, 0x5A, 0x64));
    }

    static void post(Runnable callback) {
        com.qq.e.comm.Placeholder.post(callback);
    }

    static void postDelayed(Runnable callback, long millis) {
        com.qq.e.comm.Placeholder.postDelayed(callback, millis);
    }

    /** Shows the view full screen over the activity; a tap or back closes it and runs onClose. */
    static void show(Context activity, View view, Runnable onClose) {
        com.qq.e.comm.Placeholder.show(activity, view, onClose);
    }
}
