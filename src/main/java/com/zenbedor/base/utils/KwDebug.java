/*
 * Runtime checks that report a failure by logging it at error level and never throw, so execution
 * continues past a failed check. Each check calls fail(), which builds a Throwable at that point
 * so the log shows the stack of the code that failed, with any cause chained. The main-thread
 * checks compare the current thread with the main Looper's thread. throwable2String gives a full
 * stack trace as text for other logging.
 */
package com.zenbedor.base.utils;

import android.os.Looper;
import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Debug checks. A failed check never throws: callers assert and carry on (ModMgr skips a module whose
 * release failed and still releases the rest), so a failure is only logged, with the stack of the caller.
 */
public final class KwDebug {
    private static final String TAG = "KwDebug";

    private KwDebug() {
    }

    public static void classicAssert(boolean condition) {
        if (!condition) {
            // The message gets no details, so the logged stack is the only clue to which check
            // failed.
            fail("assert failed", null);
        }
    }

    public static void classicAssert(boolean condition, String message) {
        if (!condition) {
            fail("assert failed: " + message, null);
        }
    }

    public static void classicAssert(boolean condition, Throwable cause) {
        if (!condition) {
            // The cause goes into the message through its toString, and it is also chained so that
            // its own stack is logged.
            fail("assert failed: " + cause, cause);
        }
    }

    /** Logs (does not throw) when the caller is not on the main thread. */
    public static void mustMainThread() {
        if (!isMainThread()) {
            fail("must run on the main thread, not on " + Thread.currentThread().getName(), null);
        }
    }

    /** Logs (does not throw) when the caller is on the main thread. */
    public static void mustNotMainThread() {
        if (isMainThread()) {
            fail("must not run on the main thread", null);
        }
    }

    /** The stack trace of t as text (what printStackTrace would print); "" for null. */
    public static String throwable2String(Throwable t) {
        if (t == null) {
            return "";
        }
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        // printStackTrace also writes the "Caused by" chain, so the text holds every cause.
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    private static boolean isMainThread() {
        Looper main = Looper.getMainLooper();
        // Gives false when there is no main Looper, so mustMainThread reports a failure and
        // mustNotMainThread does not.
        return main != null && main.getThread() == Thread.currentThread();
    }

    private static void fail(String message, Throwable cause) {
        // The stack of the failed check; the cause (if any) is appended.
        Throwable where = new Throwable(message, cause);
        try {
            Log.e(TAG, message, where);
        } catch (Throwable ignored) {
            // logging must never turn a failed check into a crash
        }
    }
}
