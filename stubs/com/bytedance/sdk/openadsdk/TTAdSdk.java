// Stand-in for the ByteDance TT ad SDK (not served by any registry): serves a placeholder ad.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public final class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
    }

    /**
     * Always succeeds, unlike the real start, which can call fail.
     */
    public static void start(Callback callback) {
        Placeholder.post(callback::success);
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
