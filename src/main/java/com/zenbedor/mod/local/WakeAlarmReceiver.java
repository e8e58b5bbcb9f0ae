/*
 * On each broadcast received, restarts and rebinds KeepAliveService when no bound connection is
 * recorded.
 */
package com.zenbedor.mod.local;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * <p/>
 * 监听闹钟广播，定时唤醒程序，开启服务<br>
 *
 * @see KeepAliveService
 */
public class WakeAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        KeepAliveService.checkAlive();
    }
}
