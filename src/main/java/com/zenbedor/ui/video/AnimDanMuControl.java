/*
 * Drives a scrolling comment overlay on a DanmakuView in step with video playback. initDanMu
 * configures the view and subscribes to video events. startdanmu prepares the view with an empty
 * parser, and the prepared callback calls start, which fetches the first batch for the current
 * position and seeks the overlay there. Comments are fetched from the server in time windows kept
 * in mDanmuInfo; updateTime extends a window and seeks reset it, and each reply's comments are
 * added to the view. showDM, pause and resume gate all of this through mbshowDM and bpause, and
 * postdanmu sends a user's comment and shows it locally on success.
 */
package com.zenbedor.ui.video;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.bean.DanMuItem;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.VideoItem;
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
import com.zenbedor.core.observers.ext.VideoObserver;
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

/*
动画弹幕控制
* */
public class AnimDanMuControl {
    /**
     * Window of comments already loaded for curMusic; null means nothing is loaded yet, so the
     * next fetch starts at the requested position and the first reply clears the view.
     */
    DanMuInfo mDanmuInfo;//当前弹幕数据
    DanmakuView mDanmakuView;
    DanmakuContext mDKContext;
    /**
     * Item whose comments are shown; startdanmu sets it, and stopdanmu and release clear it, so a
     * fetch reply for any other item is dropped.
     */
    VideoItem curMusic;
    ArrayList<DanMuItem> arrselfdanmu = new ArrayList<>();
    /**
     * User preference for showing comments, read from and saved to the appconfig key
     * animdanmushow.
     */
    boolean mbshowDM = true;
    /**
     * True once start has run for the current preparation; startdanmu resets it so a new item
     * starts only when prepared fires.
     */
    boolean bstart = false;
    /**
     * Set by pause and cleared by resume; while it is set, video events and updateTime do nothing.
     */
    boolean bpause = false;
    int nstoptime = 0;
    /**
     * Holds the item that pause stopped, because stopdanmu clears curMusic; resume uses it to know
     * what to restart.
     */
    private VideoItem pausedMusic;
    /**
     * Item whose request owns bfetching, so a late reply for an older item does not clear the flag
     * of a newer request.
     */
    private VideoItem fetchItem;

    /**
     * Scrolling comments use at most 8 lines, overlap prevention is set for the scrolling and
     * top-fixed types, scroll speed is doubled and text is scaled by 1.5; item may be null, and
     * then nothing loads until a later startdanmu.
     */
    void initDanMu(View v, VideoItem item) {
        // 设置最大显示行数
        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>(16);
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); // 滚动弹幕最大显示8行
        // 设置是否禁止重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>(16);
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

