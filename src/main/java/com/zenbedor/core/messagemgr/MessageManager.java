/*
 * Moves work to a Looper thread and sends notifications to typed observers, through one eager
 * singleton. syncRun/asyncRun target a Handler on the main Looper, and the *TargetHandler variants
 * take any Handler; the sync path wraps the Runner in a SyncTask and blocks until it has run.
 * Observers live in an EnumMap of per-id lists that are only touched while holding the map's lock.
 * The notify methods wrap a Caller in a NotifyRunner, so observers are always called from the main
 * thread. Null arguments and rejected posts are asserted through KwDebug and dropped instead of
 * throwing.
 */
package com.zenbedor.core.messagemgr;

import android.os.Handler;
import android.os.Looper;

import com.zenbedor.base.utils.KwDebug;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

/**
 * Runs code on the main thread (or on a given Handler's thread) and keeps the observers of each
 * {@link MessageID}.
 * <ul>
 * <li>sync*: runs on the target thread and returns when it has run; on the target thread itself it
 * runs inline. An exception thrown by the runner is rethrown to the caller, as an inline call would.
 * A worker blocked in syncRun waits until the main looper runs its queue: in Robolectric's PAUSED
 * looper mode the test (main) thread has to idle the main looper while it waits for such a worker.</li>
 * <li>async*: posts (optionally delayed) and returns at once, also when called on the target thread.</li>
 * <li>Observers: attachMessage/detachMessage keep, per id, the observers in attach order (the same
 * object at most once; it must implement the id's observer interface). syncNotify/asyncNotify call
 * the caller once per observer on the main thread, with {@code caller.ob} set to it; they go over a
 * copy of the list taken when the notification runs, and skip an observer detached meanwhile.</li>
 * </ul>
 */
public class MessageManager {

    /** A piece of code to run on some thread; also a Runnable, for the thread pool. */
    public static abstract class Runner implements Runnable {
        /**
         * The code to run; run() only forwards here, so one Runner can go to a Handler or to an
         * executor.
         */
        public abstract void call();

        @Override
        public void run() {
            call();
        }
    }

    /** One notification: call() is run once per observer, with ob set to that observer. */
    public static abstract class Caller<T extends IObserverBase> {
        /**
         * Set for each observer in turn during a notification and cleared after it, so call()
         * reads the current observer here.
         */
        public T ob;

        public abstract void call();
    }

    private static final MessageManager instance = new MessageManager();

    public static MessageManager getInstance() {
        return instance;
    }

    /**
     * Every access is inside synchronized (observers), because attach and detach may come from any
     * thread while notifications read on main.
     */
    private final EnumMap<MessageID, ArrayList<IObserverBase>> observers =
            new EnumMap<MessageID, ArrayList<IObserverBase>>(MessageID.class);
    /**
     * Made on demand by mainHandler(), under this object's lock.
     */
    private Handler mainHandler;

    private MessageManager() {
    }

    // ---- main thread

    public void syncRun(Runner runner) {
        syncRunTargetHandler(mainHandler(), runner);
    }

    public void asyncRun(Runner runner) {
        asyncRunTargetHandler(mainHandler(), 0, runner);
    }

    public void asyncRun(int delayMs, Runner runner) {
        asyncRunTargetHandler(mainHandler(), delayMs, runner);
    }

    // ---- any handler's thread

    public void syncRunTargetHandler(Handler handler, Runner runner) {
        // Assert and return instead of throwing, so the caller goes on without waiting.
        if (handler == null || runner == null) {
            KwDebug.classicAssert(false, "syncRunTargetHandler: null " + (handler == null ? "handler" : "runner"));
            return;
        }
        // Inline on the target thread: posting and then waiting would block the only thread that
        // could run the post.
        if (Looper.myLooper() == handler.getLooper()) {
            runner.call();
            return;
        }
        SyncTask task = new SyncTask(runner);
        // post gives false when the looper has quit; waiting then would never end, so the runner
        // is dropped.
        if (!handler.post(task)) {
            KwDebug.classicAssert(false, "syncRunTargetHandler: target looper has quit, runner dropped");
            return;
        }
        task.await();
    }

    public void asyncRunTargetHandler(Handler handler, Runner runner) {
        asyncRunTargetHandler(handler, 0, runner);
    }

    public void asyncRunTargetHandler(Handler handler, int delayMs, Runner runner) {
        if (handler == null || runner == null) {
            KwDebug.classicAssert(false, "asyncRunTargetHandler: null " + (handler == null ? "handler" : "runner"));
            return;
        }
        // A delay of 0 or below posts without delay.
        boolean posted = delayMs > 0 ? handler.postDelayed(runner, delayMs) : handler.post(runner);
        KwDebug.classicAssert(posted, "asyncRunTargetHandler: target looper has quit, runner dropped");
    }

    // ---- observers

