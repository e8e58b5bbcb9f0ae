/*
 * Keeps the process able to download while work is pending, using an Android Service that is both
 * started and bound and that owns a Wi-Fi lock and a partial CPU wake lock kept in static fields.
 * init starts and binds the service, and the connection callbacks record the binding in
 * isServiceAlive; checkAlive reruns init when no binding is recorded. onCreate creates the locks,
 * so acquire and release only have an effect once the service has been created; before that both
 * calls skip the null locks.
 */
package com.zenbedor.mod.local;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.yourking.App;

public class KeepAliveService extends Service {
	private static final String TAG = "KeepAliveService";
	/**
	 * Set by init; acquire uses it to start the service on first use.
	 */
	private static boolean binit = false;
	private static WifiManager.WifiLock wifiLock = null;
	private static PowerManager.WakeLock cpuLock = null;
	/**
	 * Tracks the binding; cleared both on disconnect and in onDestroy, and read by checkAlive.
	 */
	private static boolean isServiceAlive = false;
	@SuppressWarnings("unused")
	private static boolean alarmRunning = false;
	private static KeepAliveService instance = null;

	public static void init(Context context) {
		binit = true;
		Intent intent = new Intent(context, KeepAliveService.class);
		context.startService(intent);
		context.bindService(intent, new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				isServiceAlive = true;
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				isServiceAlive = false;
			}

		}, BIND_AUTO_CREATE);
	}

	/**
	 * Takes each lock only when it exists and is not held, so repeated calls are harmless;
	 * failures are logged and not rethrown.
	 */
	public static void acquire() {
		if (!binit) {
			init(App.getInstance());
		}
		if (null != wifiLock && !wifiLock.isHeld()) {
			try {
				wifiLock.acquire();
				LogMgr.i(TAG, "wifiLock");
			} catch (Throwable e) {
				LogMgr.e(TAG, e);
			}
		}

		if (null != cpuLock && !cpuLock.isHeld()) {
			try {
				cpuLock.acquire();
				LogMgr.i(TAG, "cpuLock");
			} catch (Throwable e) {
				e.printStackTrace();
				LogMgr.e(TAG, e);
			}
		}
	}

	public static void release() {
		if (null != wifiLock && wifiLock.isHeld()) {
			try {
				wifiLock.release();
				LogMgr.i(TAG, "wifiLock release");
			} catch (Throwable e) {
				LogMgr.e(TAG, e);
			}
		}

		if (null != cpuLock && cpuLock.isHeld()) {
			try {
				cpuLock.release();
				LogMgr.i(TAG, "cpuLock release");
			} catch (Throwable e) {
				LogMgr.e(TAG, e);
			}
		}
	}

	/**
	 * Called from WakeAlarmReceiver; starts and binds again with the application context when no
	 * connection is recorded.
	 */
	protected static void checkAlive() {
		if (!isServiceAlive) {
			init(App.getInstance().getApplicationContext());
		}
	}

	@Override
	public final IBinder onBind(Intent intent) {
		// Returns a plain Binder with no methods; binding lets the connection callbacks report
		// liveness.
		return new Binder();
	}

	@Override
	public final void onCreate() {
		super.onCreate();
		createWifiLock();
		createWakeLock();
		instance = this;
	}

	@Override
	public final void onDestroy() {
		isServiceAlive = false;
		instance = null;
		super.onDestroy();
	}

	@SuppressLint("Wakelock")
	private void createWifiLock() {
		if (null == wifiLock) {
			try {
				WifiManager wifimanager = (WifiManager) App.getInstance()
						.getSystemService(Context.WIFI_SERVICE);
				wifiLock = wifimanager.createWifiLock(getClass().getName());
				// Not reference counted, so one release drops the lock however many times it was
				// acquired.
				wifiLock.setReferenceCounted(false);
			} catch (Throwable e) {
				LogMgr.e(TAG, e);
			}
		}
	}

	@SuppressLint("Wakelock")
	private void createWakeLock() {
		if (null == cpuLock) {
			try {
				PowerManager pm = (PowerManager) this
						.getSystemService(POWER_SERVICE);
				cpuLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						getClass().getName());
				cpuLock.setReferenceCounted(false);
			} catch (Throwable e) {
				LogMgr.e(TAG, e);
			}
		}
	}
}
