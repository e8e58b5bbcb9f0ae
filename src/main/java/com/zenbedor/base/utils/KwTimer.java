/*
 * Runs a Listener again and again, with a fixed delay, on a Handler bound to the Looper of the
 * thread that built the timer. start() cancels any old schedule and posts a Runnable that calls
 * the listener and then posts itself again. stop() and start() both go through cancelTick(), which
 * removes the posted Runnable and raises the generation counter. Each Runnable keeps the
 * generation it was made for and does nothing once that no longer matches. Because of this, a tick
 * that is already running also cannot post itself again.
 */
package com.zenbedor.base.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * A repeating timer that ticks on the thread that created it (the main thread when that thread has
 * no looper). After start(ms) the listener is called every ms milliseconds until stop(). stop() and
 * start() may be called from inside onTimer: after stop() no further tick comes, after start() the
 * new interval applies and the old schedule ends.
 */
public class KwTimer {

    public interface Listener {
        void onTimer(KwTimer timer);
    }

    private final Handler handler;
    /**
     * Volatile so that setListener from another thread is seen by the next tick.
     */
    private volatile Listener listener;
    private volatile boolean running;
    private volatile int interval;
    /** Changed by every start/stop; a tick of an older schedule does nothing. */
    private int generation;
    private Runnable tick;

    public KwTimer(Listener listener) {
        this.listener = listener;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Starts (or restarts) ticking every intervalMs milliseconds; the first tick comes after one interval. */
    public synchronized void start(int intervalMs) {
        KwDebug.classicAssert(intervalMs > 0, "KwTimer.start: interval " + intervalMs);
        cancelTick();
        // The assert only logs, so 0 or a negative value still starts the timer, clamped to 1 ms.
        interval = Math.max(1, intervalMs);
        running = true;
        // Taken after cancelTick has raised the counter, so this schedule owns the new generation.
        final int gen = generation;
        tick = new Runnable() {
            @Override
            public void run() {
                if (!isCurrent(gen)) {
                    return;
                }
                // Read once, so a setListener(null) during the tick cannot give a null call.
                Listener l = listener;
                if (l != null) {
                    l.onTimer(KwTimer.this);
                }
                synchronized (KwTimer.this) {
                    // Not rescheduled when onTimer stopped or restarted the timer.
                    if (running && generation == gen) {
                        // Reads the current interval, which only start changes; a start inside
                        // onTimer has already raised the generation, so this line is skipped.
                        handler.postDelayed(this, interval);
                    }
                }
            }
        };
        // The first tick is delayed too, never immediate.
        handler.postDelayed(tick, interval);
    }

    public synchronized void stop() {
        running = false;
        cancelTick();
    }

    /** (sic) true between start and stop. */
    public boolean isRunnig() {
        return running;
    }

    public int getInterval() {
        return interval;
    }

    private synchronized boolean isCurrent(int gen) {
        return running && generation == gen;
    }

    private void cancelTick() {
        // Raising the counter also stops a tick already in progress from posting itself again,
        // which removeCallbacks cannot do; it is only called under the object's lock.
        generation++;
        if (tick != null) {
            handler.removeCallbacks(tick);
            tick = null;
        }
    }
}
