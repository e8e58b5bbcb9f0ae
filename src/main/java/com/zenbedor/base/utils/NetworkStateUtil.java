/*
 * Answers network questions from the ConnectivityManager's active network, which
 * getActiveNetworkInfo gets through the App instance's context. With no active network, each check
 * gives false, or "NONE" for the type name. isOnlyWifiConnect is a fixed false that needs no
 * query.
 */
package com.zenbedor.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenbedor.yourking.App;

/**
 * 网络状态查询
 */
public final class NetworkStateUtil {

    private NetworkStateUtil() {
    }

    public static boolean isAvaliable() {
        NetworkInfo info = getActiveNetworkInfo();
        // An active network can still be connecting, so isConnected is required as well as
        // non-null.
        return info != null && info.isConnected();
    }

    public static boolean isWifi() {
        NetworkInfo info = getActiveNetworkInfo();
        // Only WIFI counts; any other connected type gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Whether the user allows downloads only over wifi. The app has no such setting, so it is
     * always false.
     */
    public static boolean isOnlyWifiConnect() {
        return false;
    }

    /**
     * Type of the active network, e.g. "WIFI" or "MOBILE"; "NONE" without one.
     */
    public static String getNetworkTypeName() {
        NetworkInfo info = getActiveNetworkInfo();
        return info == null ? "NONE" : info.getTypeName();
    }

    private static NetworkInfo getActiveNetworkInfo() {
        // Needs App.getInstance() to be set, so these checks cannot run before the App instance
        // exists.
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo();
    }
}
