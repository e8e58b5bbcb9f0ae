/*
 * Writes crash reports to files in the crash directory. Each report holds app and device state,
 * the current fragment, and the queued breadcrumb strings, and is also sent with
 * MobclickAgent.reportError. uncaughtException frees a reserved 1 MB buffer, writes the report,
 * then kills the process. init reserves that buffer and, when a network is available, moves the
 * previous crash.log into the crash backup directory under a timestamped name. checkSendAssertLog
 * runs on a network worker thread and moves *_v1.txt logs into the backup directory with an
 * "assert" prefix. logBuilder and additionalInfo are static and shared by all these paths.
 */
package com.zenbedor.base.utils;

import android.os.Build;
import android.text.TextUtils;

import com.zenbedor.base.log.LogMgr;
import com.zenbedor.yourking.App;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Stack;

public final class KwExceptionHandler implements Thread.UncaughtExceptionHandler {

    public static final String CRASH_LOG_FILENAME = "crash.log";
    private static final boolean EASY_READ = false;
    private static final String TAG = "BiaoqingdouExceptionHandler";
    private static final String VER = "v1";
    private static final String VER_EXT = "_v1.txt";
    /**
     * Held only so uncaughtException can drop it and free heap before building the report, for
     * example after an OutOfMemoryError.
     */
    private static byte[] reservedBuffer;

    /**
     * Evaluated at class load. It ends with a separator, so file names are appended directly.
     */
    private static final String crashLogPath = KwDirs.getDir(KwDirs.CRASH);
    /**
     * Being a stack, popping yields the newest entry first.
     */
    private static Stack<String> additionalInfo = new Stack<String>();
    /**
     * Reused across reports and emptied only at the end of a successful write.
     */
    private static StringBuilder logBuilder = new StringBuilder(16384);
    public static String topFragment = "";
    public static long topFragmentChangeTime = System.currentTimeMillis();

