/*
 * Routes background jobs to one of three static executors picked by JobType, all built when the
 * class loads and never shut down. runThread checks the job, picks the executor and calls
 * execute(); if the executor rejects the job, it runs on a new plain thread. Every pool thread
 * comes from factory(), which names and numbers the threads and makes them daemons. NET and NORMAL
 * are fixed-size pools with unbounded queues, whose threads also end when idle.
 */
package com.zenbedor.base.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Background executors. A job always runs on a pool thread, never on the caller's thread, so
 * runThread is safe to call from the main thread (HttpSession asserts it is not on main).
 * <ul>
 * <li>IMMEDIATELY: short IO/CPU jobs; a new thread is made when none is idle, so a job never waits
 * behind another.</li>
 * <li>NET: network jobs, at most {@link #NET_THREADS} at a time; the rest queue.</li>
 * <li>NORMAL: background saves (database, lists), one at a time in submission order.</li>
 * </ul>
 * A job's exception is not caught: it reaches the thread's uncaught-exception handler, as it would on
 * a plain thread. Pool threads end after a minute idle.
 */
public final class KwThreadPool {

    public enum JobType {
        IMMEDIATELY, NET, NORMAL
    }

    /**
     * The NET pool's thread count, and so the number of network jobs that can run at once.
     */
    static final int NET_THREADS = 6;
    private static final long KEEP_ALIVE_SECONDS = 60;

    /**
     * Core size 0 with a SynchronousQueue, which holds nothing: each execute either hands the job
     * to an idle thread or starts a new one, up to Integer.MAX_VALUE threads.
     */
    private static final ThreadPoolExecutor immediate = new ThreadPoolExecutor(0, Integer.MAX_VALUE,
            KEEP_ALIVE_SECONDS, TimeUnit.SECONDS, new SynchronousQueue<Runnable>(), factory("Immediately"));
    /**
     * Six threads and an unbounded queue: a seventh NET job waits until one of the six ends.
     */
    private static final ThreadPoolExecutor net = bounded(NET_THREADS, "Net");
    /**
     * A single thread takes the queue in FIFO order, so NORMAL jobs never overlap and finish in
     * submission order.
     */
    private static final ThreadPoolExecutor normal = bounded(1, "Normal");

    private KwThreadPool() {
    }

    /** Runs r on a pool thread of the given kind (null type = IMMEDIATELY). */
    public static void runThread(JobType type, Runnable r) {
        // A null job is only asserted, so the caller goes on without an exception.
        if (r == null) {
            KwDebug.classicAssert(false, "KwThreadPool.runThread: null job");
            return;
        }
        try {
            executor(type).execute(r);
        } catch (RejectedExecutionException e) {
            // Only on a saturated IMMEDIATELY pool (out of threads): fall back to a plain thread.
            KwDebug.classicAssert(false, e);
            // The fallback is a daemon like the pool threads, so it never keeps the process alive
            // either.
            Thread t = new Thread(r, "KwThreadPool-fallback");
            t.setDaemon(true);
            t.start();
        }
    }

    private static ExecutorService executor(JobType type) {
        if (type == null) {
            return immediate;
        }
        switch (type) {
            case NET:
                return net;
            case NORMAL:
                return normal;
            case IMMEDIATELY:
            default:
                return immediate;
        }
    }

    private static ThreadPoolExecutor bounded(int threads, String name) {
        // Core equals max, and the queue never fills, so the pool never grows beyond threads;
        // extra jobs wait in the queue.
        ThreadPoolExecutor e = new ThreadPoolExecutor(threads, threads, KEEP_ALIVE_SECONDS, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), factory(name));
        // Without this the core threads would stay alive forever; with it they end after
        // KEEP_ALIVE_SECONDS idle and are made again on demand.
        e.allowCoreThreadTimeOut(true);
        return e;
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            // One counter per factory, so thread names run 1, 2, 3 … within each pool.
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "KwThreadPool-" + name + "-" + count.incrementAndGet());
                // Pool threads must not keep the process (or a test JVM) alive on their own.
                t.setDaemon(true);
                return t;
            }
        };
    }
}
