/*
 * Runs playback inside an Android service that the app both starts and binds, tracking the link in
 * a static status field shared by connect, disconnect, the connection callbacks and onDestroy.
 * Static helpers send intents carrying an action string, which onStartCommand turns into
 * AudioPlayer calls. On creation the service puts up the foreground notification through Notifier,
 * prepares the player and listens for wired and Bluetooth headset disconnects to pause playback.
 * If the system destroys it while the app is not exiting, onDestroy reconnects, so the service
 * comes back.
 */
package com.zenbedor.ui.music.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.mod.music.MediaBtnReceiver;
import com.zenbedor.yourking.App;

public class MusicService extends Service {
    private static final String TAG = "MusicService";

    private static KwServiceConnection connection = new KwServiceConnection();

    /**
     * NO_CONNECT and DISCONNECTED are the only states from which connect binds; BINDING marks the
     * first bind and REBINDING a later one.
     */
    private enum ConnectStatus {
        NO_CONNECT, BINDING, CONNECTED, DISCONNECTED, REBINDING,
    }

    private static ConnectStatus status = ConnectStatus.NO_CONNECT;

    private static class KwServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Android calls this when the service's process goes away, not after unbindService, so
            // disconnect sets DISCONNECTED itself.
            status = ConnectStatus.DISCONNECTED;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogMgr.i(TAG, "ServiceConnected");

            LogMgr.i("service", "musicservice start");

            // Only the first bind reaches init; a REBINDING connection goes straight to CONNECTED.
            if (status == ConnectStatus.BINDING) {
                // 第一次连接时初始化
                MusicService.init();
            }

