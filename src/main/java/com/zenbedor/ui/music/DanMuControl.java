/*
 * Drives a scrolling comment overlay (danmaku) that follows music playback. initDanMu sets up the
 * DanmakuContext and the view, then subscribes a MusicObserver so that play, pause, seek and
 * completion events start, pause, resume or stop the overlay. Comments come from the server in
 * time windows: fetchDMData requests them, parseDanMu turns the reply into a DanMuInfo that
 * records the covered range, and addDanmaku schedules each comment on the view. updateTime is
 * polled to fetch the next window before the current one runs out. postdanmu sends the user's own
 * comment on a worker thread and hands the result back through MessageManager.syncRun.
 */
package com.zenbedor.ui.music;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.DanMuItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.ext.MusicObserver;
import com.zenbedor.ui.common.ResultDelegate;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.yourking.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class DanMuControl {
    DanmakuView mDanmakuView;
    DanmakuContext mDKContext;
    ArrayList<DanMuItem> arrselfdanmu = new ArrayList<>();

    /**
     * User's on/off switch, stored under "appconfig"/"danmushow". While it is false, the observer
     * callbacks and updateTime do nothing.
     */
    boolean mbshowDM = true;
    /**
     * Becomes true once start() has run the view for the current song. startdanmu resets it when
     * the song changes, and stopdanmu checks it before calling stop.
     */
    boolean bstart = false;

    /**
     * Set by pause() and cleared by resume(). While it is true, playback events and updateTime are
     * ignored.
     */
    boolean bpause = false;
    int nstoptime = 0;

    /**
     * Song whose comments are loaded. It is compared by reference in startdanmu and in the fetch
     * callback, and stopdanmu sets it to null.
     */
    MusicItem curMusic;
    /**
     * Time window [fromtime, totime] already fetched for curMusic, in player-position units. It is
     * null when nothing is cached.
     */
    DanMuInfo mDanmuInfo;

    /**
     * Keeps at most one fetch in flight. It is cleared when the response arrives.
     */
    boolean bfetching = false;

    MusicObserver musicObserver = new MusicObserver() {
        @Override
        public void IMusicObserver_PlayStart() {
        }

        @Override
        public void IMusicObserver_PlayRealStart() {
            // Reads the item now playing, so a new song makes startdanmu prepare again, while the
            // same song only starts if it has not started yet.
            if (mbshowDM && !bpause) {
                MusicItem curMusic = MusicControl.getInstance().getPlayMusic();
                startdanmu(curMusic);
            }
        }

        @Override
        public void IMusicObserver_PlayPause(boolean pause) {
            if (!mbshowDM || bpause) {
                return;
            }
            // The pause argument is not used; the player's real state decides. If prepared() fired
            // while the music was paused, bstart is still false, so the view starts here rather
            // than resuming.
            if (MusicControl.getInstance().isPlaying()) {
                if (!bstart) {
                    start();
                } else
                    resumedanmu();
            } else
                pausedanmu();

        }

        @Override
        public void IMusicObserver_PlayComplete() {
            if (mbshowDM && !bpause) {
                stopdanmu();
            }
        }

        @Override
        public void IMusicObserver_PlayProgress(int ncurruentTime) {

        }

        @Override
        public void IMusicObserver_SeekComplete() {
            if (mbshowDM && !bpause) {
                int curtime = MusicControl.getInstance().getCurrentPosition();
                seekto(curtime);
                // A backward seek lands before the cached window (e.g. window 60000–120000, seek
                // to 30000), so the window and the on-screen comments are dropped. fetchDMData
                // then requests from the new position. A forward seek past totime is cleared
                // inside fetchDMData instead.
                if (mDanmuInfo != null && mDanmuInfo.fromtime > curtime) {
                    mDanmuInfo = null;
                    mDanmakuView.removeAllDanmakus(true);
                }
                fetchDMData(curMusic, curtime);
            }
        }

        @Override
        public void IMusicObserver_ChangeMusic() {

        }
    };

    /**
     * Must run before the other methods: it creates mDKContext and binds mDanmakuView, which v
     * must contain as R.id.danmuview.
     */
    void initDanMu(View v) {
        Map<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        // Scrolling comments use at most 8 rows. Overlap prevention applies to scrolling and
        // top-fixed types.
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); // 滚动弹幕最大显示8行

        Map<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDKContext = DanmakuContext.create();

        mDKContext.setDuplicateMergingEnabled(false).setScrollSpeedFactor(2f).setScaleTextSize(1.5f)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

        mDanmakuView = (DanmakuView) v.findViewById(R.id.danmuview);
        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            // The view prepares asynchronously after startdanmu. The view starts only if music is
            // playing; otherwise the PlayPause handler starts it later, because bstart is still
            // false.
            @Override
            public void prepared() {
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        if (MusicControl.getInstance().isPlaying()) {
                            start();
                        }
                    }
                });
            }
        });
        mDanmakuView.enableDanmakuDrawingCache(true);

        // Defaults to showing comments when nothing is stored yet.
        boolean bshow = ConfMgr.getBoolValue("appconfig", "danmushow", true);
        if (bshow) {
            MusicItem curMusic = MusicControl.getInstance().getPlayMusic();
            if (curMusic != null) {
                startdanmu(curMusic);
            }

        }
        mbshowDM = bshow;

        // Attached last, so callbacks only arrive after the view and context exist.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_MUSIC, musicObserver);
    }

    /**
     * Acts only when the value changes. Hiding stops the view and clears curMusic, so showing
     * again prepares the current song afresh.
     */
    public void showDM(boolean bshow) {
        if (bshow != mbshowDM) {
            mbshowDM = bshow;

            if (mbshowDM) {
                MusicItem curMusic = MusicControl.getInstance().getPlayMusic();
                if (curMusic != null)
                    startdanmu(curMusic);
            } else
                stopdanmu();
            ConfMgr.setBoolValue("appconfig", "danmushow", mbshowDM, true);
        }
    }

    public boolean isShowDM() {
        return mbshowDM;
    }

    /**
     * Fetches first (this does nothing if curMusic is null), then starts the view. It then seeks
     * to the player position so comment times line up with the song; a position of 0 or less seeks
     * to 0.
     */
    public void start() {
        if (mDanmakuView != null) {
            int curtime = MusicControl.getInstance().getCurrentPosition();
            fetchDMData(curMusic, curtime);
            mDanmakuView.start();
            bstart = true;
            if (curtime > 0)
                mDanmakuView.seekTo((long) (curtime));
            else
                mDanmakuView.seekTo((long) (0));
        }
    }

    /**
     * Host-level pause. stopdanmu clears curMusic, so resume() goes through a full startdanmu.
     */
    public void pause() {
        stopdanmu();
        bpause = true;
        nstoptime = 0;
    }

    /**
     * Only undoes pause(). The overlay restarts only if comments are enabled and a song is loaded.
     */
    public void resume() {
        if (bpause) {
            MusicItem curMusic = MusicControl.getInstance().getPlayMusic();
            if (curMusic != null && mbshowDM)
                startdanmu(curMusic);
            bpause = false;
        }
    }

    private void pausedanmu() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (!mDanmakuView.isPaused())
                mDanmakuView.pause();
        }
    }

    private void resumedanmu() {
        if (mDanmakuView != null && mDanmakuView.isPrepared() && mDanmakuView.isPaused() &&
                MusicControl.getInstance().isPlaying()) {
            mDanmakuView.resume();
        }
    }

    /**
     * curMusic is cleared even when the view is not prepared, so the next startdanmu for the same
     * item prepares it again instead of taking the same-item shortcut.
     */
    private void stopdanmu() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (bstart) {
                mDanmakuView.stop();
            }
        }
        curMusic = null;
    }

    public void seekto(long nseektime) {
        if (mDanmakuView != null) {
            mDanmakuView.seekTo(nseektime);
        }
    }

    /**
     * Detaches the observer before releasing the view, so no playback event reaches it afterwards.
     * mDanmakuView is then null.
     */
    public void release() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_MUSIC, musicObserver);
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * Uses reference equality on the item. For a new item it drops the cached window and on-screen
     * comments and prepares the view with an empty parser; start() then runs from the prepared()
     * callback. If there is no view, only curMusic changes.
     */
    public void startdanmu(MusicItem item) {
        if (curMusic == item) {
            if (!bstart) {
                start();
            }
            return;
        }

        curMusic = item;

        if (mDanmakuView != null) {
            bstart = false;

            mDanmuInfo = null;
            mDanmakuView.removeAllDanmakus(true);

            BaseDanmakuParser parser = getDefaultDanmakuParser();
            mDanmakuView.prepare(parser, mDKContext);
        }
    }

    /**
     * Parser that yields an empty set. All comments are added one by one later through addDanmaku.
     */
    public static BaseDanmakuParser getDefaultDanmakuParser() {
        BaseDanmakuParser defaultDanmakuParser = new BaseDanmakuParser() {

            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
        return defaultDanmakuParser;
    }

    /**
     * time is the playback position at which the comment scrolls in. islive marks the user's own
     * just-posted comment, which gets a white border and the 0xff4ba7f6 text colour instead of
     * white. Empty text or a missing view adds nothing.
     */
    private void addDanmaku(String text, long time, boolean islive) {
        if (TextUtils.isEmpty(text))
            return;

        BaseDanmaku danmaku = mDKContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = text;
        danmaku.padding = 5;
        danmaku.priority = 0;
        danmaku.isLive = false;
        danmaku.setTime(time);
        danmaku.textSize = 35;
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = 0xff333333;
        if (islive) {
            danmaku.borderColor = Color.WHITE;
            danmaku.textColor = 0xff4ba7f6;
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Result of one fetch, or the running merge of several. bover means the server reported no
     * more comments.
     */
    public class DanMuInfo {
        boolean bover;
        int fromtime;
        int totime;
        ArrayList<DanMuItem> arrdm = new ArrayList<>();
        MusicItem item;

    }

    public class timesep {
        public int starttime;
        public int endtime;

    }

    /**
     * Decides whether a request is needed. Example with window 0–60000: curtime 30000 is inside
     * and 57000 > 30000, so it returns. curtime 58000 fails the 3-second margin, so it requests
     * from 60000. curtime 70000 is outside, so the window is cleared and it requests from 70000.
     * When bover is set, nothing more is fetched until the window is reset.
     */
    void fetchDMData(final MusicItem mitem, int curtime) {

        if (mitem == null)
            return;

        int nFromTime = curtime;

        if (mDanmuInfo != null) {
            if (mDanmuInfo.bover)
                return;

            if (!(mDanmuInfo.fromtime <= curtime && mDanmuInfo.totime >= curtime)) {
                mDanmuInfo = null;
                mDanmakuView.removeAllDanmakus(true);
            } else {//在范围内
                if (curtime >= mDanmuInfo.fromtime && mDanmuInfo.totime - 3 * 1000 > curtime) {
                    return;
                } else
                    nFromTime = mDanmuInfo.totime;
            }
        }

        // A request skipped here is retried on the next updateTime or seek.
        if (bfetching)
            return;
        bfetching = true;
        GaoINet net = new GaoINet();

        // The start time and the song id select the window; the cache allows a repeated window to
        // be served without the network.
        String url = "http://app-server.example/appphp/getmusiclist.php?act=getdanmu&time="
                + nFromTime + "&mid=" + mitem.id + "&" + UrlManagerUtils.getUrlSuffix();
        net.setCacheReadAllowed(true);
        net.setCacheWriteAllowed(true);
        net.requestAsync(url, new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String resultString) {
                // Cleared before the song check, so a reply for an old song does not block later
                // fetches.
                bfetching = false;
                if (mitem != curMusic)
                    return;
                // An empty reply creates a finished window (range 0–0) only if none exists, which
                // stops further requests for this song. An existing window is left as it is.
                if (TextUtils.isEmpty(resultString)) {
                    // nothing returned: mark as finished so no further requests are made
                    if (mDanmuInfo == null) {
                        mDanmuInfo = new DanMuInfo();
                        mDanmuInfo.bover = true;
                    }
                    return;
                }
                KwDebug.mustMainThread();
                DanMuInfo alldanmuinfo = parseDanMu(resultString);
                if (alldanmuinfo != null && alldanmuinfo.arrdm != null) {
                    // The first reply sets fromtime. Later replies only extend totime, and only
                    // when the server's range is non-empty, so an empty range keeps the old end.
                    if (mDanmuInfo == null) {
                        mDanmuInfo = new DanMuInfo();
                        if (mDanmakuView != null)
                            mDanmakuView.removeAllDanmakus(true);
                        mDanmuInfo.fromtime = alldanmuinfo.fromtime;
                    }
                    mDanmuInfo.bover = alldanmuinfo.bover;
                    if (alldanmuinfo.totime > alldanmuinfo.fromtime)
                        mDanmuInfo.totime = alldanmuinfo.totime;
                    for (DanMuItem item : alldanmuinfo.arrdm) {
                        mDanmuInfo.arrdm.add(item);
                        addDanmaku(item.content, item.time, false);
                    }
                }
            }
        });
    }

    void requestNext() {

    }

    /**
     * Expects "success" = "ok" and a "result" object with over, fromtime, totime and a "list" of
     * {id, c, t}. Returns null if either level fails to parse. If success is not "ok", it returns
     * an empty DanMuInfo with bover false.
     */
    DanMuInfo parseDanMu(String json) {
        DanMuInfo danmuinfo = new DanMuInfo();
        Map<String, String> mainmap = JsonUtils.jsonToMap(json);
        if (mainmap == null)
            return null;
        String code = mainmap.get("success");
        String res = mainmap.get("result");
        if (code != null && code.equals("ok") && res != null) {
            Map<String, String> map1 = JsonUtils.jsonToMap(res);
            if (map1 == null)
                return null;
            String valstr = map1.get("over");
            // 1 is the fallback given to String2Int, so a missing "over" counts as finished.
            int n = StringUtils.String2Int(valstr, 1);
            danmuinfo.bover = n == 1 ? true : false;
            valstr = map1.get("fromtime");
            if (valstr != null) {
                n = StringUtils.String2Int(valstr, 0);
                danmuinfo.fromtime = n;
            }
            valstr = map1.get("totime");
            if (valstr != null) {
                n = StringUtils.String2Int(valstr, 0);
                danmuinfo.totime = n;
            }

            String listjson = map1.get("list");
            if (listjson != null) {

                ArrayList<String> arrlist = JsonUtils.jsonToList(listjson);

                if (arrlist != null) {
                    // List entries that do not parse as objects are skipped, and missing keys keep
                    // their defaults.
                    danmuinfo.arrdm = new ArrayList<>();
                    for (int j = 0; j < arrlist.size(); j++) {
                        Map<String, String> map = JsonUtils.jsonToMap(arrlist.get(j));
                        if (map != null) {
                            DanMuItem item = new DanMuItem();
                            valstr = map.get("id");
                            if (valstr != null) {
                                item.id = StringUtils.String2Int(valstr, 0);
                            }

                            valstr = map.get("c");
                            if (valstr != null) {
                                item.content = valstr;
                            }

                            valstr = map.get("t");
                            if (valstr != null) {
                                item.time = StringUtils.String2Int(valstr, 0);
                            }
                            danmuinfo.arrdm.add(item);
                        }

                    }
                }
            }
        }
        return danmuinfo;
    }

    /**
     * Matches the view's running state to the player's.
     */
    void setDMStatus() {
        if (MusicControl.getInstance().isPlaying()) {
            mDanmakuView.resume();
        } else
            mDanmakuView.pause();
    }

    /**
     * Allows only one post at a time. It is cleared when the reply is handled.
     */
    boolean bposting = false;

    /**
     * Set only after a successful post. It drives the 5-second throttle.
     */
    long lastposttime = 0;

    /**
     * Returns silently while a post is in flight or the user is not logged in. Throttle example:
     * last post at T, now T+3000, gives a gap of 3000 < 5000, so a toast is shown and nothing is
     * sent. A gap of 0 or less passes.
     */
    public void postdanmu(final String content, final int time, final MusicItem item, final ResultDelegate delegate) {
        if (bposting)
            return;
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }

        if (lastposttime > 0) {
            long curtime = System.currentTimeMillis();
            long ndiff = curtime - lastposttime;
            if (ndiff > 0 && ndiff < 5000) {
                BaseToast.show("发送弹幕间隔不得少于5秒");
                return;
            }
        }

        // The user id is read on the calling thread before the work moves to the worker thread.
        final int uid = ModMgr.getUserMgr().getUserID();

        bposting = true;
        // Runs on a worker thread. mid, uid, time and content are put into JSON, encrypted with
        // EasyAES, URL-encoded and sent as the data parameter.
        MessageManager.Runner job = new MessageManager.Runner() {
            @Override
            public void call() {
                String reqUrl = "http://app-server.example/appphp/server.php?act=" +
                        "putdanmu&data=";

                Map<String, String> map = new HashMap<>();
                map.put("mid", "" + item.id);
                map.put("uid", "" + uid);
                map.put("time", "" + time);
                map.put("content", content);
                String mapjson = JsonUtils.mapToJson(map);
                String encodeData = "";
                try {
                    mapjson = EasyAES.encryptString(mapjson);
                    encodeData = URLEncoder.encode(mapjson, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                reqUrl += encodeData;
                reqUrl += "&" + UrlManagerUtils.getUrlSuffix();
                // Blocking request, which is why this runs off the caller's thread.
                final String ret = HttpSession.getString(reqUrl);

                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // Back through syncRun before touching shared state. An empty or
                        // unparsable reply reports false. On "ok" it records the time and shows
                        // the comment locally at the posting position in the live style.
                        bposting = false;
                        if (TextUtils.isEmpty(ret)) {
                            if (delegate != null)
                                delegate.onResult(false);
                            return;
                        }
                        Map<String, String> map = JsonUtils.jsonToMap(ret);
                        if (map == null) {
                            if (delegate != null)
                                delegate.onResult(false);
                            return;
                        }

                        String result = map.get("success");
                        if ("ok".equals(result)) {
                            lastposttime = System.currentTimeMillis();
                            addDanmaku(content, time, true);
                            if (delegate != null)
                                delegate.onResult(true);
                        }
                    }
                });
            }
        };

        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, job);
    }

    /**
     * Polled periodically. It only fetches while the overlay is visible and running and a first
     * window already exists, since start() and seeks create that first window.
     */
    public void updateTime() {
        if (!mbshowDM || bpause) {
            return;
        }
        if (mDanmakuView != null && mDanmakuView.isPrepared() && !mDanmakuView.isPaused() &&
                curMusic != null && mDanmuInfo != null) {
            int curtime = MusicControl.getInstance().getCurrentPosition();

            fetchDMData(curMusic, curtime);
        }

    }
}
