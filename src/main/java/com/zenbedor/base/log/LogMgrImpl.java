/*
 * Turns an act name and a message into one realtime log entry and queues it for upload. logRealMsg
 * checks its inputs and builds the entry with formatRealtimeLog, a single line of '|'-separated
 * fields that carry app, device, network and time data around the message. It then hands the entry
 * to LogSender, which sends it on its own thread. init() must run first, or logRealMsg returns
 * false.
 */
package com.zenbedor.base.log;

import android.os.Build;
import android.text.TextUtils;

import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.NetworkStateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Description: 日志处理类
 */
public final class LogMgrImpl {
	private static final String TAG = "LogMgrImpl";

	private LogSender mLogSender = null;

	public void init() {
		if (null == mLogSender) {
			mLogSender = new LogSender();
		}

		mLogSender.init();
	}

	/**
	 * Returns true when the entry was queued, not when it reached the server; an empty act or a
	 * sender that is not ready gives false.
	 */
	public boolean logRealMsg(String lt, String msg) {
		if (TextUtils.isEmpty(lt)) {
			LogMgr.w(TAG, "[logRealMsg] bad params");
			return false;
		}

		if (null == msg) {
			msg = "";
		}

		LogMgr.d(TAG, "[logRealMsg] act: " + lt + ", content: " + msg);

		if (null == mLogSender) {
			LogMgr.w(TAG, "[logRealMsg] log sender has not been prepared");
			return false;
		}
		// 格式化日志内容
		StringBuilder sb = formatRealtimeLog(lt, msg);
		if (null == sb) {
			LogMgr.e(TAG, "[logRealMsg] format error");
			return false;
		}

		return mLogSender.asynSendRealtimeLog(sb.toString());
	}

	private StringBuilder formatRealtimeLog(String act, String msg) {
		if (TextUtils.isEmpty(act)) {
			return null;
		}
		if (null == msg) {
			msg = "";
		}

		final long nCurTime = System.currentTimeMillis();
		// A new formatter is made on each call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss.SSS Z");
		String sTime = sdf.format(new Date(nCurTime));

		StringBuilder sb = new StringBuilder();
		sb.append("2%09");
		sb.append('<');
		sb.append("SRC:").append(AppInfo.VERSION_NAME);
		sb.append(LogDef.ACT).append(act);

		sb.append("|PROD:").append("FuCiYuan");
		sb.append("|VER:").append(AppInfo.VERSION_CODE);
		sb.append("|PLAT:").append("ar");

		sb.append("|{").append(AppInfo.INSTALL_SOURCE).append('}');
		sb.append("|DEVID:").append(DeviceInfo.DEVICE_ID);

		sb.append("|U:").append(AppInfo.SERVER_ID); // 服务端Uid
		sb.append("|IMEI:").append(DeviceInfo.DEVICE_ID);

		sb.append("|MACADDR:").append(DeviceInfo.MAC_ADDR);
		sb.append("|DEV:").append(Build.MANUFACTURER).append(' ')
				.append(Build.MODEL).append(' ').append(Build.DEVICE);
		sb.append("|OSV:").append(Build.VERSION.RELEASE);
		sb.append("|NE:").append(NetworkStateUtil.getNetworkTypeName());
		sb.append("|CT:").append(sTime);

		sb.append("|CIP:").append(AppInfo.CLIENT_IP);
		sb.append("|MSG:");
		// The escaping keeps the entry on one line. '@' is doubled first, so a newline's "@n"
		// stays distinct from a literal "@n", which becomes "@@n"; for example, "a@n\r\nb" becomes
		// "a@@n@nb".
		if (!TextUtils.isEmpty(msg)) {
			msg = msg.replace("@", "@@");
			msg = msg.replace("\r", "");
			msg = msg.replace("\n", "@n");
			sb.append(msg);
		}

		sb.append(">2%09");

		return sb;
	}

	public void release() {
	}
}
