/*
 * Static front end for two kinds of logging. The logRealMsg overloads flatten a message and pass
 * it, with the LogType name, to one shared LogMgrImpl, which is initialised on first use.
 * v/d/i/w/e write debug lines through a DebugLogger, which only setDebug(true) creates, so debug
 * output stays silent until that call even though mbDebug starts true. Trace and level settings
 * are kept in fields and pushed to the logger when it exists or when it is created.
 */
package com.zenbedor.base.log;

import android.text.TextUtils;

import com.zenbedor.base.utils.KwDirs;

import java.util.Map;

/**
 * Description: 日志类
 */
public final class LogMgr {

	private static volatile boolean mbDebug = true;
	private static volatile boolean mbTrace = false;
	private static volatile int mDebugLevel = 3;

	private static final String DEBUG_LOG_FILE = "fu_logcat.log";
	private static DebugLogger mDebugLogger = null;

	private static LogMgrImpl mlogImpl = new LogMgrImpl();
	private static boolean mbInited = false;

	private LogMgr() {
	}

	public static boolean logRealMsg(LogDef.LogType lt, String msg) {
		return getLogImpl().logRealMsg(lt.toString(), msg);
	}

	/**
	 * Joins the parts with '|', so {"a","b"} gives "a|b"; a null or empty array sends an empty
	 * message.
	 */
	public static boolean logRealMsg(LogDef.LogType lt, String[] msgs) {
		String sMsg = "";
		if (null != msgs && msgs.length > 0) {
			StringBuilder sb = new StringBuilder();
			sb.append(msgs[0]);
			for (int i = 1; i < msgs.length; ++i) {
				sb.append('|').append(msgs[i]);
			}
			sMsg = sb.toString();
		}

		return getLogImpl().logRealMsg(lt.toString(), sMsg);
	}

	/**
	 * Writes each entry as key:value joined by '|', in the map's iteration order, so a=1 then b=2
	 * gives "a:1|b:2"; a null map sends an empty message.
	 */
	public static boolean logRealMsg(LogDef.LogType lt, Map<String,String> params) {
		String sMsg = "";
		if (null != params) {
			StringBuilder sb = new StringBuilder();
			boolean bFirst = true;
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (!bFirst) {
					sb.append('|');
				}
				bFirst = false;
				sb.append(entry.getKey()).append(':').append(entry.getValue());
			}
			sMsg = sb.toString();
		}

		return getLogImpl().logRealMsg(lt.toString(), sMsg);
	}

	/**
	 * Each level method drops the call when debug is off, no logger has been created yet, or tag
	 * or message is empty, and it locks on the tag string while writing.
	 */
	public static void v(String tag, String msg) {
		if (mbDebug && null != mDebugLogger && !TextUtils.isEmpty(tag)
				&& !TextUtils.isEmpty(msg)) {
			synchronized (tag) {
				mDebugLogger.v(tag, msg);
			}
		}
	}

	public static void d(String tag, String msg) {
		if (mbDebug && null != mDebugLogger && !TextUtils.isEmpty(tag)
				&& !TextUtils.isEmpty(msg)) {
			synchronized (tag) {
				mDebugLogger.d(tag, msg);
			}
		}
	}

	public static void i(String tag, String msg) {
		if (mbDebug && null != mDebugLogger && !TextUtils.isEmpty(tag)
				&& !TextUtils.isEmpty(msg)) {
			synchronized (tag) {
				mDebugLogger.i(tag, msg);
			}
		}
	}

	public static void w(String tag, String msg) {
		if (mbDebug && null != mDebugLogger && !TextUtils.isEmpty(tag)
				&& !TextUtils.isEmpty(msg)) {
			synchronized (tag) {
				mDebugLogger.w(tag, msg);
			}
		}
	}

	public static void e(String tag, String msg) {
		if (mbDebug && null != mDebugLogger && !TextUtils.isEmpty(tag)
				&& !TextUtils.isEmpty(msg)) {
			synchronized (tag) {
				mDebugLogger.e(tag, msg);
			}
		}
	}

	public static void e(String tag, Throwable e) {
		if (mbDebug && null != mDebugLogger && !TextUtils.isEmpty(tag)) {
			synchronized (tag) {
				mDebugLogger.e(tag, e);
			}
		}
	}

	/**
	 * 打印异常堆栈
	 */
	public static synchronized void printStackTrace(Exception ex) {
		if (mbDebug && null != mDebugLogger) {
			mDebugLogger.e("BiaoQingDouException", ex);
		}
	}

	public static synchronized void setDebug(boolean bDebug) {
		mbDebug = bDebug;
		// The file path is KwDirs.getDir(3) plus the log file name. The stored trace setting is
		// applied here, because a setTrace call made before this point had no logger to update.
		if (mbDebug && null == mDebugLogger) {
			mDebugLogger = DebugLogger.getLogger(KwDirs.getDir(3)
					+ DEBUG_LOG_FILE, mDebugLevel);
			if (mbTrace) {
				mDebugLogger.traceOn();
			} else {
				mDebugLogger.traceOff();
			}
		}
	}

	public static synchronized boolean isDebug() {
		return mbDebug;
	}

	public static synchronized void setTrace(boolean bTrace) {
		mbTrace = bTrace;
		if (null != mDebugLogger) {
			if (mbTrace) {
				mDebugLogger.traceOn();
			} else {
				mDebugLogger.traceOff();
			}
		}
	}

	public static synchronized boolean isTrace() {
		return mbTrace;
	}

	public static synchronized void setDebugLevel(int nLevel) {
		mDebugLevel = nLevel;
		if (null != mDebugLogger) {
			mDebugLogger.setLevel(mDebugLevel);
		}
	}

	public static synchronized int getDebugLevel() {
		return mDebugLevel;
	}

	/**
	 * Runs init() on the first request only; being synchronized keeps two threads from both
	 * initialising it.
	 */
	private static synchronized LogMgrImpl getLogImpl() {
		if (!mbInited) {
			mlogImpl.init();
			mbInited = true;
		}
		return mlogImpl;
	}
}
