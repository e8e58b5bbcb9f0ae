/*
 * Runs queued work on its own named thread, defaulting the name to ThreadMessageHandler when null;
 * getHandler posts onto that thread and quit winds it down.
 */
package com.zenbedor.core.messagemgr;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * A dedicated looper thread (e.g. the download thread that DownloadMgr runs on) and a Handler for it.
 * The thread starts in the constructor and runs until quit().
 */
public class ThreadMessageHandler {
    private final HandlerThread thread;
    private final Handler handler;

    public ThreadMessageHandler(String name) {
        thread = new HandlerThread(name == null ? "ThreadMessageHandler" : name);
        thread.start();
        // getLooper waits until the started thread has prepared its looper, so start must come
        // first; calling it on an unstarted thread would give no looper.
        handler = new Handler(thread.getLooper());
    }

    public Handler getHandler() {
        return handler;
    }

    public Looper getLooper() {
        return thread.getLooper();
    }

    /** Ends the thread after the messages already due have run. */
    public void quit() {
        thread.quitSafely();
    }
}
