/*
 * Loads and shows interstitial ads from the TT and Baidu SDKs on the current activity, with the
 * SDK chosen by LocalADMgr's inter type. showInterAd resolves an activity into interactivity. Each
 * show method then displays a ready ad or starts a load. Shown or failed ads are destroyed and
 * their field nulled, so the next show begins a fresh load.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.view.View;

import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.zenbedor.base.uilib.ActivityManager;
import com.zenbedor.yourking.MainActivity;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Lazy singleton for interstitial ads, with no locking. mloadingInterAd stops overlapping Baidu
 * loads and mloadingTTInterAd overlapping TT loads, and mAutoRender makes the load callback show
 * the ad at once.
 */
public class InterAdControl {
    private static InterAdControl instance;
//gdt  bdd toutiao
    boolean mAutoRender=false;
    boolean mloadingInterAd=false;
    public static InterAdControl getInstance() {
        if (instance == null) {
            instance = new InterAdControl();
        }
        return instance;
    }


    /**
     * Set by the latest showInterAd. Loaders build ads on it and the TT render callback shows on
     * it, so a show call must come before any load.
     */
    Activity interactivity;
    public void showInterAd()
    {
        Activity activity = ActivityManager.getActivityManager().getCurrentActivity();
        // Falls back to MainActivity when no current activity is tracked; with neither, nothing is
        // shown or loaded.
        if (activity == null) {
            activity = MainActivity.getInstance();
        }
        if (activity == null)
            return ;
        interactivity=activity;
        // This check is separate from the inter-type branch below, so with optimisation on, the
        // Baidu path runs and then the typed path as well.
        if (LocalADMgr.getInstance().isOptimizeAd())
        showBDInterAd();
        // Type 3 uses TT and type 1 Baidu; other values add nothing beyond the optimisation path.
        if(LocalADMgr.getInstance().getInterType()==3)
            showTTInterAd();
        else if(LocalADMgr.getInstance().getInterType()==2) {
          //没用
        }
        else if(LocalADMgr.getInstance().getInterType()==1)
            showBDInterAd();
    }
    void showJHInterAd()
    {
        loadJHInterAd();
        mAutoRender=true;
    }
    TTNativeExpressAd  mTTInterAd;
    void destoryTTInterAd()
    {
        if (mTTInterAd!= null) {
            mTTInterAd.destroy();
        }
        mTTInterAd=null;
    }
    void showTTInterAd()
    {
        // A cached TT ad is only rendered here; ttadlistener displays it once rendering succeeds.
        if(mTTInterAd!=null)
            mTTInterAd.render();
        else {
            loadTTInterAd();
            // mAutoRender is shared by every SDK path, so whichever load callback runs first
            // clears it and displays its ad.
            mAutoRender = true;
        }
    }
    InterstitialAd      mBDInterAd;
    UnifiedInterstitialAD mGDTInterAd;
    void showBDInterAd()
    {
        // If an ad exists but is not ready, loadBDInterAd is called. It returns at once while a
        // load is in flight, so only mAutoRender changes.
        if(mBDInterAd!=null&&mBDInterAd.isAdReady())
            mBDInterAd.showAd();
        else {
            loadBDInterAd();
            mAutoRender = true;
        }
    }
    void loadGDTInterAd()
    {
    }
    void loadJHInterAd()
    {
    }
    void showGDTInterAd()
    {
    }
    void loadBDInterAd()
    {
        if(mloadingInterAd)
            return;
        mloadingInterAd=true;
        // Each load makes a new InterstitialAd on interactivity with the fixed Baidu slot id.
        mBDInterAd = new InterstitialAd(interactivity, LocalADMgr.BD_INTERAD);
        mBDInterAd.setListener(bdinterl);
        mBDInterAd.loadAd();
    }
    /**
     * Ready clears the load flag and shows the ad only if a show is waiting, so a ready ad stays
     * cached until the next show. Dismissal and failure destroy it.
     */
    InterstitialAdListener bdinterl=new InterstitialAdListener() {

        @Override
        public void onAdReady() {
            mloadingInterAd = false;
            if (mAutoRender) {
                mAutoRender=false;
                mBDInterAd.showAd();
            }
        }

        @Override
        public void onAdPresent() {
        }

        @Override
        public void onAdClick(InterstitialAd interstitialAd) {
        }

        @Override
        public void onAdDismissed() {
            mloadingInterAd = false;
            destoryBDInterAd();
        }

        @Override
        public void onAdFailed(String s) {
            mloadingInterAd = false;
            destoryBDInterAd();
        }
    };
    /**
     * Clears mloadingInterAd, the same flag the Baidu loader uses, and shows mGDTInterAd on
     * receipt when a show is waiting; closing destroys it.
     */
    UnifiedInterstitialADListener interadl=new UnifiedInterstitialADListener() {
        @Override
        public void onADReceive() {
            mloadingInterAd = false;
            if (mAutoRender) {
                mAutoRender=false;
                mGDTInterAd.show();
            }
        }

        @Override
        public void onVideoCached() {

        }

        @Override
        public void onNoAD(AdError adError) {
            mloadingInterAd = false;

        }

        @Override
        public void onADOpened() {

        }

        @Override
        public void onADExposure() {

        }

        @Override
        public void onADClicked() {

        }

        @Override
        public void onADLeftApplication() {

        }

        @Override
        public void onADClosed() {

            destoryGDTInterAd();
        }
    };
    void destoryBDInterAd()
    {
        if(mBDInterAd!=null)
            mBDInterAd.destroy();
        mBDInterAd=null;
    }
    void destoryGDTInterAd()
    {
        if(mGDTInterAd!=null)
            mGDTInterAd.destroy();
        mGDTInterAd=null;
    }
    /**
     * On render success the TT ad is shown over interactivity and LocalADMgr.onShowSplash gets an
     * empty string. A failed render or a dismissal destroys the ad, so the next show loads again.
     */
    TTNativeExpressAd.AdInteractionListener ttadlistener=new TTNativeExpressAd.AdInteractionListener() {
        @Override
        public void onRenderSuccess(View view, float v, float v1) {
            mTTInterAd.showInteractionExpressAd(interactivity);
            LocalADMgr.getInstance().onShowSplash("");
        }

        @Override
        public void onRenderFail(View view, String s, int i) {
            destoryTTInterAd();
        }

        @Override
        public void onAdDismiss() {
            destoryTTInterAd();
        }

        @Override
        public void onAdShow(View view, int i) {
        }

        @Override
        public void onAdClicked(View view, int i) {
        }
    };
    boolean mloadingTTInterAd=false;
    /**
     * Each call creates a new TTAdNative from TTAdSdk's manager on interactivity and asks for one
     * 300 by 300 express interstitial; only the first ad returned is kept.
     */
    void loadTTInterAd() {
        if(mloadingTTInterAd)
            return;
        mloadingTTInterAd=true;
        TTAdNative tTAdNative = TTAdSdk.getAdManager().createAdNative(interactivity);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(LocalADMgr.TT_INTER_ID) //广告位id
                .setSupportDeepLink(true)
                .setAdCount(1) //请求广告数量
                .setExpressViewAcceptedSize(300,300) //期望模板广告view的size,单位dp
                .build();
        tTAdNative.loadInteractionExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                mloadingTTInterAd=false;
            }
            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                mloadingTTInterAd=false;
                if (ads == null || ads.size() == 0) {
                    return;
                }
                mTTInterAd = ads.get(0);
                mTTInterAd.setExpressInteractionListener(ttadlistener);
                // With no show waiting, the ad stays cached and the next showTTInterAd renders it.
                if (mAutoRender) {
                    mAutoRender=false;
                    mTTInterAd.render();
                }
            }
        });
    }
}
