/*
 * Keeps a cached flag that tells whether external storage is mounted. The flag is read when the
 * class loads, and after init() a broadcast receiver re-reads it on every storage mount, unmount,
 * removal or eject. isAvaliable only reads that flag, so it does not query the system.
 */
package com.zenbedor.base.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.zenbedor.yourking.App;

/**
 * 外部存储状态
 */
public final class SDCardUtils {

    /**
     * Volatile because the receiver writes it on the main thread while any thread may read it.
     */
    private static volatile boolean avaliable = isMounted();

    private SDCardUtils() {
    }

    /**
     * Keeps the state current by listening for the storage being mounted or taken away.
     */
    public static void init() {
        // Each call registers another receiver; nothing here unregisters one.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        // Media broadcasts carry a file: URI, and a filter without this data scheme would not
        // match them.
        filter.addDataScheme("file");
        App.getInstance().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The state is queried again instead of being inferred from the action, so every
                // listed action is handled the same way.
                avaliable = isMounted();
            }
        }, filter);
    }

    /**
     * Whether the external storage is mounted writable.
     */
    public static boolean isAvaliable() {
        return avaliable;
    }

    private static boolean isMounted() {
        // Only MEDIA_MOUNTED counts; a read-only mount gives false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
