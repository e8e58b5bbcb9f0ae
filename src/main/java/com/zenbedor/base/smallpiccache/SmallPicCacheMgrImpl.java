/*
 * Downloads small pictures by url into a file cache and reports each result to every listener that
 * asked for it. Public calls and HTTP callbacks only post Params messages; handleMessageInternal
 * runs them one at a time on a dedicated HandlerThread, where the task table and counters are
 * changed. Requests for the same url share one TaskItem; at most MAX_NUM_CONCURRENT tasks hold an
 * HttpSession, and the rest wait in mMap until updateNewTask starts them after a task ends.
 * notifyFinish removes finished tasks and delivers callbacks through NotifyRunnerCache runners,
 * spaced out by updateNotifyTime.
 */
package com.zenbedor.base.smallpiccache;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.zenbedor.base.http.HttpResult;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.http.IHttpNotify;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.smallpiccache.SmallPicCacheMgr.ISmallPicCacheListener;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.NetworkStateUtil;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.MessageManager.Runner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map.Entry;

public class SmallPicCacheMgrImpl implements IHttpNotify {

    public final static String CACHE_CAT_SMALLPIC = "SMALLPIC_CACHE";

    public final static int CACHE_HOURS = 720; // 图片缓存1个月.
    public final static int MAX_NUM_CONCURRENT = 6; // 同时下载并发任务数.
    public final static int MIN_SPAN_BETWEEN_NOTIFIES = 20; // 每两次界面通知的间隔.

    private final static String TAG = "SmallPicCacheMgrImpl";
    // 消息号
    private final static int MSG_ADD_TASK = 1; // 添加下载任务
    private final static int MSG_REMOVE_TASK = 2; // 删除下载任务
    private final static int MSG_REQUEST_SUCCESS = 3; // 下载数据成功
    private final static int MSG_REQUEST_FAILED = 4; // 下载数据失败
    private final static int MSG_CLEAR = 5; // 清空下载任务

    private volatile boolean isStarted = false; // 内部线程是否已经start.
    private volatile Handler mHandler; // 等待内部线程的启动

    // 记录当前下载数.
    private volatile int mRunningTasks = 0; // 当前运行的下载线程.
    // 界面回调记录.
    private long mLastSendNotify = 0; // 上次回调界面的时间.
    // 任务表
    private HashMap<String, TaskItem> mMap = new HashMap<String, TaskItem>();

    private HandlerThread mHandlerThread = new HandlerThread("SmallPicCacheMgrImplThread", Process.THREAD_PRIORITY_FOREGROUND);

