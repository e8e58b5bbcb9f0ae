/*
 * Checks which thread MessageManager runs its callbacks on, and whether observers stop receiving
 * notices once detached. Under Robolectric the test thread is the main thread. The paused main
 * looper runs posted work only when a test idles it. So a test that hands work to a KwThreadPool
 * worker must keep idling the main looper while it waits, or a runner posted back to main never
 * runs. mm is the shared singleton, so an observer a test attaches stays attached until that test
 * detaches it.
 */
package com.zenbedor.core.messagemgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.core.observers.ext.AppObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MessageManagerTest {
    private final MessageManager mm = MessageManager.getInstance();

    /** The main looper is PAUSED: the test (main) thread runs it while it waits for a worker. */
    private static void idleMainUntil(CountDownLatch latch) throws InterruptedException {
        // Polls for at most 5 s. Each pass drains whatever the worker has posted so far, then
        // sleeps 2 ms so the worker can post more. If the deadline passes first, the assert below
        // fails with the count still at 1 instead of hanging the run.
        long end = System.currentTimeMillis() + 5000;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(2);
        }
        assertEquals("worker did not finish", 0, latch.getCount());
    }

    @Test
    public void asyncRunFromWorkerReachesMain() throws Exception {
        final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        final CountDownLatch done = new CountDownLatch(1);
        KwThreadPool.runThread(KwThreadPool.JobType.NET, new Runnable() {
            @Override
            public void run() {
                // The worker, not the test thread, calls asyncRun, so a pass shows the runner
                // crossed from a pool thread to the main looper's thread.
                mm.asyncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        ranOn.set(Thread.currentThread());
                        done.countDown();
                    }
                });
            }
        });
        idleMainUntil(done);
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
    }

    @Test
    public void syncRunFromWorkerWaitsUntilRun() throws Exception {
        final AtomicBoolean ran = new AtomicBoolean();
        final AtomicBoolean ranBeforeReturn = new AtomicBoolean();
        final AtomicReference<Thread> worker = new AtomicReference<Thread>();
        final CountDownLatch done = new CountDownLatch(1);
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new MessageManager.Runner() {
            @Override
            public void call() {
                worker.set(Thread.currentThread());
                // syncRun blocks this worker until the main thread runs the runner. That happens
                // only because idleMainUntil keeps idling the main looper from the test thread;
                // without it the worker would wait and the latch would time out.
                mm.syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        ran.set(Looper.myLooper() == Looper.getMainLooper());
                    }
                });
                // Read right after syncRun returns. True here means the runner had already run on
                // the main looper, which a call that only posted and returned would not give.
                ranBeforeReturn.set(ran.get());
                done.countDown();
            }
        });
        idleMainUntil(done);
        // Guards the premise: if the pool had run the job on the main thread, syncRun would have
        // had nothing to wait for.
        assertNotSame(Looper.getMainLooper().getThread(), worker.get());
        assertTrue(ranBeforeReturn.get());
    }

    @Test
    public void syncRunTargetHandlerRunsOnThatThread() {
        // The handler thread has its own looper, so the runner runs there with no main-looper
        // idling. syncRunTargetHandler returns only after it ran, which is why ranOn can be read
        // at once.
        ThreadMessageHandler th = new ThreadMessageHandler("test");
        final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        mm.syncRunTargetHandler(th.getHandler(), new MessageManager.Runner() {
            @Override
            public void call() {
                ranOn.set(Thread.currentThread());
            }
        });
        assertSame(th.getLooper().getThread(), ranOn.get());
        // Ends the handler thread's looper so the thread does not outlive the test.
        th.quit();
    }

    @Test
    public void observerNotifiedUntilDetached() {
        final AtomicInteger calls = new AtomicInteger();
        AppObserver ob = new AppObserver() {
            @Override
            public void IAppObserver_OnLowMemory() {
                calls.incrementAndGet();
            }
        };
        MessageManager.Caller<IAppObserver> lowMemory = new MessageManager.Caller<IAppObserver>() {
            @Override
            public void call() {
                ob.IAppObserver_OnLowMemory();
            }
        };
        // syncNotify reaches the observer at once, making calls 1. asyncNotify only posts, so its
        // call, making calls 2, lands when the main looper is idled.
        mm.attachMessage(MessageID.OBSERVER_APP, ob);
        mm.syncNotify(MessageID.OBSERVER_APP, lowMemory);
        mm.asyncNotify(MessageID.OBSERVER_APP, lowMemory);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.get());

        // After detaching, both notify forms must skip the observer, so the count stays at 2 even
        // after idling.
        mm.detachMessage(MessageID.OBSERVER_APP, ob);
        mm.syncNotify(MessageID.OBSERVER_APP, lowMemory);
        mm.asyncNotify(MessageID.OBSERVER_APP, lowMemory);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, calls.get());
    }
}