            status = ConnectStatus.CONNECTED;
        }

    }

    public static void connect() {
        KwDebug.mustMainThread();

        // BINDING, REBINDING and CONNECTED return here, so repeated calls while a bind is pending
        // do not bind twice.
        if (status != ConnectStatus.NO_CONNECT && status != ConnectStatus.DISCONNECTED)
            return;

        Context context = App.getInstance().getApplicationContext();
        Intent intent = new Intent(context, MusicService.class);

        // Starting as well as binding keeps the service alive after an unbind until stopService,
        // which disconnect issues.
        context.startService(intent);
        // If bindService returns false the status is left as it was, so the next connect tries
        // again.
        if (context.bindService(intent, connection, Service.BIND_AUTO_CREATE)) {
            if (status == ConnectStatus.NO_CONNECT) {
                status = ConnectStatus.BINDING;
            } else {
                status = ConnectStatus.REBINDING;
            }
        }
    }

    public static void disconnect() {
        KwDebug.mustMainThread();

        if (status != ConnectStatus.CONNECTED)
            return;

        // Set before unbinding because onServiceDisconnected is not called for an explicit unbind.
        status = ConnectStatus.DISCONNECTED;

        Context context = App.getInstance().getApplicationContext();
        App.getInstance().getApplicationContext().unbindService(connection);

        Intent intent = new Intent(context, MusicService.class);
        App.getInstance().getApplicationContext().stopService(intent);
    }

    public static boolean isConnected() {
        return status == ConnectStatus.CONNECTED;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        // Clients get a bare Binder with no methods; the binding only keeps the service running,
        // and control goes through the static AudioPlayer instead.
        return new Binder();
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LogMgr.d("DENSITY", "onCreate--");

        // Notifier.init calls startForeground with a blank notification, so the service is in the
        // foreground before the player is prepared.
        Notifier.getInstance().init(this);
        AudioPlayer.getInstance().initplayer();

        registerHeadsetPlugReceiver();
    }

    private static ThreadMessageHandler downloadThreadHandler;
    private PowerManager.WakeLock mWakelock;
    private static void init() {
      }

    @Override
    public final void onDestroy() {
        LogMgr.i("service", "musicservice stop");

        Notifier.getInstance().stopForeground();

        // On app exit the status returns to NO_CONNECT, so a later connect counts as a first bind
        // again.
        if (App.isExiting()) {
            status = ConnectStatus.NO_CONNECT;
            KwFileUtils.deleteFile(KwDirs.getDir(6));
        } else {
            // 非退出时被销毁，重新连接
            status = ConnectStatus.DISCONNECTED;
            // Status is set to DISCONNECTED first because connect only binds from NO_CONNECT or
            // DISCONNECTED; the new bind is then marked REBINDING.
            connect();
        }
    }

    @Override
    public final void onLowMemory() {
        // Notifies the IAppObserver observers registered under OBSERVER_APP through
        // MessageManager.syncNotify before the superclass handler runs.
        MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnLowMemory();
            }
        });
        super.onLowMemory();
        System.gc();
    }

    /**
     * Each of these helpers delivers an action to onStartCommand via startService;
     * stopPlayerService sends no action and stops the service outright.
     */
    public static void startPlayerService() {
        Intent i = new Intent(App.getInstance(), MusicService.class);
        i.setAction(ACTION_START);
        App.getInstance().startService(i);
    }

    public static void playerPreviousService() {
        Intent i = new Intent(App.getInstance(), MusicService.class);
        i.setAction(ACTION_PREVIOUS);
        App.getInstance().startService(i);
    }

    public static void playerNextService() {
        Intent i = new Intent(App.getInstance(), MusicService.class);
        i.setAction(ACTION_NEXT);
        App.getInstance().startService(i);
    }

    public static void stopPlayerService() {
        Intent i = new Intent(App.getInstance(), MusicService.class);
        App.getInstance().stopService(i);
    }

    public static void startPauseService() {
        Intent i = new Intent(App.getInstance(), MusicService.class);
        i.setAction(ACTION_PAUSE);
        App.getInstance().startService(i);
    }

    private static String ACTION_START = "ACTION_START";
    private static String ACTION_PREVIOUS = "ACTION_PREVIOUS";
    private static String ACTION_NEXT = "ACTION_NEXT";
    private static String ACTION_PAUSE = "ACTION_PAUSE";
    private static String ACTION_GONE = "ACTION_GONE";
    private static String ACTION_STOP = "ACTION_STOP";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or action, or an action not listed here, does nothing.
        if (intent != null && intent.getAction() != null) {
            if (ACTION_START.equals(intent.getAction())) {
                AudioPlayer.getInstance().play();
            } else if (ACTION_PREVIOUS.equals(intent.getAction())) {
                AudioPlayer.getInstance().preMusic();
            } else if (ACTION_NEXT.equals(intent.getAction())) {
                AudioPlayer.getInstance().nextMusic();
            } else if (ACTION_PAUSE.equals(intent.getAction())) {
                AudioPlayer.getInstance().Pause();
            }
        }
        // 被系统杀死后重启时重新投递最后的Intent
        return START_REDELIVER_INTENT;
    }

    private BroadcastReceiver headsetPlugReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The headset profile state is read from the adapter, not from the broadcast's extras;
            // playback pauses only if it reports STATE_DISCONNECTED while playing.
            if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)){
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                int a2dp = bluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
                // 蓝牙耳机处于断开状态
                if (bluetoothAdapter.STATE_DISCONNECTED == a2dp && AudioPlayer.getInstance().isPlaying()) {
                    AudioPlayer.getInstance().Pause();
                }
            }else if(AudioManager.ACTION_HEADSET_PLUG.equals(action)){
                if (intent.hasExtra("state")) {
                    // State 0 means the wired headset was unplugged; plugging in (state 1) never
                    // resumes playback.
                    int state = intent.getIntExtra("state", 0);
                    if (state == 0 && AudioPlayer.getInstance().isPlaying()) {
                        AudioPlayer.getInstance().Pause();
                    }
                }
            }
        }
    };

    private void registerHeadsetPlugReceiver() {
        MediaBtnReceiver.toggleEnable(this, true);
        // The same receiver is registered under two filters, one per action, and onReceive tells
        // them apart by the intent's action.
        IntentFilter filter = new IntentFilter();
        filter.addAction(AudioManager.ACTION_HEADSET_PLUG);
        registerReceiver(headsetPlugReceiver, filter);
        IntentFilter  filter1 = new IntentFilter("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        registerReceiver(headsetPlugReceiver, filter1);
    }
}