    @SuppressLint("HandlerLeak")
    public SmallPicCacheMgrImpl() {
        // The thread is started first because getLooper blocks until the thread's looper exists,
        // so mHandler is ready when the constructor returns.
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                handleMessageInternal(msg);
            }
        };
    }

    private void handleMessageInternal(Message msg) {
        Params p;

        // Messages without Params are ignored. MSG_CLEAR is handled before the url check because
        // clear requests carry only a listener.
        if (!(msg.obj instanceof Params)) {
            return;
        }

        p = (Params) msg.obj;
        if (msg.what == MSG_CLEAR) {
            onClear(p.listener);
            return;
        }

        if (TextUtils.isEmpty(p.url)) {
            return;
        }

        String key = p.url;

        switch (msg.what) {
            case MSG_ADD_TASK:
                onAddTask(key, p.listener, p.extraObj, p.bAutoLoad, p.filepath);
                break;

            case MSG_REMOVE_TASK:
                onRemoveTask(key, p.listener);
                break;

            case MSG_REQUEST_SUCCESS:
                onRequestSuccess(key, p.data);
                break;

            case MSG_REQUEST_FAILED:
                onRequestFailed(key);
                break;

            default:
                break;
        }

    }

    /**
     * 获取头像
     *
     * @param key        键值
     * @param listener   通知相应的listener
     * @param extraObj   listener想要的特殊对象，透传给listener
     * @param bAutoLoad  是否需要自动生成头像
     * @param filePath   头像的路径(如果为null就是经过算法处理过的) 如果是activity或者fragment writefile的话需要调整path
     * @return 消息是否发送成功
     */
    public boolean asynGetPic(String key, ISmallPicCacheListener listener, Object extraObj, boolean bAutoLoad, String filePath) {

        // An empty key is refused here, so no message is posted and no callback will come.
        if (TextUtils.isEmpty(key)) {
            return false;
        }

        Message msg = Message.obtain();
        msg.what = MSG_ADD_TASK;

        Params p = new Params();
        p.url = key;
        p.listener = listener;
        p.extraObj = extraObj;
        p.bAutoLoad = bAutoLoad;
        p.filepath = filePath;
        msg.obj = p;

        return sendMessage(msg);
    }

    /**
     * 清除图片
     * @param listener
     */
    public void clearPics(ISmallPicCacheListener listener) {
        Message msg = Message.obtain();
        msg.what = MSG_CLEAR;

        Params p = new Params();
        p.listener = listener;
        msg.obj = p;

        sendMessage(msg);
    }

    /**
     * 取消某个任务。
     *
     * @param key      键值
     * @param listener 认领的接口
     */
    public boolean cancel(String key, ISmallPicCacheListener listener) {

        if (TextUtils.isEmpty(key)) {
            return false;
        }

        Message msg = Message.obtain();

        // On the handler thread this becomes notifyFinish with the listener, which sends that
        // listener one failed callback; the return value only tells whether the message was
        // queued.
        msg.what = MSG_REMOVE_TASK;
        Params p = new Params();

        p.url = key;
        p.listener = listener;
        msg.obj = p;

        return sendMessage(msg);
    }

    @Override
    public void IHttpNotifyStart(HttpSession session, int statusCode, HttpResult re) {
    }

    @Override
    public void IHttpNotifyProgress(HttpSession session, int total, int cur, byte[] data, int dataSize) {
    }

    @Override
    public void IHttpNotifyFinish(HttpSession session, HttpResult re) {

        Message msg = Message.obtain();

        msg.what = MSG_REQUEST_SUCCESS;
        Params p = new Params();

        // The url from the result becomes the lookup key, so the task is found only if it equals
        // the key the session was started with.
        p.url = re.url;
        p.data = re.data;

        msg.obj = p;

        sendMessage(msg);
    }

    @Override
    public void IHttpNotifyFailed(HttpSession session, HttpResult re) {

        LogMgr.w(TAG, "[IHttpNotifyFailed] re.errorDescrib = " + re.errorDescribe);

        Message msg = Message.obtain();

        msg.what = MSG_REQUEST_FAILED;
        Params p = new Params();

        // Only the url is passed on; the error text is logged here and not given to listeners.
        p.url = re.url;

        msg.obj = p;

        sendMessage(msg);
    }

    protected synchronized boolean sendMessage(Message msg) {
        if (mHandler != null) {
            return mHandler.sendMessage(msg);
        } else {
            return false;
        }
    }

    @SuppressLint("HandlerLeak")
    public void run() {

        Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
        Looper.prepare();

        // 创建handler并与此线程绑定
        mHandler = new Handler() {
            public void handleMessage(Message msg) {

                // 判断是否是合法的参数
                if (!(msg.obj instanceof Params)) {
                    LogMgr.w(TAG, "[handleMessage] invalid params");
                    return;
                }

                Params p = (Params) msg.obj;

                if (msg.what == MSG_CLEAR) {
                    onClear(p.listener);
                    return;
                }

                if (TextUtils.isEmpty(p.url)) {
                    LogMgr.w(TAG, "[run] url is empty");
                    return;
                }

                String key = p.url;
                switch (msg.what) {

                    case MSG_ADD_TASK:
                        onAddTask(key, p.listener, p.extraObj, p.bAutoLoad, p.filepath);
                        break;

                    case MSG_REMOVE_TASK:
                        onRemoveTask(key, p.listener);
                        break;

                    case MSG_REQUEST_SUCCESS:
                        onRequestSuccess(key, p.data);
                        break;

                    case MSG_REQUEST_FAILED:
                        onRequestFailed(key);
                        break;

                    default:
                        break;
                }
            }
        };

        isStarted = true;

        Looper.loop();
    }

    private void onClear(ISmallPicCacheListener listener) {
        // Where the listener is one of several observers, only its entries go; a task left with no
        // observer has its session cancelled and is dropped without any callback, unlike cancel,
        // which sends a failed result.
        Iterator<Entry<String, TaskItem>> it = mMap.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, TaskItem> entry = it.next();
            TaskItem ti = entry.getValue();
            for (ObserverInfo oi : ti.obsvrs) {
                if (oi.listener == listener) {
                    // Only this listener's observers leave; other observers still wait for this
                    // picture.
                    Iterator<ObserverInfo> oit = ti.obsvrs.iterator();
                    while (oit.hasNext()) {
                        if (oit.next().listener == listener) {
                            oit.remove();
                        }
                    }
                    // Both breaks also leave the for-each over ti.obsvrs, which oit has just
                    // changed and whose fail-fast iterator would throw on its next step.
                    if (!ti.obsvrs.isEmpty()) {
                        break;
                    }
                    if (ti.mSession != null) {
                        ti.mSession.cancel();
                        ti.mSession = null;
                        // 记录当前下载数.
                        mRunningTasks--;
                    }
                    // Drops the whole task, which no other listener waits for, and notifies no one.
                    // The break is required because the entry has just been removed.
                    it.remove();
                    break;
                }
            }
        }
        // Slots freed by cancelled sessions are refilled from tasks still waiting in mMap.
        updateNewTask();
    }

    private boolean onAddTask(String key, ISmallPicCacheListener listener, Object extraObj, boolean bAutoLoad, String fPath) {

        TaskItem ti = mMap.get(key);

        // The task is stored before the file check because notifyFinish looks it up by key and
        // removes it again.
        if (ti == null) {
            ti = new TaskItem();
            ti.url = key;
            ti.obsvrs.add(new ObserverInfo(listener, extraObj, bAutoLoad));
            mMap.put(key, ti);

            //头像已经存在 直接回掉
            if (fPath == null) {
                // Without a caller path the cache file name comes from getPathByKey; if the file
                // already exists, every observer (here just the new one) gets a success callback
                // and no download starts.
                String path = getPathByKey(key);
                if (KwFileUtils.isExist(path)) {
                    return notifyFinish(true, key, path, null);
                }
            } else {
                if (KwFileUtils.isExist(fPath)) {
                    return notifyFinish(true, key, fPath, null);
                }
            }
            // At the concurrency limit the task stays in mMap with no session, and updateNewTask
            // starts it when a slot frees up.
            if (mRunningTasks < MAX_NUM_CONCURRENT) {
                // 发起下载.
                ti.mSession = new HttpSession();
                ti.mSession.setTimeout(10 * 1000);
                LogMgr.d(TAG, "[onAddTask] start a task, url = " + key);
                // 只允许wifi下载但当前不是wifi时，按失败处理
                if (NetworkStateUtil.isOnlyWifiConnect() && !NetworkStateUtil.isWifi()
                        || !ti.mSession.asyncGet(key, SmallPicCacheMgrImpl.this)) {
                    // Because && binds tighter than ||, a wifi-only setting while off wifi fails
                    // without calling asyncGet; either failure removes the task and reports
                    // failure to its observer.
                    ti.mSession = null;
                    LogMgr.d(TAG, "[onAddTask] call asyncGet failed");
                    notifyFinish(false, key, null, null);
                    return false;
                }
                // 记录当前下载数.
                mRunningTasks++;
            }
        } else {
            // 更新回调列表.
            LogMgr.d(TAG, "[onAddTask] found the task, url = " + key);
            // A later request for a pending url only adds an observer, so its fPath is not used
            // and the shared download serves it; the same listener may be added more than once.
            ti.obsvrs.add(new ObserverInfo(listener, extraObj, bAutoLoad));
        }
        return true;
    }

    private boolean onRemoveTask(String key, ISmallPicCacheListener listener) {
        // With a listener given, notifyFinish reports failure to that listener alone and cancels
        // the download only if it was the last observer.
        return notifyFinish(false, key, null, listener);
    }

    /**
     * 下载完成处理
     *
     * @param key  图片的url.
     * @param data 下载的数据.
     */
    private boolean onRequestSuccess(final String key, final byte[] data) {

        // 存储数据到文件.
        final String filePath = getPathByKey(key);
        // Null data counts as a failure and is reported to all observers at once.
        if (data == null) {
            return notifyFinish(false, key, null, null);
        }
        // The file write runs on a pool thread; until notifyFinish runs, the task keeps its
        // session and its slot, so new requests for this url still join it.
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, new Runner() {

            @Override
            public void call() {

                // 存储数据
                final boolean bSuc = KwFileUtils.writeFile(filePath, data);

                // notifyFinish is handed to MessageManager with mHandler as its target, the
                // handler that processes every other change to mMap.
                MessageManager.getInstance().syncRunTargetHandler(mHandler, new Runner() {

                    @Override
                    public void call() {
                        notifyFinish(bSuc, key, filePath, null);
                    }
                });
            }
        });
        return true;
    }

    /**
     * 下载失败的处理.
     *
     * @param key 图片的url.
     */
    private boolean onRequestFailed(String key) {

        // 同步通知下载失败,通过异步通知观察者
        return notifyFinish(false, key, null, null);
    }

    /**
     * 通知界面通知.
     *
     * @param bSuc 是否成功
     * @param key  任务Key
     * @param user 用户要求回调的函数
     */
    private boolean notifyFinish(boolean bSuc, String key, String filepath, ISmallPicCacheListener user) {

        // 从池中取出正在下载的items，进行回调.并且移除该任务
        TaskItem ti = mMap.get(key);

        // 检查该任务是否在池中
        if (ti == null) {
            LogMgr.w(TAG, "[notifyFinish] cannot find the task");
            return false;
        }

        // With user set, only that listener is answered and removed, and the task ends only if it
        // was the last observer; with user null the task is finished and every observer is
        // answered through one DelayFinishRunner.
        if (user != null) {
            // 查找回调链表中该观察者的内容
            ObserverInfo oi = null;
            Iterator<ObserverInfo> it = ti.obsvrs.iterator();
            while (it.hasNext()) {
                oi = it.next();
                if (oi.listener == user) {
                    break;
                }
                oi = null;
            }

            if (oi == null) {
                LogMgr.w(TAG, "[notifyFinish] cannot find the listener");
                return false;
            }

            // If the listener is the only observer, the session is cancelled and the task dropped;
            // otherwise only its first matching entry is removed, so a listener added twice keeps
            // the other one.
            if (ti.obsvrs.size() == 1) {
                // 只有一个观察者
                if (ti.mSession != null) {
                    // 如果存在mSession，就cancel
                    ti.mSession.cancel();
                    ti.mSession = null;
                    // 记录当前下载数.
                    mRunningTasks--;
                }

                mMap.remove(key);

            } else {
                // 多个观察者，删除其中一个
                ti.obsvrs.remove(oi);
            }

            // 同步通知下载结束.
            Object extraObj = oi.extraObj;
            // Only successes are spaced out; failures are sent at once with delay 0.
            long delayTime = 0;
            if (bSuc) {
                delayTime = updateNotifyTime();
            }

            if (delayTime > 0) {
                MessageManager.getInstance().asyncRun((int) delayTime,
                        NotifyRunnerCache.getIdleFinishRunner().pack(user, bSuc, key, filepath, extraObj));
            } else {
                MessageManager.getInstance().syncRun(
                        NotifyRunnerCache.getIdleFinishRunner().pack(user, bSuc, key, filepath, extraObj));
            }
        } else {
            // 该任务已经完成
            if (ti.mSession != null) {
                // 释放mSession
                ti.mSession = null;
                // 记录当前下载数.
                mRunningTasks--;
            }

            // The session is released without cancel because its download has already ended; the
            // observer list itself goes to the runner, and mMap no longer refers to it.
            mMap.remove(key);

            long delayTime = 0;
            if (bSuc) {
                delayTime = updateNotifyTime();
            }

            if (delayTime > 0) {
                MessageManager.getInstance().asyncRun((int) delayTime,
                        NotifyRunnerCache.getIdleDelayFinishRunner().pack(ti.obsvrs, bSuc, key, filepath));
            } else {
                MessageManager.getInstance().syncRun(
                        NotifyRunnerCache.getIdleDelayFinishRunner().pack(ti.obsvrs, bSuc, key, filepath));
            }
        }
        // 发送新的下载请求.
        updateNewTask();
        return true;
    }


    /**
     * 从请求中添加新的下载项.
     */
    private void updateNewTask() {

        Entry<String, TaskItem> ent = null;
        Iterator<Entry<String, TaskItem>> it;
        ArrayList<TaskItem> arrFailedTasks = new ArrayList<TaskItem>();

        // Tasks are scanned in HashMap order, not request order, tasks that already have a session
        // are skipped, and the scan stops once the limit is reached.
        it = mMap.entrySet().iterator();
        // 如果下载并发数不够，且等待队列中还有下载任务等待下载，则继续添加并发请求
        while (mRunningTasks < MAX_NUM_CONCURRENT && it.hasNext()) {
            ent = it.next();
            TaskItem titem = ent.getValue();
            if (titem.mSession == null) {
                // 发起下载.
                titem.mSession = new HttpSession();
                // 只允许wifi下载但当前不是wifi时，按失败处理
                if (NetworkStateUtil.isOnlyWifiConnect() && !NetworkStateUtil.isWifi()
                        || !titem.mSession.asyncGet(titem.url, SmallPicCacheMgrImpl.this)) {
                    // Failed starts are collected and removed after the loop, because removing
                    // from mMap while its iterator is in use would make the next step throw.
                    arrFailedTasks.add(titem);
                    titem.mSession = null;
                } else {
                    // 记录当前下载数.
                    mRunningTasks++;
                }
            }
        }

        // 处理开始就失败掉的
        if (arrFailedTasks.isEmpty() == false) {
            LogMgr.d(TAG, "[notifyFinish] " + arrFailedTasks.size() + " tasks failed");
            // 从当前任务列表中删除
            for (TaskItem titem : arrFailedTasks) {
                mMap.remove(titem.url);
            }
            // The removed tasks get their failed callbacks together in one runner, outside the
            // NotifyRunnerCache pool and with no spacing.
            MessageManager.getInstance().syncRun(new Runner() {

                @Override
                public void call() {
                    // 对失败的任务进行回调
                    for (TaskItem titem : arrFailedTasks) {
                        // The key passed to listeners here is the url lowercased with the default
                        // locale, so it may differ from the key given to asynGetPic.
                        String task = titem.url.toLowerCase(Locale.getDefault());
                        for (ObserverInfo oi : titem.obsvrs) {
                            if (oi.listener == null) {
                                continue;
                            }

                            oi.listener.onGetPicFinish(false, task, null, oi.extraObj, null);
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新发送通知的时间.
     */
    private long updateNotifyTime() {
        long cur = System.currentTimeMillis();

        // span is the time since the last stamp, kept only when it lies between 1 and 19 ms, and
        // it becomes the delay. Example: stamp 1000, now 1005 gives span 5, a 5 ms delay and stamp
        // 1010; a call at 1008 then gives span -2, so no delay and stamp 1008. A first call,
        // against stamp 0, gives 0.
        long span = cur - mLastSendNotify;
        // 防止系统时间是有问题的.
        if (span <= 0 || span >= MIN_SPAN_BETWEEN_NOTIFIES) {
            span = 0;
        }

        mLastSendNotify = cur + span; // 先使用这么一个时间，而不准确，不过也可以接受.
        return span;
    }

    /**
     * mSession null means the task waits for a slot; each increment of mRunningTasks comes with
     * setting mSession and each decrement with clearing it, so the counter equals the number of
     * tasks that hold a session.
     */
    private static class TaskItem {
        public String url = null;
        public HttpSession mSession = null;
        public LinkedList<ObserverInfo> obsvrs = new LinkedList<ObserverInfo>();
    }

    /**
     * One entry per asynGetPic call; listener and extraObj come back unchanged in the callback,
     * and bAutoLoad asks DelayFinishRunner for a decoded bitmap.
     */
    public static class ObserverInfo {
        public ISmallPicCacheListener listener = null;
        public Object extraObj = null;
        public boolean bAutoLoad = false;

        public ObserverInfo(ISmallPicCacheListener listener, Object extraObj, boolean bAutoLoad) {
            this.listener = listener;
            this.extraObj = extraObj;
            this.bAutoLoad = bAutoLoad;
        }
    }

    /**
     * One carrier for every message kind: add uses url, listener, extraObj, bAutoLoad and
     * filepath; remove uses url and listener; clear uses only listener; success uses url and data;
     * failure uses url.
     */
    public static class Params {
        public String url = null;
        public byte[] data = null;
        public ISmallPicCacheListener listener = null;
        public Object extraObj = null;
        public boolean bAutoLoad = false;
        public String filepath = null;
    }

    public static String getPathByKey(String key) {
        // The same key always maps to the same path, since String.hashCode depends only on
        // content. Example: a key with hashCode -42, whose extension KwFileUtils reports as jpg,
        // maps to -42.jpg in that directory.
        return KwDirs.getDir(17) + key.hashCode() + "." + KwFileUtils.getFileExtension(key);
    }
}
