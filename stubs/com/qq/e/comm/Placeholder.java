// Stand-in for the Tencent GDT ad SDK (not served by any registry): serves a placeholder ad. The Baidu and TT
// stand-ins show their placeholders through it too.
package com.qq.e.comm;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

/** The placeholder every ad here serves, and the main-looper posting of the callbacks. */
public final class Placeholder {
    /** A test sets this to have every load from then on report that there is no ad. Default: ads are served. */
    public static boolean noAd;
    /** What a load without an ad reports. */
    public static final AdError NO_AD = new AdError() {
        @Override
        public int getErrorCode() {
            return 5004;
        }

        @Override
        public String getErrorMsg() {
            return "no ad";
        }
    };
    public static final String TITLE = "AD";
    public static final String DESCRIPTION = "Placeholder ad";
    public static final long SPLASH_MILLIS = 3000;

    public static View view(Context context) {
        return view(context, Color.rgb(0x2E, 0x7D, 0x32));
    }

    /** A solid block with the word AD, in the colour that tells the ad's SDK. */
    public static View view(Context context, int color) {
        TextView view = new TextView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        view.setText("AD");
        view.setTextSize(24);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        return view;
    }

    public static void post(Runnable callback) {
        postDelayed(callback, 0);
    }

    public static void postDelayed(Runnable callback, long millis) {
        new Handler(Looper.getMainLooper()).postDelayed(callback, millis);
    }

    /** Shows the view full screen over the activity; a tap or back closes it and runs onClose. */
    public static void show(Context activity, View view, Runnable onClose) {
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(view);
        view.setOnClickListener(v -> dialog.dismiss());
        dialog.setOnDismissListener(d -> onClose.run());
        dialog.show();
    }
}