    public static void setAdditionalInfo(String info) {
        try {
            String timeLabel = new KwDate().toFormatString("yyyy-MM-dd_HH-mm-ss");
            // The timestamp is joined to info with no separator between them.
            additionalInfo.push(timeLabel + info);
        } catch (Throwable e) {
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The buffer is dropped first, then gc and a one-second sleep run before the report is
        // built. Any throwable is swallowed, so the process kill below always runs.
        reservedBuffer = null;
        try {
            System.gc();
            Thread.sleep(1000);
            String errorFilePath = KwDebug.throwable2String(ex);
            saveErrorLog(errorFilePath, CRASH_LOG_FILENAME);
        } catch (Throwable e) {
        }

        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }

    public static void saveErrorLog(String errorFilePath, String filename) {
        KwDate date = new KwDate();
        // An empty filename gets a timestamped name ending in _v1.txt, which is the suffix
        // sendAssertLog later collects.
        if (TextUtils.isEmpty(filename)) {
            filename = date.toFormatString("yyyy-MM-dd_HH-mm-ss") + VER_EXT;
        }
        String path = crashLogPath + filename;

        if (AppInfo.IS_DEBUG) {
            LogMgr.e(TAG, errorFilePath);
        }

        try {
            logBuilder.append("TIME:").append(date.toDateTimeString());
            logBuilder.append("\n").append("VERSION:").append(AppInfo.VERSION_CODE);
            logBuilder.append("\n").append("PACK_TIME:").append(AppInfo.PACK_TIME);
            // Integer division truncates the run time, so 90500 ms is written as 90.
            logBuilder.append("\n").append("RUN_TIME(s):").append((System.currentTimeMillis() - AppInfo.START_TIME) / 1000);
            logBuilder.append("\n").append("START_TIMES:").append(AppInfo.START_TIMES);
            logBuilder.append("\n").append("COVER_INSTALL:").append(AppInfo.COVER_INSTALL);
            logBuilder.append("\n").append("MODEL:").append(Build.MODEL);
            logBuilder.append("\n").append("PRODUCT:").append(Build.PRODUCT);
            logBuilder.append("\n").append("SDK:").append(Build.VERSION.SDK);
            logBuilder.append("\n").append("CPU:").append(Build.CPU_ABI);
            logBuilder.append("\n").append("FORGROUND:").append(AppInfo.IS_FORGROUND);
            logBuilder.append("\n").append("CURRENT_FRAGMENT:").append(topFragment);
            logBuilder.append("\n").append("CURRENT_FRAGMENT_T(ms):").append(System.currentTimeMillis() - topFragmentChangeTime);
            logBuilder.append("\n").append("MAX_MEM:").append(Runtime.getRuntime().maxMemory());
            logBuilder.append("\n").append("EXCEPTION:");
            logBuilder.append("\n").append(errorFilePath);
        } catch (Throwable e) {
        }
        int n = 0;
        // Drains the stack, numbering entries from 1, newest first, so each breadcrumb appears in
        // only one report.
        while (!additionalInfo.isEmpty()) {
            try {
                logBuilder.append("\n").append("ADDITIONALINFO ").append(++n).append(":");
                logBuilder.append("\n").append(additionalInfo.pop());
            } catch (Throwable e) {
            }
        }
        logBuilder.append("\n");
        try {
            FileOutputStream iStream = new FileOutputStream(new File(path));
            try {
                IOUtils.writeString(iStream, logBuilder.toString());
                MobclickAgent.reportError(App.getInstance(),logBuilder.toString());
            } finally {
                if (iStream != null) {
                    iStream.close();
                }
            }
            if (AppInfo.IS_DEBUG) {
                LogMgr.e(TAG, "崩溃日志在：" + path);
            }
            // While the app is exiting, the file is deleted right after writing, but it has
            // already been passed to reportError.
            if (App.isExiting()) {
                KwFileUtils.deleteFile(path);
            }
            logBuilder.delete(0, logBuilder.length());
        } catch (Throwable e) {
        }

    }

    public static void init() {
        reservedBuffer = new byte[1024 * 1024];
        // The previous crash log is moved aside only when a network is available. Otherwise it
        // stays in place.
        if (NetworkStateUtil.isAvaliable()) {
            sendCrashLog();
        }
    }

    // 把上次的崩溃日志改名移到备份目录
    private static void sendCrashLog() {
        StringBuilder destPath = new StringBuilder();
        destPath.append(crashLogPath).append(CRASH_LOG_FILENAME);
        String originPath = destPath.toString();
        // 如果都没有log文件，就不需要处理
        if (!KwFileUtils.isExist(originPath)) {
            return;
        }
        File file = new File(originPath);
        String text = IOUtils.stringFromFile(file);
        destPath.delete(0, destPath.length());
        String date = (new KwDate()).toFormatString("yyyy-MM-dd-HH-mm-ss");
        destPath.append("crash_sendtime_").append(date).append(".txt");
        // The file keeps its content under the name crash_sendtime_<time>.txt in the CRASHBAK
        // directory. The rename result is not checked.
        file.renameTo(new File(KwDirs.getDir(KwDirs.CRASHBAK), destPath.toString()));

        if (TextUtils.isEmpty(text)) {
            return;
        }
    }

    /**
     * hasSend lets only the first unforced call start a pass. running stops a new pass while one
     * is in progress.
     */
    private static volatile boolean hasSend = false;
    private static volatile boolean running = false;

    public static void checkSendAssertLog(boolean force) {
        if (!force && hasSend) {
            return;
        }

        if (running) {
            return;
        }
        hasSend = true;
        running = true;
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {

            @Override
            public void run() {
                try {
                    sendAssertLog();
                } catch (Throwable e) {
                }
                // Reset after every pass, even when sendAssertLog throws, so later calls can start
                // again.
                running = false;
            }

        });
    }

    private static void sendAssertLog() {
        File[] files = KwFileUtils.getFiles(crashLogPath, new String[]{VER_EXT});
        if (files == null)
            return;

        for (File file : files) {
            try {
                if (sendFile(file)) {
                    // After a successful rename, the original path no longer exists and delete
                    // does nothing. If the rename fails, delete removes the file in place.
                    file.renameTo(new File(KwDirs.getDir(KwDirs.CRASHBAK), "assert" + file.getName()));
                    file.delete();
                }
            } catch (Throwable e) {
            }
        }
    }

    private static boolean sendFile(File file) {
        return true;
    }

}
