/*
 * Builds and posts the single music notification that keeps MusicService in the foreground.
 * MusicService.onCreate calls init, which stores the service and NotificationManager and enters
 * the foreground with a blank notification; showPlayInfo later rebuilds it for a MusicItem and
 * posts it under the same id, and stopForeground removes it when the service is destroyed. Each
 * build lays out a custom RemoteViews whose buttons send broadcasts to NotificationReceiver and
 * whose play icon reflects AudioPlayer.isPlaying at build time.
 */
package com.zenbedor.ui.music.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

/**
 * 通知展示类
 * 
 */
public class Notifier {

    // 通知渠道
    public static final String CHANNEL_ID_DEFAULT = "channel_id_default";
    public static final String CHANNEL_ID = "channel_id_audio";
    public static final String CHANNEL_NAME = "channel_name_audio";
    public static final String EXTRA_NOTIFICATION = "com.sktcm.app.doctor.utils.audio.notification_dark";
    // 通知id
    private static final int NOTIFICATION_ID = 273;
    /**
     * Shared by the content intent and all three button PendingIntents.
     */
    private static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
    private boolean isDark;
    // 通知展示类
    private NotificationManager notificationManager;
    // 播放器Service
    private MusicService playerService;
    // 当前包
    private String packageName;
    private static Notifier g_instance;

    private Notifier() {}

    /**
     * Returns the one shared instance; init must run before showPlayInfo or stopForeground, which
     * use the fields it sets.
     */
    public static Notifier getInstance() {
        if (g_instance == null)
            g_instance = new Notifier();
        return g_instance;
    }

    /**
     * 初始化
     * @param playerService
     */
    public void init(MusicService playerService) {
        this.playerService = playerService;
        notificationManager = (NotificationManager) playerService.getSystemService(Context.NOTIFICATION_SERVICE);
        packageName = App.getInstance().getPackageName();
        // 绑定到前台服务
        this.playerService.startForeground(NOTIFICATION_ID, buildNotification(null));
    }

    /**
     * 生成通知
     * 
     * @return
     */
    private Notification buildNotification(MusicItem item) {
        // 启动应用的Intent
        Intent openAppIntent = App.getInstance().getPackageManager().getLaunchIntentForPackage(packageName);
        Intent intent = new Intent(App.getInstance(), MainActivity.class);
        // FLAG_UPDATE_CURRENT replaces the existing PendingIntent's extras instead of making a new
        // one; API 31+ also asks for FLAG_IMMUTABLE.
        PendingIntent contentIntent = PendingIntent.getActivity(App.getInstance(), 0, openAppIntent, FLAGS);


        // 通知使用获取到的remoteViews
        NotificationCompat.Builder notificationBuilder = null;

        // The channel is created on every build; creating a channel whose ID already exists does
        // not change its importance, so IMPORTANCE_LOW and the silenced sound and vibration take
        // effect from the first call.
        if (Build.VERSION.SDK_INT >= 26) {
            // 创建通道，设置描述等消息
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
        }
        notificationBuilder = new NotificationCompat.Builder(App.getInstance(), CHANNEL_ID)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.drawable.ic_launcher);
        // 获取自定义notificationView
        RemoteViews remoteViews = getRemoteViews(playerService, item);

        // The whole layout comes from RemoteViews, which replaces the builder's standard content
        // view.
        notificationBuilder.setContent(remoteViews);
        Notification notification = notificationBuilder.build();
        return notification;
    }

    /**
     * 获取自定义RemoteViews
     * 
     * @param context
     * @return
     */
    private RemoteViews getRemoteViews(Context context, MusicItem item) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_item);
        // With no item, as in init, the text is blanked and the buttons get no click intents, so
        // tapping them does nothing until showPlayInfo supplies an item.
        if(item==null){
            // 标题
            remoteViews.setTextViewText(R.id.title, "");
            // 副标题
            remoteViews.setTextViewText(R.id.artist, "");
            // 播放/暂停
            remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());
        }else{
            // 标题
            if (!TextUtils.isEmpty(item.name)) {
                // Empty names and artists are skipped, leaving whatever text the fresh layout
                // defines rather than the previous track's.
                remoteViews.setTextViewText(R.id.title, item.name);
            }
            // 副标题
            if (!TextUtils.isEmpty(item.artist)) {
                remoteViews.setTextViewText(R.id.artist, item.artist);
            }
            // 播放/暂停
            remoteViews.setImageViewResource(R.id.playbtn, getPlayIconRes());
            Intent intentPlay = new Intent(NotificationReceiver.ACTION_STATUS_BAR).setClass(context, NotificationReceiver.class);
            intentPlay.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_PLAY);
            // Request codes 1, 2 and 3 keep the three PendingIntents apart: the intents share
            // action and target and differ only in extras, which Android ignores when matching, so
            // with one code FLAG_UPDATE_CURRENT would give all buttons the last extra.
            remoteViews.setOnClickPendingIntent(R.id.playbtn, PendingIntent.getBroadcast(context, 1, intentPlay, FLAGS));

            // 下一曲
            Intent intentNext = new Intent(NotificationReceiver.ACTION_STATUS_BAR).setClass(context, NotificationReceiver.class);
            intentNext.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_NEXT);
            remoteViews.setOnClickPendingIntent(R.id.nextbtn, PendingIntent.getBroadcast(context, 2, intentNext, FLAGS));

            // 关闭
            Intent intentClose = new Intent(NotificationReceiver.ACTION_STATUS_BAR).setClass(context, NotificationReceiver.class);
            intentClose.putExtra(NotificationReceiver.EXTRA, NotificationReceiver.EXTRA_CLOSE);
            remoteViews.setOnClickPendingIntent(R.id.closebtn, PendingIntent.getBroadcast(context, 3, intentClose, FLAGS));
        }

        return remoteViews;
    }

    /**
     * 获取播放暂停按钮的图标
     * @return
     */
    private int getPlayIconRes() {
        // Read when the notification is built, so the icon changes only when showPlayInfo is
        // called again after a play state change.
        return AudioPlayer.getInstance().isPlaying() ? R.drawable.pause_n : R.drawable.play_n;
    }

    /**
     * 退出前台状态并移除通知
     */
    public void stopForeground() {
        playerService.stopForeground(true);
    }

    /**
     * 展示音频信息
     * 
     * @param item
     */
    public void showPlayInfo(MusicItem item) {
        // 想要控制状态栏所有通知，tag、id都不能变
        notificationManager.notify(NOTIFICATION_ID, buildNotification(item));
    }

}
