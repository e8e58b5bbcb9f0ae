/*
 * Checks that a KwTimer repeats on the main looper at its interval and that calling stop from
 * inside onTimer ends it.
 */
package com.zenbedor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class KwTimerTest {
    @Test
    public void repeatsUntilStoppedInsideOnTimer() {
        final AtomicInteger ticks = new AtomicInteger();
        KwTimer timer = new KwTimer(new KwTimer.Listener() {
            @Override
            public void onTimer(KwTimer t) {
                if (ticks.incrementAndGet() == 3) {
                    t.stop();
                }
            }
        });
        timer.start(1000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // With a 1000 ms interval, 2500 ms of idling fires only at 1000 and 2000.
        assertEquals(2, ticks.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // The third tick stops the timer, so ten more seconds add nothing.
        assertEquals(3, ticks.get());
        assertFalse(timer.isRunnig());
    }
}
