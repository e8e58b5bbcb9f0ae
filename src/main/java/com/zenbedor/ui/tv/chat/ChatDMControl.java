/*
 * Drives a danmaku overlay that floats chat text across the picture. initDanMu must run first: it
 * builds the shared DanmakuContext and registers a callback that starts the view and sets bstart
 * once preparation completes. startdanmu shows and clears the view and prepares it with a parser
 * that yields nothing, so every item on screen comes from addDanmaku at runtime. stopdanmu hides
 * the view and stops it only if that start has already happened. addDanmaku builds a right-to-left
 * scrolling item stamped with the view's current time, with a blue, white-bordered look for lead
 * messages.
 */
package com.zenbedor.ui.tv.chat;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.zenbedor.base.uilib.ScreenUtility;
import com.zenbedor.core.messagemgr.MessageManager;

import java.util.HashMap;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.IDanmakus;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.ui.widget.DanmakuView;

public class ChatDMControl {
    /**
     * Built once in initDanMu and reused by every prepare call and by addDanmaku's item factory,
     * so both of those fail if initDanMu has not run.
     */
    DanmakuContext mDKContext;
    DanmakuView mDanmakuView;
    /**
     * True only after the prepared callback has started the view; startdanmu clears it, so
     * stopdanmu skips stop while a restart is still pending.
     */
    boolean bstart;
    public void initDanMu(DanmakuView view){
        //滚动弹幕最大显示8行
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>(16);
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8);
        // 弹幕是否重叠
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_RL, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);

        mDKContext = DanmakuContext.create();
        // Duplicate merging is off, so identical texts sent by several viewers each appear as
        // separate items instead of being collapsed into one.
        mDKContext.setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(2f)// 弹幕的速度 正常情况下是越大 弹幕速度越慢
                .setScaleTextSize(1.5f) //文字的大小
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
        mDanmakuView=view;

        mDanmakuView.setCallback(new DrawHandler.Callback() {
            @Override
            public void prepared() {
                // The prepared callback comes from the library's drawing machinery, so starting
                // the view and raising the flag are handed to MessageManager.syncRun instead of
                // running in the callback directly.
                MessageManager.getInstance().syncRun(new MessageManager.Runner() {
                    @Override
                    public void call() {
                        mDanmakuView.start();
                        bstart=true;
                    }
                });
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        });

        mDanmakuView.enableDanmakuDrawingCache(true);
    }

    public void startdanmu(){
        mDanmakuView.setVisibility(View.VISIBLE);
        // Reset before prepare so the flag turns true again only when this new preparation has
        // finished and the view has really started.
        bstart=false;
        mDanmakuView.removeAllDanmakus(true); //移除缓存中的所有弹幕
        BaseDanmakuParser parser = getDefaultDanmakuParser();

        // The parser's parse returns an empty Danmakus, so preparation loads no items and the view
        // begins blank.
        mDanmakuView.prepare(parser, mDKContext);


    }
    /**
     * Static factory for an anonymous parser whose parse always returns an empty collection; it
     * has no source data to read.
     */
    public static BaseDanmakuParser getDefaultDanmakuParser(){
        return new BaseDanmakuParser(){
            @Override
            protected IDanmakus parse() {
                return new Danmakus();
            }
        };
    }
    public void stopdanmu(){
        mDanmakuView.setVisibility(View.INVISIBLE);
        // Stopping is skipped until the prepared callback has set bstart, e.g. when stopdanmu
        // follows startdanmu before preparation ends.
        if(mDanmakuView!=null &&mDanmakuView.isPrepared()&&bstart){
             mDanmakuView.stop();
        }

    }

    public void addDanmaku(String content,boolean lead){
        if(TextUtils.isEmpty(content))
        {
            return;
        }
        // Uses the factory of the shared context, which only exists after initDanMu; a null result
        // or a missing view makes the call a silent no-op.
        BaseDanmaku danmaku = mDKContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);//创建滚动弹幕实例
        if(danmaku==null || mDanmakuView==null){
            return;
        }
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.priority = 0;  //优先级
        danmaku.isLive = false;
        // Stamping the item with the view's current time makes it appear right away rather than
        // being scheduled earlier or later on the view's timeline.
        danmaku.setTime(mDanmakuView.getCurrentTime());//显示时间是当前弹幕视图的时间
        danmaku.textSize = ScreenUtility.sp2px( 11);//弹幕大小
        danmaku.textColor = Color.WHITE;//弹幕颜色
        danmaku.textShadowColor = Color.rgb(51,51,51);//弹幕边沿颜色
        // Lead messages override the white text set above with blue and add a white border;
        // everything else stays white with a dark shadow.
        if(lead){
            danmaku.borderColor = Color.WHITE;
            danmaku.textColor = Color.rgb(75,167,246);//弹幕颜色
        }

        mDanmakuView.addDanmaku(danmaku);//把弹幕显示在视频上
    }
}