    public void attachMessage(MessageID id, IObserverBase ob) {
        if (id == null || ob == null) {
            KwDebug.classicAssert(false, "attachMessage: null " + (id == null ? "id" : "observer"));
            return;
        }
        // An id whose observer class is null accepts any observer.
        Class<? extends IObserverBase> type = id.getObserverClass();
        if (type != null && !type.isInstance(ob)) {
            KwDebug.classicAssert(false, "attachMessage: " + ob.getClass().getName() + " is not a "
                    + type.getName() + " (" + id + "), not attached");
            return;
        }
        synchronized (observers) {
            ArrayList<IObserverBase> list = observers.get(id);
            if (list == null) {
                list = new ArrayList<IObserverBase>();
                observers.put(id, list);
            }
            // A second attach of the same object is ignored, so it keeps its first place and is
            // called once per notification.
            if (indexOf(list, ob) < 0) {
                list.add(ob);
            }
        }
    }

    public void detachMessage(MessageID id, IObserverBase ob) {
        if (id == null || ob == null) {
            return;
        }
        synchronized (observers) {
            ArrayList<IObserverBase> list = observers.get(id);
            if (list != null) {
                int i = indexOf(list, ob);
                if (i >= 0) {
                    // Removes by the identity index, so a different object that is only equal()
                    // stays attached.
                    list.remove(i);
                }
            }
        }
    }

    public <T extends IObserverBase> void syncNotify(final MessageID id, final Caller<T> caller) {
        if (id == null || caller == null) {
            KwDebug.classicAssert(false, "syncNotify: null " + (id == null ? "id" : "caller"));
            return;
        }
        // Blocks until every observer has been called, unless the caller is already on the main
        // thread, where it runs inline.
        syncRun(new NotifyRunner<T>(id, caller));
    }

    public <T extends IObserverBase> void asyncNotify(final MessageID id, final Caller<T> caller) {
        if (id == null || caller == null) {
            KwDebug.classicAssert(false, "asyncNotify: null " + (id == null ? "id" : "caller"));
            return;
        }
        // Returns at once; the observer list is read only when the post runs, not now.
        asyncRun(new NotifyRunner<T>(id, caller));
    }

    private final class NotifyRunner<T extends IObserverBase> extends Runner {
        private final MessageID id;
        private final Caller<T> caller;

        NotifyRunner(MessageID id, Caller<T> caller) {
            this.id = id;
            this.caller = caller;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void call() {
            // The copy is taken under the lock, but the callbacks run outside it, so they may
            // attach or detach without breaking the loop; an observer attached during the loop is
            // not called this round.
            List<IObserverBase> copy;
            synchronized (observers) {
                ArrayList<IObserverBase> list = observers.get(id);
                if (list == null || list.isEmpty()) {
                    return;
                }
                copy = new ArrayList<IObserverBase>(list);
            }
            try {
                for (IObserverBase ob : copy) {
                    // Checked again for each observer, because an earlier callback may have
                    // detached it.
                    if (!isAttached(id, ob)) {
                        continue; // detached by an earlier observer's callback
                    }
                    // This cast does not check the type; attachMessage only admits instances of
                    // the id's observer class when one is set.
                    caller.ob = (T) ob;
                    caller.call();
                }
            } finally {
                // Cleared even when a callback throws, so the Caller does not keep holding the
                // last observer.
                caller.ob = null;
            }
        }
    }

    private boolean isAttached(MessageID id, IObserverBase ob) {
        synchronized (observers) {
            ArrayList<IObserverBase> list = observers.get(id);
            return list != null && indexOf(list, ob) >= 0;
        }
    }

    /** Identity, not equals: an observer is attached as the object it is. */
    private static int indexOf(List<IObserverBase> list, IObserverBase ob) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == ob) {
                return i;
            }
        }
        return -1;
    }

    private synchronized Handler mainHandler() {
        Looper main = Looper.getMainLooper();
        // Built again when the main Looper is a different object from the one the cached Handler
        // was made for.
        if (mainHandler == null || mainHandler.getLooper() != main) {
            mainHandler = new Handler(main);
        }
        return mainHandler;
    }

    /** Runs a Runner on the target thread and lets the posting thread wait for it. */
    private static final class SyncTask implements Runnable {
        private final Runner runner;
        private boolean done;
        private Throwable error;

        SyncTask(Runner runner) {
            this.runner = runner;
        }

        @Override
        public void run() {
            // Every Throwable is caught so that done is always set and the waiting thread always
            // wakes; the failure goes to the waiter instead of the target looper.
            Throwable t = null;
            try {
                runner.call();
            } catch (Throwable e) {
                t = e;
            }
            // The fields are written under the same lock that await reads them with, so the waiter
            // sees both.
            synchronized (this) {
                error = t;
                done = true;
                notifyAll();
            }
        }

        /** Waits until run() has finished (not interruptible: the runner will still run), then rethrows its failure. */
        void await() {
            boolean interrupted = false;
            Throwable t;
            synchronized (this) {
                while (!done) {
                    try {
                        // The loop also covers spurious wakeups: only done ends the wait.
                        wait();
                    } catch (InterruptedException e) {
                        // An interrupt does not end the wait; it is noted and restored afterwards,
                        // so the caller still sees it.
                        interrupted = true;
                    }
                }
                t = error;
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            // RuntimeException and Error are rethrown as they are; any other Throwable is wrapped
            // in a RuntimeException.
            if (t instanceof RuntimeException) {
                throw (RuntimeException) t;
            }
            if (t instanceof Error) {
                throw (Error) t;
            }
            if (t != null) {
                throw new RuntimeException(t);
            }
        }
    }
}
