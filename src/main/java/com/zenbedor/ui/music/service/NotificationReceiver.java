/*
 * Handles taps on the notification's buttons: any intent with a non-empty action is dispatched on
 * its EXTRA string to toggle play, skip to the next track or exit the app, and an unknown or
 * missing extra is ignored.
 */
package com.zenbedor.ui.music.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenbedor.yourking.App;

public class NotificationReceiver extends BroadcastReceiver {
    // 根据action来处理自定义通知栏
    public static final String ACTION_STATUS_BAR = "com.zenbedor.ui.music.service.NOTIFICATION_ACTIONS";
    // 根据extra判断播放暂停/下一曲/关闭 到底来自于哪个按钮
    public static final String EXTRA = "extra";
    public static final String EXTRA_PLAY = "play_pause";
    public static final String EXTRA_NEXT = "play_next";
    public static final String EXTRA_CLOSE = "close";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the action's emptiness is checked; which button was pressed comes solely from the
        // extra.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            return;
        }
        String extra = intent.getStringExtra(EXTRA);
        if (EXTRA_PLAY.equals(extra)) {
            // 暂停/播放
            AudioPlayer.getInstance().PlayOrResume();
        } else if (EXTRA_NEXT.equals(extra)) {
            // 下一曲
            AudioPlayer.getInstance().nextMusic();
        } else if (EXTRA_CLOSE.equals(extra)) {
            // 退出应用
            App.exitApp();
        }
    }
}
