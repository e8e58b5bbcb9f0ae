/*
 * Drives one download at a time: start opens an HttpSession whose callbacks are posted to the
 * download thread, the IHttpNotify methods update curTask and report to its delegate, and finish
 * or stop clear curTask and session. Delegate calls go through post, while the finish listener is
 * called directly on the download thread. start, stop and the callbacks all use curTask without
 * locking, so they depend on running on that one thread.
 */
package com.zenbedor.service;

import android.text.TextUtils;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.service.DownloadDelegate.DataSrc;
import com.zenbedor.service.DownloadDelegate.ErrorCode;
import com.zenbedor.service.DownloadDelegate.HttpInfo;

import java.io.File;

/**
 * Runs DownloadMgr's current task on the download thread: fetches task.url (Referer task.referurl)
 * through HttpSession into task.tempPath and renames it to task.savePath when complete, so a
 * partial file never sits at savePath. The delegate hears Start, Progress (total, current) and
 * Finish on task.targetHandler, or the main thread when that is null. Every task that ends, well
 * or not, is handed to the listener on the download thread; a stopped task is not.
 */
public final class DownloadCore implements IHttpNotify {

    /**
     * Called on the download thread after a task has ended and the core is idle again.
     */
    public interface OnTaskFinishedListener {
        void onTaskFinished(DownloadTask task);
    }

    private final ThreadMessageHandler threadHandler;
    private final OnTaskFinishedListener listener;
    /**
     * The task being downloaded, or null when idle.
     */
    private DownloadTask curTask;
    private HttpSession session;
    /**
     * Start time of the current task in milliseconds, the base of the speed figure.
     */
    private long startTime;

    public DownloadCore(ThreadMessageHandler handler, OnTaskFinishedListener listener) {
        this.threadHandler = handler;
        this.listener = listener;
    }

    /**
     * Download thread only, as HttpSession must be started on the thread that created it.
     */
    public void start(DownloadTask task) {
        curTask = task;
        task.running = true;
        task.started = false;
        // For example, a savePath of /sdcard/v.mp4 downloads into /sdcard/v.mp4.tmp.
        task.tempPath = task.savePath + ".tmp";
        startTime = System.currentTimeMillis();
        session = new HttpSession();
        // Routes the session's callbacks to the download thread.
        session.setNotitfyHandler(threadHandler.getHandler());
        if (!TextUtils.isEmpty(task.referurl)) {
            session.setRequestHeader("Referer", task.referurl);
        }
        // If the download cannot be started, the task ends at once with OTHERS and is reported
        // like any other end.
        if (!session.asyncDownload(task.url, task.tempPath, this)) {
            finish(ErrorCode.OTHERS);
        }
    }

    /**
     * Cancels the running download without reporting it; the task can be started again.
     */
    public void stop() {
        if (curTask == null) {
            return;
        }
        // curTask is cleared without posting Finish or calling the listener.
        session.cancel();
        curTask.running = false;
        curTask = null;
        session = null;
    }

    @Override
    public void IHttpNotifyStart(HttpSession conn, int iTotalLength, HttpResult result) {
        final DownloadTask task = curTask;
        // started marks that the response header arrived; totalSize is the length the server
        // reported.
        task.totalSize = iTotalLength;
        task.started = true;
        // Copies the response details into an HttpInfo that is handed to the delegate.
        final HttpInfo info = new HttpInfo();
        info.url = result.url;
        info.url302 = result.url302;
        info.code = result.code;
        info.serverIP = result.serverIP;
        info.proxy = result.proxy;
        info.connectTime = result.timeConnect;
        post(task, new MessageManager.Runner() {
            @Override
            public void call() {
                // The fifth argument is always 0 and the source is always DataSrc.NET.
                task.delegate.DownloadDelegate_Start(task.taskID, task.url, task.savePath,
                        task.totalSize, 0, DataSrc.NET, info);
            }
        });
    }

    /**
     * HttpSession passes the total length first and the current length second.
     */
    @Override
    public void IHttpNotifyProgress(HttpSession conn, final int iTotalLength, final int iCurrentLength,
                                    byte[] pData, int iDataLen) {
        final DownloadTask task = curTask;
        // At least 1 ms, so a callback in the first millisecond cannot divide by zero.
        long elapsed = Math.max(1, System.currentTimeMillis() - startTime);
        // Average speed per second since start: 500000 after 2000 ms gives 250000.
        final float speed = iCurrentLength * 1000f / elapsed;
        post(task, new MessageManager.Runner() {
            @Override
            public void call() {
                task.delegate.DownloadDelegate_Progress(task.taskID, iTotalLength, iCurrentLength, speed);
            }
        });
    }

    @Override
    public void IHttpNotifyFinish(HttpSession conn, HttpResult err) {
        // The rename decides the result: a failed rename ends with IO_ERROR, not SUCCESS.
        boolean moved = new File(curTask.tempPath).renameTo(new File(curTask.savePath));
        finish(moved ? ErrorCode.SUCCESS : ErrorCode.IO_ERROR);
    }

    @Override
    public void IHttpNotifyFailed(HttpSession conn, HttpResult err) {
        // The partial temp file is removed before the task is reported.
        KwFileUtils.deleteFile(curTask.tempPath);
        // -6 is HttpSession's code for a save-file error.
        finish(err.code == -6 ? ErrorCode.IO_ERROR : ErrorCode.NET_ERROR);
    }

    private void finish(final ErrorCode code) {
        final DownloadTask task = curTask;
        // State is cleared before posting and before the listener, so the core is idle when the
        // listener is told.
        curTask = null;
        session = null;
        task.running = false;
        post(task, new MessageManager.Runner() {
            @Override
            public void call() {
                task.delegate.DownloadDelegate_Finish(task.taskID, code, task.url);
            }
        });
        // Called directly, not posted, so the listener may run before the delegate has heard
        // Finish.
        listener.onTaskFinished(task);
    }

    private void post(DownloadTask task, MessageManager.Runner runner) {
        // Without a target handler, delegate calls go through MessageManager.asyncRun.
        if (task.targetHandler == null) {
            MessageManager.getInstance().asyncRun(runner);
        } else {
            MessageManager.getInstance().asyncRunTargetHandler(task.targetHandler, runner);
        }
    }
}
