/*
 * Each logger has its own level and file. Every call goes through log(), which drops priorities
 * below the level, prints to logcat and, with trace on, appends a timestamped line to the file.
 * Level and trace are volatile, so any thread may switch them. writeFile is synchronized per
 * logger, so lines from different threads do not interleave in the file.
 */
package com.zenbedor.base.log;

import android.util.Log;

import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Description: 调试日志, 输出到logcat; trace打开时同时追加到日志文件
 */
public final class DebugLogger {

	private final String mFilePath;
	private volatile int mLevel;
	private volatile boolean mbTrace = false;

	private DebugLogger(String filePath, int level) {
		mFilePath = filePath;
		mLevel = level;
	}

	/**
	 * level is the lowest android.util.Log priority written, e.g. 3 (Log.DEBUG) drops v().
	 */
	public static DebugLogger getLogger(String filePath, int level) {
		return new DebugLogger(filePath, level);
	}

	public void setLevel(int level) {
		mLevel = level;
	}

	public void traceOn() {
		mbTrace = true;
	}

	public void traceOff() {
		mbTrace = false;
	}

	public void v(String tag, String msg) {
		log(Log.VERBOSE, tag, msg);
	}

	public void d(String tag, String msg) {
		log(Log.DEBUG, tag, msg);
	}

	public void i(String tag, String msg) {
		log(Log.INFO, tag, msg);
	}

	public void w(String tag, String msg) {
		log(Log.WARN, tag, msg);
	}

	public void e(String tag, String msg) {
		log(Log.ERROR, tag, msg);
	}

	public void e(String tag, Throwable tr) {
		log(Log.ERROR, tag, Log.getStackTraceString(tr));
	}

	private void log(int priority, String tag, String msg) {
		if (priority < mLevel) {
			return;
		}
		Log.println(priority, tag, msg);
		if (mbTrace) {
			writeFile(priority, tag, msg);
		}
	}

	private synchronized void writeFile(int priority, String tag, String msg) {
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
		// Opened in append mode and closed after every line, so each line is flushed when the call
		// returns, at the cost of one open per line.
		try (FileWriter writer = new FileWriter(mFilePath, true)) {
			// The letter is picked by the priority's offset from VERBOSE; DEBUG is one above it
			// and gives D.
			writer.write(time + " " + "VDIWE".charAt(priority - Log.VERBOSE) + "/" + tag + ": " + msg + "\n");
		} catch (IOException e) {
			// a log line that cannot be written is dropped
		}
	}
}