            @Override
            public void prepared() {
                // prepare finishes on its own schedule, so start is run through
                // MessageManager.syncRun only once the view reports it is ready.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        start();
                    }
                });
            }
        });
        mDanmakuView.enableDanmakuDrawingCache(true);
        // The saved flag decides whether the overlay starts now; mbshowDM is set only afterwards
        // from the same value.
        boolean bshow = ConfMgr.getBoolValue("appconfig","animdanmushow",true);
        if(bshow)
        {
            if(item!=null)
            {
                startdanmu(item);
            }
        }
        mbshowDM = bshow;
        // Subscribes to video events; release detaches this same observer, so the two calls must
        // pair.
        MessageManager.getInstance().attachMessage(MessageID.OBSERVER_VIDEO,videoObserver);
    }
    //是否显示弹幕
    public void showDM(boolean bshow) {
        // Calling with the current value returns early, so the setting is saved only when it
        // changes.
        if(bshow==mbshowDM)
            return;
        mbshowDM = bshow;
        if(mbshowDM)
        {
            // Turning on reloads curMusic through startdanmu if it is set; turning off stops the
            // view, which also clears curMusic.
            if(curMusic!=null)
            {
                startdanmu(curMusic);
            }
        }
        else
        {
            stopdanmu();
        }
        ConfMgr.setBoolValue("appconfig","animdanmushow",mbshowDM,true);
    }
    public boolean isShowDM() {
        return mbshowDM;
    }

    /**
     * One server window of comments: fromtime and totime bound the playback positions covered,
     * bover marks that the server has no more, and arrdm collects every comment added so far.
     */
    public class DanMuInfo
    {
        boolean bover;
        int fromtime;
        int totime;
        VideoItem item;
        ArrayList<DanMuItem> arrdm = new ArrayList<>();
    }
    /**
     * bfetching guards fetchDMData, bposting guards postdanmu, and lastposttime holds the time of
     * the last successful post for the 5-second limit.
     */
    boolean bfetching = false;
    boolean bposting = false;
    long lastposttime = 0;
    void requestNext()
    {
    }
    /**
     * Fetches comments at the video's current position before starting the view, then seeks the
     * overlay there, using 0 for a non-positive position; the seek is skipped while the view is
     * not prepared.
     */
    public void start() {
        if (mDanmakuView != null) {
            int nowtime = VideoControl.getInstance().getCurrentPosition();
            fetchDMData(curMusic,nowtime); //开始的时候要获取一次数据
            mDanmakuView.start();
            bstart = true;
            if (mDanmakuView.isPrepared() ) {
                if(nowtime>0) {
                    mDanmakuView.seekTo((long)nowtime);
                }
                else{
                    mDanmakuView.seekTo((long)0);
                }
            }
        }
    }
    public void pause() {
        // Remembers the item before stopdanmu clears it, so resume can reload it.
        pausedMusic = curMusic;
        stopdanmu();
        bpause = true;
        nstoptime = 0;
    }
    public void resume()
    {
        // A resume without an earlier pause does nothing.
        if(bpause)
        {
            // curMusic is set here only if startdanmu ran during the pause; otherwise the
            // remembered item is restarted.
            VideoItem item = curMusic != null ? curMusic : pausedMusic;
            pausedMusic = null;
            if(item!=null)
            {
                if(mbshowDM) {
                    startdanmu(item);
                }
            }

            bpause = false;
        }
    }
    private void pausedanmu() {
        // Pausing an unprepared view, or one already paused, is skipped.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (!mDanmakuView.isPaused()) {
                mDanmakuView.pause();
            }
        }
    }

    private void resumedanmu() {
        // Resume is skipped for an unprepared view and also waits until the video is actually
        // playing.
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (mDanmakuView.isPaused()) {
                if (VideoControl.getInstance().isPlaying()){
                    mDanmakuView.resume();
                }
            }
        }
    }

    /**
     * Stops the view only if start ran, but clears curMusic in every case, so fetch replies that
     * arrive later are dropped.
     */
    private void stopdanmu() {
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (bstart) {
                mDanmakuView.stop();
            }
        }
        curMusic = null;
    }

    public void seekto(long time) {
        if (mDanmakuView != null) {
            mDanmakuView.seekTo(time);
        }
    }

    /**
     * Detaches the observer before releasing the view; afterwards mDanmakuView is null and only
     * initDanMu sets it again.
     */
    public void release() {
        MessageManager.getInstance().detachMessage(MessageID.OBSERVER_VIDEO, videoObserver);
        bstart = false;
        bpause = false;
        curMusic = null;
        if (mDanmakuView != null) {
            mDanmakuView.release();
            mDanmakuView = null;
        }
    }

    /**
     * For the item already shown, it only starts the view if start has not run. For a new item, it
     * drops the loaded window, clears all shown comments and prepares again; start then follows
     * from the prepared callback, not from here.
     */
    public void startdanmu(VideoItem item) {
        if (curMusic == item) {  //已经设置好了
            if(bstart == false)
                start();

            return;
        }
        curMusic = item;

        if (mDanmakuView != null) {
            bstart = false; //弹幕尚未启动
            mDanmuInfo = null;
            mDanmakuView.removeAllDanmakus(true);
            BaseDanmakuParser parser = getDefaultDanmakuParser();
            mDanmakuView.prepare(parser, mDKContext);
        }
    }

    /**
     * Returns a parser that yields no comments, so prepare starts empty and comments arrive later
     * through addDanmaku.
     */
    public static BaseDanmakuParser getDefaultDanmakuParser() {
        BaseDanmakuParser parser = new BaseDanmakuParser() {
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
        return parser;
    }

    VideoObserver videoObserver = new VideoObserver() {
        @Override
        public void IVideoObserver_PlayStart() {

        }
        @Override
        public void IVideoObserver_PlayRealStart() {
            // A real playback start restarts curMusic unless comments are hidden or pause() is in
            // effect.
            if (mbshowDM && !bpause) { //新开始
                startdanmu(curMusic);
            }
        }

        @Override
        public void IVideoObserver_PlayPause(boolean battached) {
            if (!mbshowDM || bpause) return;
            // Follows MusicControl's playing state: it starts the view if start never ran for this
            // preparation, else resumes it; when not playing it pauses.
            if (MusicControl.getInstance().isPlaying()) {
                if (!bstart) {
                    start();
                } else {
                    resumedanmu();
                }
            } else {
                pausedanmu();
            }
        }

        @Override
        public void IVideoObserver_PlayComplete() {
            //播放结束，弹幕回到开头
            if (mbshowDM && !bpause) {
                mDanmakuView.seekTo((long) 0);
            }
        }

        @Override
        public void IVideoObserver_SeekComplete() {
            //按当前播放位置重新定位弹幕
            if (!mbshowDM || bpause) return;
            int ntime = MusicControl.getInstance().getCurrentPosition();
            seekto(ntime);
            // Seeking before the loaded window drops it and clears the shown comments; fetchDMData
            // then also drops a window the position has moved past, and loads from the new
            // position.
            if (mDanmuInfo != null) {
                if (mDanmuInfo.fromtime > ntime) {
                    mDanmuInfo = null;
                    mDanmakuView.removeAllDanmakus(true);
                }
            }
            fetchDMData(curMusic,ntime);
        }
    };

    /**
     * Meant to be called repeatedly during playback; it extends the window only after the first
     * batch has arrived, because with mDanmuInfo null it fetches nothing.
     */
    public void updateTime() {
        if (!mbshowDM || bpause) return;
        if (mDanmakuView != null && mDanmakuView.isPrepared()) {
            if (!mDanmakuView.isPaused()) {
                if (curMusic != null) {
                    if (mDanmuInfo != null) {
                        int ntime = VideoControl.getInstance().getCurrentPosition();
                        fetchDMData(curMusic,ntime);
                    }
                }
            }
        }
    }

    /**
     * Adds one right-to-left scrolling comment at nstarttime with a fixed style; islive marks the
     * user's own post with a white border and blue text. Empty text is ignored.
     */
    private void addDanmaku(String strdm, long nstarttime, boolean islive) {
        if(TextUtils.isEmpty(strdm)) return;
        BaseDanmaku danmaku = mDKContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || mDanmakuView == null) {
            return;
        }
        danmaku.text = strdm;
        danmaku.padding = 5;
        danmaku.priority = 0;  // 1:一定会显示, 一般用于本机发送的弹幕
        danmaku.isLive = false;
        danmaku.setTime(nstarttime);
        danmaku.textSize = 35;
        danmaku.textColor = Color.WHITE;
        danmaku.textShadowColor = 0xFF333333;
        if(islive)
        {
            danmaku.borderColor = Color.WHITE;
            danmaku.textColor = 0xFF4BA7F6;
        }
        mDanmakuView.addDanmaku(danmaku);
    }

    /**
     * Loads comments for item at nstarttime unless the current window already covers that
     * position; a null item does nothing.
     */
    void fetchDMData(VideoItem item,int nstarttime) {
        if(item==null)
            return;
        if (mDanmuInfo!=null) {
            // Once the server marked the window over, no further fetch is made until the window is
            // dropped.
            if (mDanmuInfo.bover)
                return;
            // A position outside the window drops it and clears the view, so the fetch starts
            // fresh at that position.
            if(mDanmuInfo.fromtime>nstarttime || mDanmuInfo.totime<nstarttime)
            {
                //时间不对，那么忽视，重新获取
                mDanmuInfo = null;
                mDanmakuView.removeAllDanmakus(true);
            }
            else {
                //范围内
                if(nstarttime<mDanmuInfo.fromtime || mDanmuInfo.totime - 3*1000>nstarttime) {
                    return; //那就不获取了
                }
                else {
                    nstarttime = mDanmuInfo.totime; //获取的时候获取当前后面
                }
            }
        }
        // Only one request per item runs at a time; a position seen while one is in flight is skipped and
        // picked up by a later updateTime or seek.
        if(bfetching && fetchItem == item)
            return;
        bfetching = true;
        fetchItem = item;
        final VideoItem reqitem = item;
        GaoINet getdata = new GaoINet();
        // Replies may be read from and written to the network cache.
        getdata.setCacheReadAllowed(true);
        getdata.setCacheWriteAllowed(true);
        String strurl = "http://video-api.example/php/community/comment.php?"+"act=getanimdanmu"+ "&time="+nstarttime+"&vid="+item.id+"&"+  UrlManagerUtils.getUrlSuffix();
            //回调
        getdata.requestAsync(strurl, new GaoINet.Delegate() {
            @Override
            public void onGaoNetResponseComplete(String s) {
                // The flag is cleared, if this request still owns it, before any early return, so an
                // empty or unparsable reply never blocks later fetches.
                if (fetchItem == reqitem) {
                    bfetching = false;
                }
                // A reply for an item that is no longer shown is discarded.
                if (reqitem != curMusic) {
                    return;
                }
                if (TextUtils.isEmpty(s)) {
                    // An empty reply with no window creates one marked over, which stops further
                    // fetches for this item; if a window exists, the reply is ignored.
                    if (mDanmuInfo == null) {
                        mDanmuInfo = new DanMuInfo();
                        mDanmuInfo.bover = true;
                    }
                    return;
                }
                KwDebug.mustMainThread();
                DanMuInfo newdm = parseDanMu(s);
                // A reply that fails to parse leaves the window as it is, so a later updateTime or
                // seek tries again.
                if (newdm == null || newdm.arrdm==null) {
                    return;
                }
                // The first batch clears the view and fixes fromtime; later batches keep fromtime,
                // move totime only when the reply's range is valid (totime > fromtime), and append
                // their comments.
                if (mDanmuInfo == null) {
                    mDanmuInfo = new DanMuInfo();
                    //新的数据开始了
                    if(mDanmakuView!=null) {
                        mDanmakuView.removeAllDanmakus(true);
                    }
                    mDanmuInfo.fromtime = newdm.fromtime;
                }
                mDanmuInfo.bover = newdm.bover;
                if (newdm.totime > newdm.fromtime) {
                    mDanmuInfo.totime = newdm.totime;
                }
                //追加新的弹幕
                for (int i = 0; i < newdm.arrdm.size(); ++i) {
                    DanMuItem item = newdm.arrdm.get(i);
                    mDanmuInfo.arrdm.add(item);
                    addDanmaku(item.content, item.time, false);
                }
            }
        });
    }

    /**
     * Returns null when either JSON level fails to parse, and an empty window with bover false
     * when success is not ok or result is missing. Otherwise it reads over, passing 1 as the
     * fallback to String2Int, plus fromtime, totime and a list of entries with id, c and t;
     * entries that fail to parse are skipped.
     */
    DanMuInfo parseDanMu(String strdata) {
        DanMuInfo newinfo = new DanMuInfo();
        Map<String, String> jsonobj = JsonUtils.jsonToMap(strdata);
        if (jsonobj == null)
            return null;
        String strSuccess = jsonobj.get("success");
        String strResult = jsonobj.get("result");
        if (strSuccess == null || !strSuccess.equals("ok") || strResult == null)
            return newinfo;
        Map<String, String> jsonresult = JsonUtils.jsonToMap(strResult);
        if (jsonresult == null)
            return null;
        String strOver = jsonresult.get("over");
        newinfo.bover = StringUtils.String2Int(strOver, 1) == 1;
        String strFromTime = jsonresult.get("fromtime");
        if (strFromTime != null) {
            newinfo.fromtime = StringUtils.String2Int(strFromTime, 0);
        }
        String strtotime = jsonresult.get("totime");
        if (strtotime != null) {
            newinfo.totime = StringUtils.String2Int(strtotime, 0);
        }
        String strList = jsonresult.get("list");
        if (strList == null)
            return newinfo;
        ArrayList<String> arrjson = JsonUtils.jsonToList(strList);
        if (arrjson == null) {
            return newinfo;
        }
        newinfo.arrdm = new ArrayList<>();
        for (int i = 0; i < arrjson.size(); ++i) {
            Map<String, String> json = JsonUtils.jsonToMap(arrjson.get(i));
            if (json == null)
                continue;
            DanMuItem item = new DanMuItem();
            String strid = json.get("id");
            if (strid != null) {
                item.id = StringUtils.String2Int(strid, 0);
            }
            String strc = json.get("c");
            if (strc != null) {
                item.content = strc;
            }

            String strs = json.get("t");
            if (strs != null) {
                item.time = StringUtils.String2Int(strs, 0);
            }
            newinfo.arrdm.add(item);
        }
        return newinfo;
    }

    /**
     * Matches the view's paused state to whether the video is playing.
     */
    void setDMStatus() {
        if (VideoControl.getInstance().isPlaying()) {
            mDanmakuView.resume();
        } else {
            mDanmakuView.pause();
        }
    }

    /**
     * Sends a user comment and, on success, shows it locally at ntime. Calls are dropped while a
     * post is in flight or the user is not logged in, and rejected with a toast within 5 seconds
     * of the last successful post; a non-positive delta, as after a clock change, skips that
     * check. The request runs on a pool thread and the reply is handled through
     * MessageManager.syncRun.
     */
    public void postdanmu(final String strdanmu, final int ntime, final MusicItem item, final ResultDelegate delegate) {
        if(bposting)
            return;
        if (!ModMgr.getUserMgr().isLogin()) {
            return;
        }
        if (lastposttime > 0) {
            long delta = System.currentTimeMillis() - lastposttime;
            if (delta > 0) {
                if (delta < 5000) {
                    BaseToast.show("发送弹幕间隔不得少于5秒");
                    return;
                }
            }
        }
        final int uid = ModMgr.getUserMgr().getUserID();
        bposting = true;
        MessageManager.Runner runner = new MessageManager.Runner() {
            @Override
            public void call() {
                String url = "http://video-api.example/php/server.php?act=" + "putdanmu&data=";

                StringBuffer json = new StringBuffer();
                Map<String, String> jsonmap = new HashMap<String, String>();
                jsonmap.put("mid", item.id + "");
                jsonmap.put("uid", uid + "");
                jsonmap.put("time", ntime + "");
                jsonmap.put("content", strdanmu);
                String jsondata = "";
                // The payload is JSON of mid, uid, time and content, encrypted with EasyAES and
                // then URL-encoded so it fits in the query string.
                try {
                    jsondata = JsonUtils.mapToJson(jsonmap);
                    jsondata = EasyAES.encryptString(jsondata);
                    jsondata = URLEncoder.encode(jsondata, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                json.append(url);
                json.append(jsondata);
                json.append("&");
                json.append(UrlManagerUtils.getUrlSuffix());
                String str = json.toString();
                // This HTTP call blocks, which is why the whole runner is on a pool thread.
                final String ret = HttpSession.getString(str);
                //检查返回是否正确
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        // bposting is cleared before the reply is checked, so any outcome allows
                        // the next post.
                        bposting = false;
                        if (TextUtils.isEmpty(ret)) {
                            if (delegate != null) {
                                delegate.onResult(false);
                            }
                            return;
                        }
                        Map<String, String> responsemap = JsonUtils.jsonToMap(ret);
                        if (responsemap == null) {// 失败
                            if (delegate != null) {
                                delegate.onResult(false);
                            }
                            return;
                        }
                        String strSuccess = responsemap.get("success");
                        if ("ok".equals(strSuccess)) {
                            // Only a success starts the 5-second interval, so a failed post can be
                            // retried at once.
                            lastposttime = System.currentTimeMillis();
                            addDanmaku(strdanmu, ntime, true);
                            if (delegate != null) {
                                delegate.onResult(true);
                            }
                        } else if (delegate != null) {
                            delegate.onResult(false);
                        }
                    }
                });
            }
        };
        KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, runner);
    }
}
