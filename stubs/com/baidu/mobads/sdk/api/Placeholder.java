// Stand-in for the Baidu ad SDK (not served by any registry): serves a placeholder ad.
package com.baidu.mobads.sdk.api;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setText("AD");
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x1E, 0x5B, 0xC6));
        return view;
    }

    static void post(Runnable callback) {
        postDelayed(callback, 0);
    }

    static void postDelayed(Runnable callback, long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, millis);
    }

    /** Shows the placeholder full screen over the activity; a tap or back closes it and runs onClose. */
    static void show(Context activity, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        View view = view(activity);
        dialog.setContentView(view);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }
}
