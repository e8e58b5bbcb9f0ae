/*
 * Keeps two small LIFO pools of runners, each holding at most RUNNER_BUFFER_MAX, that deliver
 * download results to ISmallPicCacheListener callbacks. A caller takes a runner with
 * getIdleFinishRunner or getIdleDelayFinishRunner, fills it with pack and hands it to
 * MessageManager; a new runner is built whenever the pool is empty. Once call has notified its
 * listeners, the runner drops its references and pushes itself back if the pool has room, so a
 * runner re-enters a pool only after it has run. Each pool's array and index are shared statics
 * guarded by locking on that array.
 */
package com.zenbedor.base.smallpiccache;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.zenbedor.base.smallpiccache.SmallPicCacheMgr.ISmallPicCacheListener;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgrImpl.ObserverInfo;
import com.zenbedor.base.utils.ImageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;

import java.util.LinkedList;

public final class NotifyRunnerCache {
    private static final int RUNNER_BUFFER_MAX = 6;
    private static FinishRunner[] finishRunners = new FinishRunner[RUNNER_BUFFER_MAX];
    private static DelayFinishRunner[] delayFinishRunners = new DelayFinishRunner[RUNNER_BUFFER_MAX];
    /**
     * Each index counts the pooled runners and is also the next free slot: slots below it are
     * filled, slots at or above it are null.
     */
    private static volatile int finishRunnerNextPos = 0;
    private static volatile int delayFinishRunnerNextPos = 0;

    /**
     * 获取一个空闲的FinishRunner来用
     */
    public static FinishRunner getIdleFinishRunner() {
        FinishRunner runner;

        // Unlocked fast path on the volatile index; the check is repeated under the lock because
        // another thread may take the last runner in between.
        if (finishRunnerNextPos == 0) {
            return new FinishRunner();
        }

        synchronized (finishRunners) {
            if (finishRunnerNextPos != 0) {
                finishRunnerNextPos--;
                runner = finishRunners[finishRunnerNextPos];
                // Clearing the slot keeps the slot invariant and stops the pool from holding a
                // runner that is now in use.
                finishRunners[finishRunnerNextPos] = null;
                return runner;
            } else {
                return new FinishRunner();
            }
        }

    }

    /**
     * 获取一个空闲的DelayFinishRunner来用
     */
    public static DelayFinishRunner getIdleDelayFinishRunner() {
        DelayFinishRunner runner;

        if (delayFinishRunnerNextPos == 0) {
            return new DelayFinishRunner();
        }

        synchronized (delayFinishRunners) {
            if (delayFinishRunnerNextPos != 0) {
                delayFinishRunnerNextPos--;
                runner = delayFinishRunners[delayFinishRunnerNextPos];
                delayFinishRunners[delayFinishRunnerNextPos] = null;
                return runner;
            } else {
                return new DelayFinishRunner();
            }
        }

    }

    /**
     * 通知单个listener的runner(用于cancel)
     */
    public static class FinishRunner extends Runner {
        private ISmallPicCacheListener listener;
        private boolean bSuccess;
        private String key;
        private String filePath;
        private Object extraObj;

        /**
         * Returns this so the filled runner can be passed straight to MessageManager.
         */
        public FinishRunner pack(ISmallPicCacheListener listener, boolean bSuccess, String key, String filePath, Object extraObj) {
            this.listener = listener;
            this.bSuccess = bSuccess;
            this.key = key;
            this.filePath = filePath;
            this.extraObj = extraObj;
            return this;
        }

        @Override
        public final void call() {
            listener.onGetPicFinish(bSuccess, key, filePath, extraObj, null);
            // References are dropped before pooling so an idle runner does not keep the listener
            // or extraObj alive.
            listener = null;
            key = null;
            filePath = null;
            extraObj = null;

            // When the pool already holds six runners, this one is not stored and is simply
            // discarded.
            if (finishRunnerNextPos >= RUNNER_BUFFER_MAX) {
                return;
            }

            synchronized (finishRunners) {
                if (finishRunnerNextPos >= RUNNER_BUFFER_MAX) {
                    return;
                }
                finishRunners[finishRunnerNextPos] = this;
                finishRunnerNextPos++;
            }
        }
    }

    /**
     * 通知任务所有观察者的runner(用于任务结束)
     */
    public static class DelayFinishRunner extends Runner {
        private LinkedList<ObserverInfo> obsvrs;
        private boolean bSuccess;
        private String key;
        private String filePath;

        public DelayFinishRunner pack(LinkedList<ObserverInfo> obsvrs, boolean bSuccess, String key, String filePath) {

            this.obsvrs = obsvrs;
            this.bSuccess = bSuccess;
            this.key = key;
            this.filePath = filePath;

            return this;
        }

        @Override
        public final void call() {
            Bitmap circleBm = null;

            for (ObserverInfo oi : obsvrs) {
                if (oi.listener == null) {
                    continue;
                }
                // The bitmap is loaded lazily for the first auto-load observer and then shared
                // with the rest; a null result leaves circleBm null, so the next auto-load
                // observer tries again. Observers without bAutoLoad always get null.
                if (oi.bAutoLoad && !TextUtils.isEmpty(filePath) && (circleBm == null)) {
                    circleBm = ImageManager.getBitmap(filePath, true);
                }
                oi.listener.onGetPicFinish(bSuccess, key, filePath, oi.extraObj, oi.bAutoLoad ? circleBm : null);
            }

            obsvrs = null;
            key = null;
            filePath = null;

            if (delayFinishRunnerNextPos >= RUNNER_BUFFER_MAX) {
                return;
            }

            synchronized (delayFinishRunners) {
                if (delayFinishRunnerNextPos >= RUNNER_BUFFER_MAX) {
                    return;
                }
                delayFinishRunners[delayFinishRunnerNextPos] = this;
                delayFinishRunnerNextPos++;
            }
        }
    }

}
