/*
 * Uploads formatted log entries on one background thread. init() starts a LogThread that has its
 * own Looper and Handler, and asynSendRealtimeLog posts each entry to that Handler. The thread
 * handles the entries one at a time in synSendRealtimeLog, which encodes each entry and posts it
 * over HTTP to the realtime log URL.
 */
package com.zenbedor.base.log;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.crypt.Base64Coder;

public class LogSender {
	public static final String TAG = "LogSender";

	private LogThread mLogThread;

	public LogSender() {
		mLogThread = null;
	}

	/**
	 * 初始化
	 */
	public synchronized void init() {
		if (mLogThread == null)
			mLogThread = new LogThread();
		if (!mLogThread.isAlive())
			mLogThread.start();
	}

	/**
	 * Returns false if init() has not run or the post throws; true only means the entry was
	 * queued.
	 */
	public boolean asynSendRealtimeLog(String sendMsg) {

		if (mLogThread == null || mLogThread.getHandler() == null)
			return false;
		try {
			Message msg = Message.obtain();
			msg.obj = sendMsg;
			mLogThread.getHandler().sendMessage(msg);
		} catch (Exception e) {
			LogMgr.printStackTrace(e);
			return false;
		}

		return true;
	}

	private static boolean synSendRealtimeLog(String data) {
		if (TextUtils.isEmpty(data)) {
			KwDebug.classicAssert(false);
			return false;
		}

		String url = UrlManagerUtils.getRealTimeLogUrl();
		// The encoding key is the device id joined with a fixed app name.
		String content = Base64Coder.encodeString(data, "utf-8",
				(DeviceInfo.DEVICE_ID + "FuCiYuan"));

		LogMgr.d(TAG, "[synSendRealtimeLog] url: " + url);
		LogMgr.d(TAG, "[synSendRealtimeLog] data: " + data);
		LogMgr.d(TAG, "[synSendRealtimeLog] sendData: " + content);

		HttpResult result = new HttpSession().post(url, content.getBytes());

		if (!result.isOk()) {
			LogMgr.d(TAG, "[synSendRealtimeLog] send realtime log failed! desc = "
					+ result.errorDescribe);
		} else {
			LogMgr.d(TAG, "[synSendRealtimeLog] send realtime log success! date = "
					+ result.dataToString());
		}
		return result.isOk();
	}

	static private class LogThread extends Thread {
		public LogThread() {
			setName("LogThread");
		}

		private volatile Handler mHandler = null;
		private volatile boolean isStarted = false;

		public Handler getHandler() {
			return mHandler;
		}

		/**
		 * Returns only after run() has created the Handler, so a caller of init() can post at
		 * once.
		 */
		@Override
		public synchronized void start() {
			super.start();
			// 等待线程启动
			while (!this.isStarted) {
				try {
					Thread.sleep(0);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			Looper.prepare();
			mHandler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					try {
						// Any Throwable from a send is caught here, so one failed upload does not
						// end the Looper or stop later entries.
						LogSender.synSendRealtimeLog((String) msg.obj);

					} catch (Throwable e) {
						e.printStackTrace();
					}
				}
			};
			isStarted = true;
			Looper.loop();
		}
	}

}
