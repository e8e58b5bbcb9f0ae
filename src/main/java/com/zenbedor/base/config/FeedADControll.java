/*
 * Keeps a pool of feed ads for one ad slot, filled from the SDK that mType selects and handed out
 * one at a time by getFeed. onCreate stores the activity, ids, type and counts. init or getFeed
 * then call fetchFeed, which routes to a per-SDK loader. The loader's callback clears bfetching
 * and appends wrappers to mFeedsList, and several loaders add each ad m_iOneADUseCount times.
 * getFeed pops the head and asks for more once fewer than mMinNum remain. bstopad, once set by a
 * GDT no-ad error, makes fetchFeed do nothing until onCreate runs again.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.text.TextUtils;

import com.baidu.mobads.sdk.api.BaiduNativeManager;
import com.baidu.mobads.sdk.api.NativeResponse;
import com.baidu.mobads.sdk.api.RequestParameters;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTDrawFeedAd;
import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.baidu.IBaiduNative;
import com.melnodex.mobads.baidu.IBaiduNativeNetworkListener;
import com.melnodex.mobads.baidu.INativeErrorCode;
import com.melnodex.mobads.baidu.INativeResponse;
import com.melnodex.mobads.gdt.IGdtAdError;
import com.melnodex.mobads.gdt.IGdtNativeAd;
import com.melnodex.mobads.gdt.IGdtNativeAdDataRef;
import com.melnodex.mobads.gdt.IGdtNativeAdListener;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.umengkit.UmengEventTracker;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADUnifiedListener;
import com.qq.e.ads.nativ.NativeUnifiedAD;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.comm.util.AdError;

import java.util.LinkedList;
import java.util.List;

//feed流广告器
public class FeedADControll {
    static int nfeed;
    String        mAPPID;
    Activity      m_activity;
    String        mADID;
    /**
     * fetchFeed also routes 5 to the express loader.
     */
    int           mType;     //GDT=1  BD=2  TOUT=3;  TOUTDRAW=4;     JUHE=6
    /**
     * SDK callbacks append to the tail and getFeed pops the head, so ads come out in load order;
     * one loaded ad may sit in the pool several times.
     */
    private LinkedList<FeedAD>                   mFeedsList = new LinkedList<FeedAD>();
    private IBaiduNative                         mIBaiduNative=null;
    private BaiduNativeManager                   mBaiduNativeManager;
    private NativeAD                             mGDTNative=null;
    private IGdtNativeAd                         mIGDTNative=null;
    private NativeUnifiedAD                      mGDTUnifiedAD;
    private TTAdNative                           mTTNative=null;
    /**
     * Set only by getFeed's empty-pool branch. It is cleared by the load success and failure
     * callbacks and by the early returns when no TT manager exists. While set, getFeed on an empty
     * pool does not start another request.
     */
    boolean         bfetching;
    /**
     * onCreate overwrites this. Loaders that repeat ads add each one this many times, so 0 or less
     * adds nothing even when the load succeeds.
     */
    int         m_iOneADUseCount=3;      //每个广告重复使用次数
    /**
     * Refill threshold used by getFeed and by the draw loader's follow-up fetch.
     */
    int mMinNum=2;  //最小个
    /**
     * Ad count requested by the TT feed and draw loaders; the express and GDT loaders ask for
     * fixed counts and the Baidu loader sets none.
     */
    int         monceloadnum=3;//       一次拉取数量
   

    /**
     * Must run before any fetch, since the loaders read m_activity and the ids. It also clears
     * bstopad, and nothing else does. It does not clear the pool or the SDK objects built lazily,
     * so those keep the ids they were created with.
     */
    public void onCreate(Activity activity,String appid,String adid, int iType, int iOneADUseCount,int celoadnum) {
        m_activity=activity;
        mADID=adid;
        mAPPID=appid;
        mType=iType;
        m_iOneADUseCount=iOneADUseCount;
        bstopad=false;
        monceloadnum=celoadnum;
    }

    /**
     * Starts a fetch only when the pool is empty, and unlike getFeed it does not set bfetching.
     */
    public void init() {
        if (mFeedsList.isEmpty())
            fetchFeed();
    }
    public int size(){
        return mFeedsList.size();
    }
    public void clear(){
        mFeedsList.clear();
    }

    /**
     * Returns null whenever the pool is empty, so callers must handle a miss. That call starts a
     * fetch unless one is already flagged, and a later call picks up what the callback added.
     */
    public FeedAD getFeed() {
        FeedAD rtn = null;
        if (!mFeedsList.isEmpty()) {
            rtn = mFeedsList.pop();
            int num=mMinNum;
            // With the default mMinNum both branches give 2; type 4 stays at 2 even if mMinNum
            // changes.
            if(mType==4)
                num=2;
            // Example: 2 entries, pop leaves 1, 1 < 2, so fetchFeed runs. This branch neither
            // checks nor sets bfetching, so each call while the pool is low starts a request.
            if (mFeedsList.size()<num) {
                fetchFeed();
            }
        } else {
            if (!bfetching) {
                bfetching = true;
                fetchFeed();
            }
        }
        return rtn;
    }
    public boolean isEmpty(){
        return mFeedsList.isEmpty();
    }
    /**
     * Reuses the shared native loader from LocalADMgr or creates one, and returns quietly when no
     * manager exists yet, clearing bfetching so that a later ask fetches.
     */
    public void fetchExpressFeed() {
        // The shared TT loader is read from LocalADMgr on every call. A locally created one is
        // used only when that is null, and this method does not store it back.
        mTTNative =LocalADMgr.getInstance().getTTNative();
        if( mTTNative==null)
        {
            TTAdManager m_mgr = LocalADMgr.getInstance().getTTMgr();
            if (m_mgr == null) {
                bfetching = false;
                return;
            }
            mTTNative = m_mgr.createAdNative(m_activity);
        }
       
        float itemwidth= (float)DeviceInfo.WIDTH;
        // Asks for exactly 3 express ads regardless of monceloadnum.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mADID)
                .setSupportDeepLink(true)
                .setAdCount(3)
                .setExpressViewAcceptedSize(350,350)
                .setImageAcceptedSize(640, 320)
                .build();

        mTTNative.loadNativeExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                bfetching=false;
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> feedtoutdraw) {
                bfetching=false;
                if (feedtoutdraw == null || feedtoutdraw.size() == 0) {
                   //没有广告
                    return;
                }
                if (feedtoutdraw == null || feedtoutdraw.size() <= 0)
                    return;
                // Each loaded ad is wrapped m_iOneADUseCount times and each wrapper is rendered on
                // its own; 3 ads with the default count give 9 renders.
                for(int j=0;j<m_iOneADUseCount;j++) {
                    for (TTNativeExpressAd i : feedtoutdraw) {
                       TTExpressFeedAD temp = new TTExpressFeedAD(i);
                        temp.render(new TTExpressFeedAD.IRenderResult() {
                            @Override
                            public void onRenderFinish(boolean bsuccess) {
                                // Only wrappers whose render reports success enter the pool, in
                                // the order the renders report. Failed renders leave fewer than 9
                                // entries.
                                if (bsuccess)
                                {
                                    mFeedsList.add(temp);
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Same TT loader setup as fetchExpressFeed. It requests monceloadnum draw ads with 720 by 1280
     * images and wraps each as TOUTDrawFeedAD.
     */
    public void fetchTTDrawFeed() {
        mTTNative =LocalADMgr.getInstance().getTTNative();
        if( mTTNative==null)
        {
            TTAdManager m_mgr = LocalADMgr.getInstance().getTTMgr();
            if (m_mgr == null) {
                bfetching = false;
                return;
            }
            mTTNative = m_mgr.createAdNative(m_activity);
        }
        AdSlot m_adSlot = new AdSlot.Builder()
                .setCodeId(mADID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(720, 1280)
                .setAdCount(monceloadnum)
                .build();
//requests ad with feed-ad resource slot id
        mTTNative.loadDrawFeedAd(m_adSlot, new TTAdNative.DrawFeedAdListener() {
            @Override
            public void onError(int code, String message) {
                bfetching=false;
            }

            @Override
            public void onDrawFeedAdLoad(List<TTDrawFeedAd> feedtoutdraw) {
                bfetching=false;
                if (feedtoutdraw == null || feedtoutdraw.isEmpty()) {
                   //没有广告
                    return;
                }
                if (feedtoutdraw == null || feedtoutdraw.size() <= 0)
                    return;
                // The outer loop repeats the whole batch, so ads A and B with count 3 enter as A B
                // A B A B, keeping repeats of one ad apart.
                for(int j=0;j<m_iOneADUseCount;j++) {
                    for (TTDrawFeedAd i : feedtoutdraw) {
                        mFeedsList.add(new TOUTDrawFeedAD(i));
                    }
                }
                // If the pool is still under mMinNum after the batch, another fetch starts at
                // once; one ad with count 1 leaves 1 entry, for example. An empty result returned
                // earlier, so a slot with no fill does not loop from here.
                if (!bfetching&&mFeedsList.size()<mMinNum) {
                    bfetching = false;
                    fetchFeed();
                }
            }
        });

    }

    /**
     * Same loader setup again, requesting monceloadnum feed ads with 600 by 600 images. Each
     * result is added m_iOneADUseCount times as TOUTFeedAD, with no follow-up fetch.
     */
    public void fetchTTFeed() {
        mTTNative =LocalADMgr.getInstance().getTTNative();
        if( mTTNative==null)
        {
            TTAdManager m_mgr = LocalADMgr.getInstance().getTTMgr();
            if (m_mgr == null) {
                bfetching = false;
                return;
            }
            mTTNative = m_mgr.createAdNative(m_activity);
        }
        AdSlot m_adSlot = new AdSlot.Builder()
                .setCodeId(mADID)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(600, 600)
                .setAdCount(monceloadnum)
                .build();

        mTTNative.loadFeedAd(m_adSlot, new TTAdNative.FeedAdListener() {
            @Override
            public void onError(int code, String message) {
                bfetching=false;
            }

            @Override
            public void onFeedAdLoad(List<TTFeedAd> toutfeed) {
                bfetching=false;
                if(toutfeed==null||toutfeed.size()<=0)
                    return;
                for(int j=0;j<m_iOneADUseCount;j++) {
                    for (TTFeedAd i : toutfeed) {
                        mFeedsList.add(new TOUTFeedAD(i));
                    }
                }
            }
        });

    }
/**
 * While true, fetchFeed returns at once, so getFeed hands out what remains and then only null.
 */
boolean bstopad;
    /**
     * Results reach the pool through the SDK callbacks, not through this call.
     */
    public void fetchFeed() {
        if(bstopad)
            return;
        if (mType == 3)
            fetchTTFeed();

        else
        if (mType == 4)
            fetchTTDrawFeed();
        else
        if (mType == 5)
            fetchExpressFeed();
        else if (mType == 2)
            fetchFeedAd();
        else if (mType == 1)
            fetchGDTFeedAd();
        else if (mType==6)
            fetchJuheFeedAd();

    }

    private void fetchJuheFeedAd() {
    }

    /**
     * Builds the unified GDT loader once, with the ids current at that time, and reuses it. Its
     * single listener handles every later loadData result.
     */
    private NativeUnifiedAD getGDTNative(){
        if (mGDTUnifiedAD == null) {
                             mGDTUnifiedAD = new NativeUnifiedAD(m_activity, mAPPID, mADID, new NativeADUnifiedListener() {

                    public void onNoAD(AdError error) {
                        bfetching = false;
                        String errmsg = error.getErrorMsg();
                        if (!TextUtils.isEmpty(errmsg)) {
                            // When 102006 appears in the message past its first character, bstopad
                            // is set and this controller stops requesting. Other errors leave the
                            // next getFeed free to retry.
                            if (errmsg.indexOf("102006") > 0) {
                                bstopad = true;
                            }
                        }
                        // Every no-ad result goes to the tracker with the SDK error code, whether
                        // or not fetching stopped.
                        UmengEventTracker.trackFetchFeedAdFail(error.getErrorCode());
                    }

                    @Override
                    public void onADLoaded(final List<NativeUnifiedADData> list) {
                        bfetching = false;

                        if (list == null || list.size() <= 0)
                            return;
                        // The ads are added through MessageManager.asyncRun rather than inside the
                        // callback. Each one is added once, not m_iOneADUseCount times.
                        MessageManager.getInstance().asyncRun(new MessageManager.Runner() {
                            @Override
                            public void call() {
                                for (NativeUnifiedADData i : list) {
                                    mFeedsList.add(new GDTFeedAD(i));
                                }
                            }
                        });
                    }
                });
//设置视频素材的播放策略
                mGDTUnifiedAD.setVideoPlayPolicy(1);
                mGDTUnifiedAD.setVideoADContainerRender(1);
            }
        return mGDTUnifiedAD;
    }
    private void fetchGDTFeedAd() {
        // Asks the shared loader for 5 ads per call; results go to the listener built in
        // getGDTNative.
        getGDTNative().loadData(5);

    }

    /**
     * Gets a GDT native loader through DuoMobAdUtils once and requests 7 ads per call. Each ad is
     * added m_iOneADUseCount times as DDGDTFeedAD.
     */
    private void fetchDDGDTFeedAd() {
        if (mIGDTNative == null) {
            mIGDTNative = DuoMobAdUtils.Ins.GdtIns.getNativeAd(m_activity, mAPPID, mADID,new IGdtNativeAdListener() {
                @Override
                public void onADLoaded(List<IGdtNativeAdDataRef> list) {
                    bfetching = false;
                    if (list == null || list.size() <= 0)
                        return;
                    for (int j = 0; j < m_iOneADUseCount; j++) {
                        for (IGdtNativeAdDataRef i : list)
                            mFeedsList.add(new DDGDTFeedAD(i));
                    }
                }

                @Override
                public void onADStatusChanged(IGdtNativeAdDataRef iGdtNativeAdDataRef) {

                }

                @Override
                public void onADError(IGdtNativeAdDataRef iGdtNativeAdDataRef, IGdtAdError iGdtAdError) {
                    bfetching = false;
                }

                @Override
                public void onNoAD(IGdtAdError iGdtAdError) {
                    bfetching = false;
                }

                @Override
                public void onNoAD(int i) {
                    bfetching = false;
                }
            });
        }
        if (mIGDTNative != null)
            mIGDTNative.loadAD(7);

    }

    /**
     * Creates the Baidu manager once from the application context and slot id. Default request
     * parameters and a fresh listener are built on every call, and each response is added once.
     */
    private void fetchFeedAd() {
        if (mBaiduNativeManager == null) {
            mBaiduNativeManager = new BaiduNativeManager(m_activity.getApplicationContext(), mADID);
        }
        RequestParameters requestParameters = new RequestParameters.Builder().build();
        BaiduNativeManager.FeedAdListener feedAdListener = new BaiduNativeManager.FeedAdListener() {
            @Override
            public void onNativeLoad(List<NativeResponse> adList) {
                bfetching = false;
                if (adList == null || adList.size() <= 0)
                    return;
                for (NativeResponse i : adList)
                    mFeedsList.add(new BaiduFeedAD(i));
            }

            @Override
            public void onNoAd(int errorCode, String message) {
                // No-ad and load failure only clear bfetching, so the next empty-pool getFeed
                // tries again.
                bfetching = false;
                //请求广告失败
            }

            @Override
            public void onNativeFail(int errorCode, String message) {
                bfetching = false;
            }

            @Override
            public void onLpClosed() {
            }

            @Override
            public void onVideoDownloadSuccess() {
            }

            @Override
            public void onVideoDownloadFailed() {
            }
        };

        mBaiduNativeManager.loadFeedAd(requestParameters, feedAdListener);

    }

    /**
     * Same lazy pattern for Baidu through DuoMobAdUtils, using the application context; each
     * result is added m_iOneADUseCount times as DDBaiduFeedAD.
     */
    private void fetchDDFeedAd() {
        if (mIBaiduNative == null) {
            mIBaiduNative = DuoMobAdUtils.Ins.BaiduIns.getNativeAdIns(m_activity.getApplicationContext(), mAPPID, mADID, new IBaiduNativeNetworkListener() {
                @Override
                public void onNativeFail(INativeErrorCode iNativeErrorCode) {
                    bfetching = false;
                }

                @Override
                public void onNativeLoad(List<INativeResponse> list) {
                    bfetching = false;
                    if (list == null || list.size() <= 0)
                        return;
                    for (int j = 0; j < m_iOneADUseCount; j++) {
                        for (INativeResponse i : list)
                            mFeedsList.add(new DDBaiduFeedAD(i));
                    }
                }
            });
        }
        if (mIBaiduNative != null)
            mIBaiduNative.makeRequest();

    }

}
