/*
 * Singleton that decides which ad placements the app shows and supplies ad items for them from
 * several SDK-backed feed controllers. onCreate loads a JSON control document, either the copy
 * cached under ad_json or the bundled adcontrol.json asset. It parses that document into flags,
 * intervals, network codes and slot IDs, then initializes the BD and TT SDKs and creates the feed
 * controllers from the parsed IDs. The show and should methods combine a global close flag, a
 * load-failure flag and a delay flag with per-placement switches. The add methods splice
 * ad-carrying CommonItem entries, with feedad set, into content lists at fixed strides. Reward and
 * full-screen videos are loaded through TT with loading and auto-show flags that connect a show
 * request to a later asynchronous load callback.
 */
package com.zenbedor.base.config;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.baidu.mobads.sdk.api.AdView;
import com.baidu.mobads.sdk.api.AdViewListener;
import com.baidu.mobads.sdk.api.BDAdConfig;
import com.baidu.mobads.sdk.api.InterstitialAd;
import com.baidu.mobads.sdk.api.InterstitialAdListener;
import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdLoadType;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.melnodex.dynamicdex.DuoMobAdUtils;
import com.melnodex.mobads.baidu.IInterstitialAd;
import com.melnodex.mobads.baidu.IInterstitialAdListener;
import com.zenbedor.base.bean.CommonItem;
import com.zenbedor.base.http.HttpSession;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.uilib.BaseToast;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDate;
import com.zenbedor.base.utils.KwDebug;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.StringUtils;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.service.SysTaskUtils;
import com.zenbedor.ui.emojinet.GaoINet;
import com.zenbedor.ui.user.SocialMgr;
import com.zenbedor.umengkit.UmengEventTracker;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.LocalSplashActivity;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class LocalADMgr {
	/**
	 * Created on the first getInstance call and never reset, so every caller shares one set of
	 * flags, controllers and loaded ads.
	 */
	private static LocalADMgr g_instance = null;

	/**
	 * Network codes compared with nsplashtype, nwarterfalltype, npicadtype and ncommentadtype to
	 * pick which controller serves a placement.
	 */
	public static final int AD_TYPE_BD = 1;
	public static final int AD_TYPE_GDT = 2;
	public static final int AD_TYPE_TT = 3;
	public static final int AD_TYPE_JH = 4;
	public static final int START_TYPE_SPLASH = 0;
	public static final int START_TYPE_INTER = 1;
	public static final int START_TYPE_ALL = 2;

	/**
	 * Stays null until TTAdSdk.start succeeds and initTTAd runs; loadTTNewInterAd returns early
	 * while it is null.
	 */
	private TTAdManager ttAdManager = null;

	public TTAdManager getTTMgr() {
		return ttAdManager;
	}

	/**
	 * Also set only in initTTAd; initAds and loadRewardAd do nothing while it is null, so
	 * TT-dependent work waits for SDK start.
	 */
	private TTAdNative ttAdNative = null;

	public TTAdNative getTTNative() {
		return ttAdNative;
	}

	/**
	 * Each controller serves one slot: onCreate binds it to an app ID and slot ID, init starts it,
	 * and getFeed returns the next available FeedAD or null, which the list-filling methods treat
	 * as the signal to stop.
	 */
	FeedADControll mgdtFeedAdCtrl = new FeedADControll();
	FeedADControll mgdtFullFeedAdCtrl = new FeedADControll();
	FeedADControll mgdtListFeedAdCtrl = new FeedADControll();
	FeedADControll mgdtComicAdCtrl = new FeedADControll(); // 阅读器广告
	FeedADControll mgdtShortComicAdCtrl = new FeedADControll();
	FeedADControll mbdFeedAdCtrl1 = new FeedADControll();
	FeedADControll mbdFeedAdCtrl2 = new FeedADControll();
	FeedADControll mbdFeedAdCtrl3 = new FeedADControll();
	FeedADControll mbdFeedAdCtrl = new FeedADControll();

	FeedADControll mttFeedAdCtrl = new FeedADControll();
	FeedADControll mttVideoFeedAdCtrl = new FeedADControll();
	FeedADControll mttFullVideoFeedAdCtrl = new FeedADControll();
	FeedADControll mjuheFeedAdCtrl = new FeedADControll();
	FeedADControll mjuheCommentAdCtrl = new FeedADControll();
	FeedADControll mjuhePicAdCtrl = new FeedADControll();
	/**
	 * Set by setAdmin(true) or closeAllAd and cleared only by resetAllAd; while true, getBanner
	 * returns null and most show checks return false.
	 */
	private boolean mbCloseAd = false;

	/**
	 * isDelayShow tests the channel with a substring check against this whole comma-separated
	 * string, not with an exact match on one entry.
	 */
	private final String mDelayChannel = "vivo,oppo,xiaomi,huawei,nobaiduad,qq";
	/**
	 * Window in minutes after the recorded install time during which delay channels hide ads: 300
	 * minutes, i.e. five hours.
	 */
	private int mDealyMinutes = 5 * 60;
	/**
	 * Starts true, so delay-gated placements stay hidden until requestAdVersion assigns a value
	 * from the cached or server answer.
	 */
	private boolean mbDelayShow = true;
	private boolean mbDelayXiaomiShow = false;
	private boolean mbDuoLoadFail = false;
	/**
	 * Time of the last splash or full-screen show, set by onShowSplash and read by
	 * lastShowSplashEnoughLong; null until the first show in this process.
	 */
	private KwDate m_dateLastShowPlash;
	/**
	 * The optad switch from config; isOptimizeAd needs both this and mbnewuser.
	 */
	private boolean mboptimizead = true;
	private boolean mbnewuser = true;
	/**
	 * Threshold for addtime: once the accumulated mhastime exceeds this value, the user stops
	 * counting as new. Config key needacttime overrides it.
	 */
	private int mneedactivetime = 30 * 60;
	/**
	 * Accumulated active time, restored by inituser and persisted under acttime by addtime.
	 */
	public int mhastime = 0;
	private int mstarttype = 1;// 开启类型

	private InterstitialAD GDTinterAd;
	private boolean bGDTinterReady = false;

	// 百度----------------------
	private IInterstitialAd iInterAd;
	// ---------------------------

	private InterstitialAd interAd;

	/**
	 * Bounds for interstitial pages, overridden by interad_page_min and interad_page_max in the
	 * control document.
	 */
	public int mInterAdPageMin = 15;
	public int mInterAdPageMax = 100;

	/**
	 * Chance out of 100 used by isFeedUseGDT; 100 makes it always true.
	 */
	private int mGDTFeedAdPercent = 100;
	private int mGDTInterAdPercent = 0;
	/**
	 * Read by isDelayAppTab; parseADControlInfo resets it to false whenever the version-specific
	 * key is absent.
	 */
	private boolean mbDelayAD = true;

	/**
	 * App and slot IDs are static and are reassigned by parseADInfo when the control document
	 * carries adinfo; every reader sees the value current at the moment it reads.
	 */
	public static String BaiduMobAd_APP_ID = "YOUR_BD_APP_ID";
	public static String GDTAD_APP_ID = "YOUR_GDT_APP_ID";
	public static String TTAD_APP_ID = "YOUR_TT_APP_ID";
	public static String JHAD_APP_ID = "YOUR_JH_APP_ID";
// -----------------------穿山甲广告位ID----------------------------------------

	public static String TT_MOB_SPLASH_ID = "YOUR_TT_SPLASH_ID";
	public static String TT_NEW_MOB_SPLASH_ID = "YOUR_TT_NEW_SPLASH_ID";
	public static String TT_MOB_FEED_ID = "YOUR_TT_FEED_ID";
	public static String TT_MOB_VIDEO_ID = "YOUR_TT_VIDEO_ID";
	public static String TT_REWARD_VIDEO_ID = "YOUR_TT_REWARD_VIDEO_ID";
	public static String TT_INTER_ID = "YOUR_TT_INTER_ID";

	public static String GDT_MOB_SPLASH_ID = "YOUR_GDT_SPLASH_ID";
	public static String GDT_MOB_BANNER_ID = "YOUR_GDT_BANNER_ID";
	private static String GDT_MOB_LIST_FEED_ID = "YOUR_GDT_LIST_FEED_ID";

	public static String BAIDU_MOB_SPLASH_ID = "YOUR_BD_SPLASH_ID";
	public static String BD_INTERAD = "YOUR_BD_INTERAD_ID";

	public static String JH_MOB_SPLASH_ID = "YOUR_JH_SPLASH_ID";
	public static String JH_MOB_FEED_ID = "YOUR_JH_FEED_ID";
	public static String JH_MOB_COMMENT_FEED_ID = "YOUR_JH_COMMENT_FEED_ID";
	public static String JH_MOB_PIC_FEED_ID = "YOUR_JH_PIC_FEED_ID";

	public static String BD_Splash_ID1 = "YOUR_BD_SPLASH_ID";
	public static String BD_Splash_ID2 = "YOUR_BD_SPLASH_ID2";
	public static String BD_Splash_ID3 = "YOUR_BD_SPLASH_ID3";

	private static String BD_Feed_ID1 = "YOUR_BD_FEED_ID1";
	private static String BD_Feed_ID2 = "YOUR_BD_FEED_ID2";
	private static String BD_Feed_ID3 = "YOUR_BD_FEED_ID3";
	private static String BD_Feed_ID = "YOUR_BD_FEED_ID";

	private static String InterstitialAd_ID = "YOUR_BD_INTERSTITIAL_ID";
	private static String BANNER_ID = "YOUR_BD_BANNER_ID";

	/**
	 * Network codes (AD_TYPE_*) from config that choose which controller feeds splash, waterfall,
	 * picture and comment placements.
	 */
	int nsplashtype = 1;
	int nwarterfalltype = 1;
	int npicadtype = 1;
	int ncommentadtype = 3;
	public float bdfeedadradio = 1.8F;
	public float gdtfeedadraido = 0.8F;
	/**
	 * When true, addFeedToAppList takes ads from the juhe picture controller and initAds starts
	 * it; otherwise the TT feed controller supplies app-list ads.
	 */
	boolean busejuhepicad = true;

	/**
	 * Holds one loaded full-screen video until it is shown; it is cleared on show, close or skip
	 * so the same ad object is never shown twice.
	 */
	TTFullScreenVideoAd mttFullVideoAd;
	/**
	 * Loaded reward video waiting to be shown; every show path sets it to null and normally
	 * requests a new one.
	 */
	public TTRewardVideoAd mttRewardVideoAd;
	/**
	 * Activity used to create the native loader and to show full-screen videos in loadTTNewInterAd
	 * and showTTNewInterAd.
	 */
	Activity interactivity;
	Activity mRewardActivity;
	/**
	 * Prevents overlapping reward-video loads; both rewardvideoListener callbacks clear it, so a
	 * failed load does not block later requests.
	 */
	boolean bloadingad;
	/**
	 * Set when a full-screen show is requested with nothing loaded, so the load callback shows the
	 * ad as soon as it arrives.
	 */
	boolean mAutoShow = false;
	boolean mloadingNewInterAd = false;
	/**
	 * Reward counterpart of mAutoShow: when set, the load callback plays the ad in mRewardActivity
	 * immediately.
	 */
	boolean bAutoplayRewardVideo = false;

	public String vipcode;

	private int m_intertype = 3;

	/** 广告配置 **/
	private boolean m_bShowSplash = true;
	/**
	 * Minimum gap before another splash, compared with KwDate.sub(last, 1) in
	 * lastShowSplashEnoughLong; config key splashshowinter1 overrides it.
	 */
	private int m_splashshowinter = 15 * 60; // 15分钟显示一次开屏广告
	private boolean m_bShowComicInfoFeed = false;
	private boolean m_bShowInterstitialAd = false;
	private boolean m_bShowReadComicBanner = false;
	private boolean m_buseTTBanner = true;
	private boolean m_bShowMainBanner = false;
	private boolean m_bShowReadComicAd = false;
	private boolean m_bShowNovelFeedAd = false;
	private boolean mbShowLifeFeedAd = false;
	private boolean m_bShowCommentFeed=false;
	public int getAnimFeedAdInter(){
		return m_animListADInterval;
	}
	public int getMusicListAdInter(){
		return m_musicListADInterval;
	}

	public int getCommentAdInter(){
		return m_commentListADInterval;
	}
	/**
	 * Interval getters return config-driven values (catlistad_interval, lifelistad_interval,
	 * animpagead_interval and others) that callers pass as strides to the list-filling methods.
	 */
	private int m_catListADInterval = 10;
	public int getPicFeedAdInter(){
		return m_catListADInterval;
	}
	private int m_lifeListADInterval = 7;
	public int getLifeFeedAdInter(){
		return m_lifeListADInterval;
	}

	private int m_animpageADInterval = 5;
	public int getAnimPageAdInter(){
		return m_animpageADInterval;
	}
	private int m_commentListADInterval = 30;
	/**
	 * First index at which addFeedToCommentList inserts an ad; config key commentadstart.
	 */
	private	 int m_commentadstart= 4;
	private	int m_musicListADInterval = 10;
	private int m_animListADInterval = 10;
	/**
	 * Stride for addFullToListFrompPos, from config key picpreviewADInterval1.
	 */
	private int m_picpreviewADInterval = 10;
	public int bdfeedimgx = 600;
	public int bdfeedimgy = 300;
	public int listadimgx = 400;
	public int listadimgy = 500;
	private boolean m_bShowShortComicBanner = false;

	public boolean bshowviptry = false;
	public boolean bVipSection = true;
	public boolean bRemoveAdSale = false;

	/**
	 * Welcome screen duration in milliseconds; only the baidu channel sets a non-zero value
	 * (2000).
	 */
	private int m_iWelcomeShowMiliSeconds = 0;
	private int m_iWelcomeBottomID = R.drawable.welcome_bottom;
	private int m_iWelcomeID = R.drawable.welcome;

	/**
	 * Passed as a controller argument to the GDT controllers in onCreate; because parsing runs
	 * first, a configured one_ad_use_count is what they receive.
	 */
	private int m_iOneADUseCount = 2;
	/**
	 * Passed to the TT feed and video controllers in onCreate; config key onceloadcount.
	 */
	private int m_iOnceLoadCount = 3;
	private int bshowtip=0;

	/**
	 * On error, clears both the loading and autoplay flags so a later request can start a fresh
	 * load. On success, stores the ad and attaches rewardListener. If autoplay was requested, it
	 * plays the ad at once in mRewardActivity and drops the reference so it cannot be played
	 * again.
	 */
	TTAdNative.RewardVideoAdListener rewardvideoListener = new TTAdNative.RewardVideoAdListener() {
		@Override
		public void onError(int code, String msg) {
			bloadingad = false;
			bAutoplayRewardVideo = false;
		}

		@Override
		public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
			bloadingad = false;
			mttRewardVideoAd = ad;
			mttRewardVideoAd.setRewardAdInteractionListener(rewardListener);
			if (bAutoplayRewardVideo) {
				bAutoplayRewardVideo = false;
				mttRewardVideoAd.showRewardVideoAd(mRewardActivity);
				mttRewardVideoAd = null;
			}
		}

		@Override
		public void onRewardVideoCached() {
		}

		@Override
		public void onRewardVideoCached(TTRewardVideoAd ad) {
		}
	};

	TTRewardVideoAd.RewardAdInteractionListener rewardListener = new TTRewardVideoAd.RewardAdInteractionListener() {
		@Override
		public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName,
				int errorCode, String errorMsg) {
			// The score is granted only when the SDK reports the reward as verified; the amount
			// and name arguments are not used.
			if (rewardVerify) {
				SocialMgr.getInstance().setRewardVideoScore();
			}
		}

		@Override
		public void onAdClose() {
		}

		@Override
		public void onAdShow() {
		}

		@Override
		public void onAdVideoBarClick() {
		}

		@Override
		public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
		}

		@Override
		public void onSkippedVideo() {
		}

		@Override
		public void onVideoComplete() {
		}

		@Override
		public void onVideoError() {
		}
	};

	/**
	 * Picks welcome artwork per channel, comparing case-insensitively; unknown channels keep the
	 * defaults. It then records the first-launch time for this version name, but only when none is
	 * stored, so isDelayShow measures from the first run of each version. An empty channel returns
	 * before doing either.
	 */
	public LocalADMgr() {
		String channel = AppInfo.CHANNEL;
		if (TextUtils.isEmpty(channel)) {
			return;
		}
		if (channel.equalsIgnoreCase("baidu")) {
			m_iWelcomeShowMiliSeconds = 2000; // 百度联合渠道显示两秒
			m_iWelcomeID = R.drawable.welcome_baidulianhe;
			m_iWelcomeBottomID = R.drawable.welcome_bottom_baidulianhe;
		} else if (channel.equalsIgnoreCase("huawei")) {
			m_iWelcomeID = R.drawable.welcome_huawei;
		} else if (channel.equalsIgnoreCase("qq")) {
			m_iWelcomeID = R.drawable.welcome_qq;
			m_iWelcomeBottomID = R.drawable.welcome_bottom_qq;
		} else if (channel.equalsIgnoreCase("m360")) {
			m_iWelcomeID = R.drawable.welcome_360;
			m_iWelcomeBottomID = R.drawable.welcome_bottom_360;
		} else if (channel.equalsIgnoreCase("lenovo")) {
			m_iWelcomeID = R.drawable.welcome_lenovo;
			m_iWelcomeBottomID = R.drawable.welcome_bottom_lenovo;
		}

		String installTimeKey = "InstalTime_" + AppInfo.VERSION_NAME;
		long milisec = ConfMgr.getLongValue("appconfig", installTimeKey, 0); // 取安装时间，首次时间为0
		// A stored 0 is the default that getLongValue returns when there is no record, meaning
		// this is the first launch of this version name.
		if (milisec == 0) {
			// 首次安装本版, 设置一下安装时间
			ConfMgr.setLongValue("appconfig", installTimeKey, System.currentTimeMillis(), false); // 设置安装时间
		}

	}

	/**
	 * Lazy creation with no locking; the constructor reads channel settings and may write the
	 * install time on first use.
	 */
	public static LocalADMgr getInstance() {
		if (g_instance == null) {
			g_instance = new LocalADMgr();
		}
		return g_instance;
	}

	/**
	 * True only while config allows optimization and the user is still new; the pic, comment and
	 * waterfall getters then use the BD-first fallback chains and turn on click confirmation.
	 */
	public boolean isOptimizeAd() {
		return mboptimizead && mbnewuser;
	}

	/**
	 * Restores the persisted new-user state and time, defaulting to a new user with 0 time, and
	 * reports the user type to Umeng and UrlManagerUtils.
	 */
	public void inituser() {
		mbnewuser = ConfMgr.getBoolValue("appconfig", "adnewuser", true);
		mhastime = ConfMgr.getIntValue("appconfig", "acttime", 0);
		UmengEventTracker.trackUserType(mbnewuser);
		UrlManagerUtils.setNewUser(mbnewuser);
	}

	/**
	 * Negative times are ignored and the method does nothing once the user is no longer new.
	 * Example with a threshold of 1800: mhastime 1790 plus 20 gives 1810 > 1800, so the flag flips
	 * and is saved. Reaching exactly 1800 is not enough because the test is strict.
	 */
	public void addtime(int time) {
		if (time < 0)
			return;
		if (mbnewuser) {
			mhastime = mhastime + time;
			ConfMgr.setIntValue("appconfig", "acttime", mhastime, false);
			if (mhastime > mneedactivetime) {
				mbnewuser = false;
				UrlManagerUtils.setNewUser(false);
				ConfMgr.setBoolValue("appconfig", "adnewuser", mbnewuser, false);
			}
		}
	}

	public boolean isDelayAppTab(){
		return mbDelayAD;
	}
	/**
	 * True only for a delay channel within mDealyMinutes of the recorded install time. An install
	 * 240 minutes ago gives 240 < 300, so ads stay delayed. With no stored time, milisec is 0, the
	 * elapsed minutes are huge and the result is false.
	 */
	private boolean isDelayShow() {
		String installTimeKey = "InstalTime_" + AppInfo.VERSION_NAME;
		long milisec = ConfMgr.getLongValue("appconfig", installTimeKey, 0); // 取安装时间，首次时间为0
		if (mDelayChannel.contains(AppInfo.CHANNEL)) {
			int minutes = (int) ((System.currentTimeMillis() - milisec) / 1000 / 60); // 换算成分钟
			if (minutes < mDealyMinutes) {// 延时5小时
				return true;
			}
		}
		return false;
	}

	public boolean isShowMainBanner() {
		return !mbCloseAd && m_bShowMainBanner;
	}

	/**
	 * Passing false does not reopen ads; only resetAllAd clears mbCloseAd.
	 */
	public void setAdmin(boolean bAdmin) {
		if (bAdmin) {
			mbCloseAd = true;
		}
	}

	private boolean isInterUseGDT() {
		return true;
	}

	public int getInterType() {
		return m_intertype;
	}

	/**
	 * Joins lines with no separators, so line breaks inside the JSON are dropped. Any exception
	 * returns whatever was read so far, possibly "", which parseADControlInfo then ignores.
	 */
	private String readAssetsFile(String file_name) {
		StringBuilder strBuilder = new StringBuilder(1024);
		try {
			AssetManager assetManager = App.getInstance().getAssets();
			InputStreamReader inputReader = new InputStreamReader(
					assetManager.open(file_name));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			while ((line = bufReader.readLine()) != null)
				strBuilder.append(line);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strBuilder.toString();
	}

	private boolean m_bShowLocalSplash = false;

	public boolean isShowLocalSplash() {
		return m_bShowLocalSplash;
	}

	/**
	 * Self-promoted splash entry built by parseLocalSplashInfo from the localsplashinfo JSON:
	 * title, image URL, target URL, whether a click downloads, and the download size.
	 */
	class LocalSplashInfo {
		public String strTitle;
		public String strImgUrl;
		public String strToUrl;
		public boolean bClickDown;
		public int filesize;
	}

	public int getSplashType() {
		return nsplashtype;
	}

	public boolean isTTBannner() {
		return m_buseTTBanner;
	}

	private LocalSplashInfo localSplashInfo;

	public int getStartType() {
		return mstarttype;
	}

	/**
	 * The cache file is named after the image URL's hashCode plus the extension KwFileUtils
	 * reports, inside KwDirs.getDir(21). For example, a hash of -123 and extension jpg give dir +
	 * "-123.jpg". Returns "" when there is no info or no URL.
	 */
	public String getLocalSplashImagePath() {
		if (localSplashInfo == null) {
			return "";
		}
		if (TextUtils.isEmpty(localSplashInfo.strImgUrl)) {
			return "";
		}
		return KwDirs.getDir(21)
				+ localSplashInfo.strImgUrl.hashCode() + "."
				+ KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
	}

	/**
	 * Builds the same path as getLocalSplashImagePath, so a splash counts as ready only after
	 * downLocalSplashImage has produced the final file.
	 */
	public boolean isLocalSplashReady() {
		if (localSplashInfo == null) {
			return false;
		}
		String filename = KwDirs.getDir(21)
				+ localSplashInfo.strImgUrl.hashCode() + "."
				+ KwFileUtils.getFileExtension(localSplashInfo.strImgUrl);
		if (KwFileUtils.isExist(filename)) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when there is no info or the file already exists. Otherwise it downloads on the
	 * thread pool into a _temp file and copies it to the final path only when the download reports
	 * success, so the ready check never sees a failed download.
	 */
	public void downLocalSplashImage() {
		if (localSplashInfo == null) {
			return;
		}
		String path = getLocalSplashImagePath();
		if (KwFileUtils.isExist(path)) {
			return;
		}
		MessageManager.Runner run = new MessageManager.Runner() {
			@Override
			public void call() {
				String destFilename = KwDirs
						.getDir(21)
						+ localSplashInfo.strImgUrl.hashCode()
						+ "_temp."
						+ KwFileUtils
								.getFileExtension(localSplashInfo.strImgUrl);
				HttpSession hs = new HttpSession();

				boolean bSuccess = hs.download(localSplashInfo.strImgUrl,
						destFilename);
				if (bSuccess) {
					KwFileUtils.fileCopy(destFilename, path);
					KwFileUtils.deleteFile(destFilename);
				}
			}
		};
		KwThreadPool.runThread(KwThreadPool.JobType.IMMEDIATELY, run);
	}

	/**
	 * bClickDown chooses between downloading and installing the target with a toast, and opening
	 * LocalSplashActivity through MainActivity with the target URL and title as the url and t
	 * extras.
	 */
	public void ClickLocalSplash(Activity activity) {
		if (localSplashInfo == null) {
			return;
		}
		UmengEventTracker.trackClickLocalSplash(localSplashInfo.strTitle);
		if (localSplashInfo.bClickDown) {
			SysTaskUtils.downloadAndInstallApk(activity, "腐次元",
					localSplashInfo.strToUrl, localSplashInfo.strTitle,
					localSplashInfo.filesize);
			BaseToast.show("开始下载 " + localSplashInfo.strTitle);
		} else {
			Intent intLocalSplash = new Intent(MainActivity.getInstance(),
					LocalSplashActivity.class);
			intLocalSplash.putExtra("url", localSplashInfo.strToUrl);
			intLocalSplash.putExtra("t", localSplashInfo.strTitle);
			MainActivity.getInstance().startActivity(intLocalSplash);
		}
	}

	/**
	 * Every placement check below follows the same pattern: ads are not closed, not marked
	 * load-failed, not in the delay window, and that placement's config switch is on.
	 */
	public boolean showReadComicBanner() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowReadComicBanner;
	}

	public boolean showShortComicBanner() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowShortComicBanner;
	}

	public boolean showComicInfoFeed() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowComicInfoFeed;
	}

	private boolean m_bShowShortcomicFeedAd = false;
	private int m_iADPreComicRead = 0;

	/**
	 * A vipstatus of 1 hides the splash whatever the other flags say; otherwise the splash also
	 * needs enough time since the last splash or full-screen show.
	 */
	public boolean showSplash() {
		if (ConfMgr.getIntValue("appconfig", "vipstatus", 0) == 1) {
			return false; // VIP隐藏开屏广告
		}
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowSplash
				&& lastShowSplashEnoughLong();
	}

	public boolean showShortcomicFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowShortcomicFeedAd;
	}

	private boolean m_bShowFuTuFeedAd = false;

	public boolean showFutuFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowFuTuFeedAd;
	}

	public boolean showLifeFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& mbShowLifeFeedAd;
	}

	private boolean m_bShowAnimFeedAd = true;

	public boolean showAnimFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowAnimFeedAd;
	}

	private boolean m_bShowMusicListAd = true;

	public boolean showMusicListAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow && m_bShowMusicListAd;
	}

	private boolean m_bShowPicPreviewFeedAd = false;

	public boolean showPicPreviewFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowPicPreviewFeedAd;
	}

	private boolean m_bShowAnimPageAd = true;

	public boolean showAnimPageFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowAnimPageAd;
	}

	private boolean m_bShowPicListFeedAd = false;

	public boolean showPicListFeedAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowPicListFeedAd;
	}

	private boolean m_bShowAppFeedAd = true;

	public boolean showAppAd() {
		return !mbCloseAd && !mbDuoLoadFail && !mbDelayShow
				&& m_bShowAppFeedAd;
	}

	private boolean m_bShowDramaAD = true;

	/**
	 * Drama ads depend only on the close flag and their switch, not on the delay window or the
	 * load-failure flag.
	 */
	public boolean showDramaAD() {
		return !mbCloseAd && m_bShowDramaAD;
	}

	/**
	 * Checks only the close and delay flags; read_show_inter_ad is not consulted here.
	 */
	public boolean isShowInterAd() {
		return !mbCloseAd && !mbDelayShow;
	}

	/**
	 * Reader in-line feed settings, all overridable by the read_ad_* config keys;
	 * m_readerFeedStrategy 0 means none, 1 means first and last page, 2 means every
	 * m_iFeedInterval pages from m_iFeedStartPos.
	 */
	private KwDate m_dateLastShowReaderFeed;
	private int m_readerFeedPosition = 1;
	private int m_readerFeedStrategy = 0;
	private int m_iFeedStartPos = 0;
	private int m_iFeedInterval = 20;
	private int m_lFeedShowIntervalTime = 10;
	private int m_lFeedChangeIntervalTime = 60;

	/**
	 * Must start on the main thread and asserts that again in the callback. A non-empty response
	 * is applied at once and saved as ad_json, so the next onCreate starts from it. The feed
	 * controllers keep the IDs they received in this launch's onCreate.
	 */
	public void downloadADControl() {
		KwDebug.mustMainThread();
		GaoINet netRequest = new GaoINet();
		netRequest.setCacheReadAllowed(true);
		netRequest.setCacheWriteAllowed(true);
		String urlSuffix = UrlManagerUtils.getUrlSuffix();
		netRequest.requestAsync(g_strADControlURL + "?" + urlSuffix,
				new GaoINet.Delegate() {
					@Override
					public void onGaoNetResponseComplete(String strRponse) {
						if (TextUtils.isEmpty(strRponse)) {
							return;
						}
						KwDebug.mustMainThread();
						parseADControlInfo(strRponse);
						ConfMgr.setStringValue("appconfig", "ad_json", strRponse, false);
					}
				});
	}

	/**
	 * Applies the answer persisted for this version code right away; the default is the current
	 * mbDelayShow, which is true on first run. It then asks the server: "1" keeps delay subject to
	 * the isDelayShow window, any other non-empty reply disables it, and the result is saved for
	 * the next start. An empty reply leaves the cached decision in place.
	 */
	public void requestAdVersion() {
		final String strkey = "ad_version" + AppInfo.VERSION_CODE;
		if (ConfMgr.getBoolValue("appconfig", strkey, mbDelayShow)) {
			mbDelayShow = isDelayShow();
		} else {
			mbDelayShow = false;
		}
		GaoINet netRequest = new GaoINet();
		netRequest.setCacheReadAllowed(false);
		netRequest.setCacheWriteAllowed(false);
		String urlSuffix = UrlManagerUtils.getUrlSuffix();
		netRequest.requestAsync(
				"https://api.example/server.php?act=isversionad&"
						+ urlSuffix, new GaoINet.Delegate() {
					@Override
					public void onGaoNetResponseComplete(String strRponse) {
						if (TextUtils.isEmpty(strRponse)) {
							return;
						}
						if ("1".equals(strRponse)) {
							mbDelayShow = isDelayShow();
						} else {
							mbDelayShow = false;
						}
						ConfMgr.setBoolValue("appconfig", strkey, mbDelayShow, false);
					}
				});
	}

	public int getReaderFeedPosition() {
		return m_readerFeedPosition;
	}

	/**
	 * Values below 2 are reset to 60 and stored back. The result is in milliseconds, so 60 becomes
	 * 60000.
	 */
	public int getFeedChangeIntervalTimeMilisecond() {
		if (m_lFeedChangeIntervalTime < 2) {
			m_lFeedChangeIntervalTime = 60;
		}
		return m_lFeedChangeIntervalTime * 1000;
	}

	/**
	 * Never shown in this process means true. Otherwise the elapsed value must strictly exceed
	 * m_splashshowinter, so a gap equal to it still blocks the splash.
	 */
	private boolean lastShowSplashEnoughLong() {
		if (m_dateLastShowPlash == null) {
			return true;
		}
		KwDate curDate = new KwDate();
		long cmpLong = curDate.sub(m_dateLastShowPlash, 1);
		if (cmpLong <= m_splashshowinter) {
			return false;
		}
		return true;
	}

	public int welcomeShowMiliSeconds() {
		return m_iWelcomeShowMiliSeconds;
	}

	public int welcomeBottomID() {
		return m_iWelcomeBottomID;
	}

	public int welcomeID() {
		return m_iWelcomeID;
	}

	/**
	 * A missing or empty value keeps the default; the default is also passed to
	 * StringUtils.String2Int as its fallback.
	 */
	int mapIntValue(Map<String, String> map, String key, int defaultInt) {
		String strValue = map.get(key);
		int iValue = defaultInt;
		if (!TextUtils.isEmpty(strValue)) {
			iValue = StringUtils.String2Int(strValue, defaultInt);
		}
		return iValue;
	}

	/**
	 * Values are read as numbers: "0" gives false, and "1" or "2" give true. The default, as 1 or
	 * 0, is handed to String2Int as its fallback.
	 */
	boolean mapBoolValue(Map<String, String> map, String key,
			boolean bDefaultBool) {
		String strValue = map.get(key);
		boolean bValue = bDefaultBool;
		if (!TextUtils.isEmpty(strValue)) {
			int iValue = StringUtils.String2Int(strValue, bDefaultBool ? 1 : 0);
			bValue = (iValue != 0);
		}
		return bValue;
	}

	/**
	 * An empty string counts as missing, so a config entry cannot set a field to "".
	 */
	String mapStringVaule(Map<String, String> map, String key,
			String defaultValue) {
		String strValue = map.get(key);
		String returnValue = defaultValue;
		if (!TextUtils.isEmpty(strValue)) {
			returnValue = strValue;
		}
		return returnValue;
	}

	private static final String g_strADControlURL = "https://config.example/config/adcontrol.json";

	/**
	 * Most fields pass their current value as the default, so a missing key keeps the previous
	 * setting. mbDelayAD and vipcode instead reset to false and null. The nested localsplashinfo
	 * and adinfo entries are handled last.
	 */
	private void parseADControlInfo(String strADControl) {
		if (TextUtils.isEmpty(strADControl)) {
			return;
		}
		Map<String, String> map = null;
		map = JsonUtils.jsonToMap(strADControl);
		if (map == null) {
			return;
		}
		mboptimizead = mapBoolValue(map, "optad", mboptimizead);
		m_bShowDramaAD = mapBoolValue(map, "show_dramaad", m_bShowDramaAD);
		mneedactivetime = mapIntValue(map, "needacttime", mneedactivetime);
		m_readerFeedPosition = mapIntValue(map, "read_ad_position",
				m_readerFeedPosition);
		m_readerFeedStrategy = mapIntValue(map, "read_ad_strategy",
				m_readerFeedStrategy);
		m_lFeedShowIntervalTime = mapIntValue(map,
				"read_ad_show_interval_time", m_lFeedShowIntervalTime);
		m_iFeedStartPos = mapIntValue(map, "read_ad_show_start_position",
				m_iFeedStartPos);
		m_iFeedInterval = mapIntValue(map, "read_ad_show_position_interval",
				m_iFeedInterval);
		m_lFeedChangeIntervalTime = mapIntValue(map,
				"read_ad_change_interval_time", m_lFeedChangeIntervalTime);
		m_iOneADUseCount = mapIntValue(map, "one_ad_use_count",
				m_iOneADUseCount);
		m_iOnceLoadCount = mapIntValue(map, "onceloadcount", m_iOnceLoadCount);
		m_iADPreComicRead = mapIntValue(map, "ad_pre_comic_read",
				m_iADPreComicRead);

		m_bShowInterstitialAd = mapBoolValue(map, "read_show_inter_ad",
				m_bShowInterstitialAd);
		m_bShowMainBanner = mapBoolValue(map, "main_banner", m_bShowMainBanner);

		m_bShowComicInfoFeed = mapBoolValue(map, "info_feed_ad",
				m_bShowComicInfoFeed);
		m_bShowReadComicAd = mapBoolValue(map, "read_comic_ad",
				m_bShowReadComicAd);
		m_bShowReadComicBanner = mapBoolValue(map, "read_comic_banner",
				m_bShowReadComicBanner);

		String verAD = "delayshow_" + AppInfo.VERSION_CODE;
		String strDelay = map.get(verAD);

		// Keyed by version code: with code 57 the key is delayad_57, so each release is switched
		// separately.
		mbDelayAD = mapBoolValue(map, "delayad_" + AppInfo.VERSION_CODE, false);
		m_bShowNovelFeedAd = mapBoolValue(map, "read_novel_ad",
				m_bShowNovelFeedAd);
		mbShowLifeFeedAd = mapBoolValue(map, "life_feed_ad", mbShowLifeFeedAd);

		mInterAdPageMin = mapIntValue(map, "interad_page_min", mInterAdPageMin);
		mInterAdPageMax = mapIntValue(map, "interad_page_max", mInterAdPageMax);

		mGDTFeedAdPercent = mapIntValue(map, "gdt_feed_percent",
				mGDTFeedAdPercent);
		mGDTInterAdPercent = mapIntValue(map, "gdt_inter_percent",
				mGDTInterAdPercent);
		m_bShowLocalSplash = mapBoolValue(map, "showlocalsplash",
				m_bShowLocalSplash);

		m_splashshowinter = mapIntValue(map, "splashshowinter1",
				m_splashshowinter);

		nsplashtype = mapIntValue(map, "splashtype", nsplashtype);

		// A null default means a document without vipcoder clears any earlier code.
		vipcode = mapStringVaule(map, "vipcoder", null);
		bshowviptry = mapBoolValue(map, "showviptry", bshowviptry);

		m_bShowShortcomicFeedAd = mapBoolValue(map, "show_shortcomic_feed_ad",
				m_bShowShortcomicFeedAd);

		m_bShowFuTuFeedAd = mapBoolValue(map, "show_futu_feed_ad1",
				m_bShowFuTuFeedAd);
		m_bShowPicPreviewFeedAd = mapBoolValue(map, "show_picpreview_feed_ad1",
				m_bShowPicPreviewFeedAd);

		m_bShowAnimFeedAd = mapBoolValue(map, "show_animfeed_ad1",
				m_bShowAnimFeedAd);
		m_bShowMusicListAd = mapBoolValue(map, "show_musiclist_ad",
				m_bShowMusicListAd);
		m_bShowAnimPageAd = mapBoolValue(map, "show_animpage_ad",
				m_bShowAnimPageAd);
		m_animpageADInterval = mapIntValue(map, "animpagead_interval",
				m_animpageADInterval);

		m_bShowPicListFeedAd = mapBoolValue(map, "show_piclist_feed_ad",
				m_bShowPicListFeedAd);

		m_catListADInterval = mapIntValue(map, "catlistad_interval",
				m_catListADInterval);
		m_commentListADInterval  = mapIntValue(map, "commentad_interval",
				m_commentListADInterval );

		m_commentadstart=mapIntValue(map, "commentadstart",
				m_commentadstart );


		m_animListADInterval = mapIntValue(map, "animlistad_interval",
				m_animListADInterval);
		m_musicListADInterval = mapIntValue(map, "musiclistad_interval",
				m_musicListADInterval);
		m_lifeListADInterval=mapIntValue(map, "lifelistad_interval",
				m_lifeListADInterval);
		m_picpreviewADInterval = mapIntValue(map, "picpreviewADInterval1",
				m_picpreviewADInterval);

		bdfeedimgx = mapIntValue(map, "bdfeedimgx",
				bdfeedimgx);
		bdfeedimgy = mapIntValue(map, "bdfeedimgy",
				bdfeedimgy);
		bVipSection = mapBoolValue(map, "vipsection",
				bVipSection);
		bRemoveAdSale = mapBoolValue(map, "removeadsale", bRemoveAdSale);

		nwarterfalltype = mapIntValue(map, "waterfalltype", nwarterfalltype);

		npicadtype = mapIntValue(map, "picadtype", npicadtype);
		ncommentadtype = mapIntValue(map, "commentadtype", ncommentadtype);

		busejuhepicad = mapBoolValue(map, "usejuhepicad", busejuhepicad);

		m_bShowShortComicBanner = mapBoolValue(map, "shortcomicbanner",
				m_bShowShortComicBanner);
		m_buseTTBanner = mapBoolValue(map, "usettbanner", m_buseTTBanner);

		m_bShowAppFeedAd = mapBoolValue(map, "appfeedad", m_bShowAppFeedAd);

		// --------------闪屏-------------------
		String strLocalSplash = map.get("localsplashinfo");
		// Local splash info is replaced only when this key is non-empty; otherwise the previous
		// info remains.
		if (!TextUtils.isEmpty(strLocalSplash)) {
			parseLocalSplashInfo(strLocalSplash);
		}
		String strAdInfo = map.get("adinfo");
		if (!TextUtils.isEmpty(strAdInfo)) {
			parseADInfo(strAdInfo);
		}
	}

	/**
	 * Overwrites the static app and slot IDs; each key that is missing or empty keeps the current
	 * ID.
	 */
	private void parseADInfo(String strInfo) {
		if (TextUtils.isEmpty(strInfo)) {
			return;
		}
		Map<String, String> map = JsonUtils.jsonToMap(strInfo);
		if (map == null) {
			return;
		}
		// ----------------GDT---------------
		GDTAD_APP_ID = mapStringVaule(map, "gdt_appid", GDTAD_APP_ID);
		GDT_MOB_SPLASH_ID = mapStringVaule(map, "gdt_splash", GDT_MOB_SPLASH_ID);
		GDT_MOB_LIST_FEED_ID = mapStringVaule(map, "gdt_feed",
				GDT_MOB_LIST_FEED_ID);

		GDT_MOB_BANNER_ID = mapStringVaule(map, "gdt_banner", GDT_MOB_BANNER_ID);
		// -------------TT广告------------
		TTAD_APP_ID = mapStringVaule(map, "tt_appid", TTAD_APP_ID);
		TT_MOB_SPLASH_ID = mapStringVaule(map, "tt_splash", TT_MOB_SPLASH_ID);
		TT_NEW_MOB_SPLASH_ID = mapStringVaule(map, "tt_newsplash",
				TT_NEW_MOB_SPLASH_ID);
		TT_MOB_FEED_ID = mapStringVaule(map, "tt_feed", TT_MOB_FEED_ID);
		TT_MOB_VIDEO_ID = mapStringVaule(map, "tt_video", TT_MOB_VIDEO_ID);

		TT_REWARD_VIDEO_ID = mapStringVaule(map, "tt_reward", TT_REWARD_VIDEO_ID);
		TT_INTER_ID = mapStringVaule(map, "tt_inter1", TT_INTER_ID);
		//-----------------百度-------------
		BaiduMobAd_APP_ID = mapStringVaule(map, "bd_appid", BaiduMobAd_APP_ID);
		BAIDU_MOB_SPLASH_ID = mapStringVaule(map, "bd_splash", BAIDU_MOB_SPLASH_ID);
		// One value is stored in both fields, so BD_INTERAD and the ID used by the interstitial
		// loaders stay equal.
		BD_INTERAD = InterstitialAd_ID = mapStringVaule(map, "bd_interad", InterstitialAd_ID);
		BANNER_ID = mapStringVaule(map, "bd_banner", BANNER_ID);

		BD_Feed_ID1 = mapStringVaule(map, "bd_feed1", BD_Feed_ID1);
		BD_Feed_ID2 = mapStringVaule(map, "bd_feed2", BD_Feed_ID2);
		BD_Feed_ID3 = mapStringVaule(map, "bd_feed3", BD_Feed_ID3);
		BD_Splash_ID1 = mapStringVaule(map, "bd_splash1", BD_Splash_ID1);

		BD_Splash_ID2 = mapStringVaule(map, "bd_splash2", BD_Splash_ID2);
		BD_Splash_ID3 = mapStringVaule(map, "bd_splash3", BD_Splash_ID3);
		//-------------------聚合--------------
		JHAD_APP_ID = mapStringVaule(map, "jh_appid", JHAD_APP_ID);
		JH_MOB_FEED_ID = mapStringVaule(map, "jh_feed", JH_MOB_FEED_ID);
		JH_MOB_SPLASH_ID = mapStringVaule(map, "jh_splash", JH_MOB_SPLASH_ID);
		JH_MOB_COMMENT_FEED_ID = mapStringVaule(map, "jh_comment", JH_MOB_COMMENT_FEED_ID);
		JH_MOB_PIC_FEED_ID = mapStringVaule(map, "jh_picfeed", JH_MOB_PIC_FEED_ID);
	}

	/**
	 * Replaces the info object wholesale, so fields missing from the new JSON become "", false or
	 * 0 rather than keeping earlier values.
	 */
	private void parseLocalSplashInfo(String strInfo) {
		if (TextUtils.isEmpty(strInfo)) {
			return;
		}
		Map<String, String> map = JsonUtils.jsonToMap(strInfo);
		if (map == null) {
			return;
		}
		localSplashInfo = new LocalSplashInfo();
		localSplashInfo.strTitle = mapStringVaule(map, "t", "");
		localSplashInfo.strImgUrl = mapStringVaule(map, "imgurl", "");
		localSplashInfo.strToUrl = mapStringVaule(map, "url", "");
		localSplashInfo.bClickDown = mapBoolValue(map, "down", false);
		localSplashInfo.filesize = mapIntValue(map, "size", 0);
	}

	/**
	 * Order matters: the control document is parsed before anything reads the static IDs or
	 * counts, and m_activity is set before the BD config is built and before the asynchronous TT
	 * start can call initTTAd. Later parses from downloadADControl change the static fields but
	 * not the IDs already given to the controllers here.
	 */
	public void onCreate(Activity act) {
		String strLocalADControl = ConfMgr.getStringValue("appconfig",
				"ad_json", "");
		if (TextUtils.isEmpty(strLocalADControl)) {
			strLocalADControl = readAssetsFile("adcontrol.json");
		}
		parseADControlInfo(strLocalADControl);
		requestAdVersion();

		downloadADControl();
		inituser();
		m_activity = act;

		BDAdConfig baiduAdConfig = new BDAdConfig.Builder()
				.setAppsid(BaiduMobAd_APP_ID).build(m_activity);
		baiduAdConfig.init();

		MobadsPermissionSettings.setPermissionReadDeviceID(true);
		MobadsPermissionSettings.setPermissionLocation(true);
		MobadsPermissionSettings.setPermissionStorage(true);
		MobadsPermissionSettings.setPermissionAppList(true);

		// 穿山甲
		// ------------------TT-----------------

		TTAdSdk.init(
				App.getInstance(),
				new TTAdConfig.Builder().appId(TTAD_APP_ID)
						.useTextureView(true) // 使用TextureView控件播放视频,默认为SurfaceView
						.appName("柚次元").titleBarTheme(1).allowShowNotify(true) // 是否允许sdk展示通知栏提示
						.debug(false).directDownloadNetworkType(4) // 允许直接下载的网络状态集合
						.supportMultiProcess(false).build());

		// On success the manager and native loader become available; on failure they stay null, so
		// initAds and the video loaders keep returning early.
		TTAdSdk.start(new TTAdSdk.Callback() {
			@Override
			public void success() {
				initTTAd();
			}

			@Override
			public void fail(int code, String msg) {

			}
		});

		mgdtListFeedAdCtrl.onCreate(act, GDTAD_APP_ID, GDT_MOB_LIST_FEED_ID,
				1, m_iOneADUseCount, 3);

		mgdtComicAdCtrl.onCreate(act, GDTAD_APP_ID, GDT_MOB_LIST_FEED_ID,
				1, m_iOneADUseCount, 3);

		mttFeedAdCtrl.onCreate(act, TTAD_APP_ID, TT_MOB_FEED_ID,
				3, 1, m_iOnceLoadCount);

		mttVideoFeedAdCtrl.onCreate(act, TTAD_APP_ID, TT_MOB_VIDEO_ID,
				4, 1, m_iOnceLoadCount);

		mjuheFeedAdCtrl.onCreate(act, JHAD_APP_ID, JH_MOB_FEED_ID,
				6, 1, 3);

		mjuheCommentAdCtrl.onCreate(act, JHAD_APP_ID, JH_MOB_COMMENT_FEED_ID,
				6, 1, 3);

		mjuhePicAdCtrl.onCreate(act, JHAD_APP_ID, JH_MOB_PIC_FEED_ID,
				6, 1, 3);

		// BaiduMobad
		mbdFeedAdCtrl1.onCreate(act, BaiduMobAd_APP_ID, BD_Feed_ID1,
				2, 1, 3);
		mbdFeedAdCtrl2.onCreate(act, BaiduMobAd_APP_ID, BD_Feed_ID2,
				2, 1, 3);
		mbdFeedAdCtrl3.onCreate(act, BaiduMobAd_APP_ID, BD_Feed_ID3,
				2, 1, 3);
		mbdFeedAdCtrl.onCreate(act, BaiduMobAd_APP_ID, BD_Feed_ID,
				2, 1, 3);
	}

	/**
	 * Builds the native loader from m_activity, which onCreate must set first.
	 */
	void initTTAd() {
		ttAdManager = TTAdSdk.getAdManager();
		ttAdNative = ttAdManager.createAdNative(m_activity);
		ttAdManager.getSDKVersion();
	}

	/**
	 * Does nothing until TT has started. Controllers are started only for networks that the config
	 * assigns to some placement. TT video feeds start five seconds later through MessageManager.
	 */
	public void initAds() {
		if(ttAdNative==null){
			return;
		}

		mgdtListFeedAdCtrl.init();

		if(nwarterfalltype==AD_TYPE_JH || npicadtype == AD_TYPE_JH || ncommentadtype==AD_TYPE_JH){
			mjuheFeedAdCtrl.init();
		}
		if(nwarterfalltype==AD_TYPE_BD || npicadtype == AD_TYPE_BD){
			mbdFeedAdCtrl1.init();
			mbdFeedAdCtrl3.init();
		}
		if(busejuhepicad){
			mjuhePicAdCtrl.init();
		}

		MessageManager.getInstance().asyncRun(5 * 1000, new MessageManager.Runner() {
			@Override
			public void call() {
				mttVideoFeedAdCtrl.init();
			}
		});
	}

	/**
	 * Creates a new BD AdView with BANNER_ID on every call, attached to MainActivity; only clicks
	 * are reported, to Umeng.
	 */
	public View getBanner() {
		if (mbCloseAd) {
			return null;
		}
		AdView adView = new AdView(MainActivity.getInstance(),
				BANNER_ID);
		adView.setListener(new AdViewListener() {
			@Override
			public void onAdSwitch() {
			}

			@Override
			public void onAdShow(JSONObject info) {
			}
			@Override
			public void onAdReady(AdView adView) {
			}

			@Override
			public void onAdFailed(String reason) {// 请求失败
			}

			@Override
			public void onAdClose(JSONObject arg0) {
			}

			@Override
			public void onAdClick(JSONObject arg0) {
				MobclickAgent.onEvent(App.getInstance(), "onBannerClick");
			}
		});
		return adView;
	}

	/**
	 * Serves from the reader controller unless ads are load-failed or delayed.
	 */
	public FeedAD getFeedRes() {
		if (mbDuoLoadFail || mbDelayShow) {
			return null;
		}
		return mgdtComicAdCtrl.getFeed();
	}

	/**
	 * nextInt(100) yields 0 to 99, so a percent of 100 is always true, 0 is never true, and 30 is
	 * true about 30% of the time.
	 */
	private boolean isFeedUseGDT() {
		return new Random().nextInt(100) < mGDTFeedAdPercent;
	}

	/* Reader Ad 策略 ---strageA 开始与结尾显示广告 */
	private FeedAD getFeedForReaderStrategyA(int total, int iRead) {
		// For total 10, ads go on pages 0 and 9; for total 1, page 0 satisfies both tests.
		FeedAD feedIdx = null;
		if (iRead == 0 || iRead == (total - 1)) {
			feedIdx = mgdtComicAdCtrl.getFeed();
		}
		return feedIdx;
	}

	/* Reader Ad 策略-A END ----- */

	/* Reader Ad 策略 ---strageB 按页显示广告 */
	private FeedAD getFeedForReaderStrategyB(int iRead) {
		// Example with start 5 and interval 20: pages 5, 25, 45 get ads, while pages below 5 never
		// do. An interval of 0 or less is reset to 20 before the modulo, which also avoids
		// dividing by zero.
		FeedAD feedIdx = null;
		KwDate curDate = new KwDate();
		if (m_dateLastShowReaderFeed == null) {
			m_dateLastShowReaderFeed = curDate;
		}
		if (m_iFeedInterval <= 0) {
			m_iFeedInterval = 20;
		}
		if (iRead >= m_iFeedStartPos
				&& (iRead - m_iFeedStartPos) % m_iFeedInterval == 0) {
			feedIdx = mgdtComicAdCtrl.getFeed();
			if (feedIdx != null) {
				m_dateLastShowReaderFeed = curDate;
			}
		}
		return feedIdx;
	}

	// / 阅读时提供行内广告位
	public FeedAD getStrategyFeed(int total, int iRead) {
		if (mbDuoLoadFail || mbDelayShow) {
			return null;
		}
		return getFeedForReader(total, iRead);
	}

	/**
	 * Unknown strategy values behave like 0 and give no ad.
	 */
	private FeedAD getFeedForReader(int total, int iRead) {
		switch (m_readerFeedStrategy) {
		case 0:
			return null;
		case 1:
			return getFeedForReaderStrategyA(total, iRead);
		case 2:
			return getFeedForReaderStrategyB(iRead);
		}
		return null;
	}

	public boolean shouldShowCommentAD() {
		return !mbCloseAd&&!mbDuoLoadFail&&!mbDelayShow&&m_bShowCommentFeed;
	}

	/**
	 * Unlike the others, this check ignores the close flag and the delay window.
	 */
	public boolean shouldShowPreComicReadAD() {
		return !mbDuoLoadFail && m_iADPreComicRead == 1;
	}

	/**
	 * Read-comic feed ads and the read-comic banner are mutually exclusive; the banner wins when
	 * both are on.
	 */
	public boolean shouldShowReadComicAD() {
		return !mbCloseAd&&!mbDuoLoadFail && m_bShowReadComicAd && !m_bShowReadComicBanner;
	}

	public boolean shouldShowReadNovelAD() {
		return !mbCloseAd&&!mbDuoLoadFail && m_bShowNovelFeedAd;
	}

	/**
	 * 显示启动页广告时间间隔
	 * **/
	public void onShowSplash(String strAddname) {
		// Also called from the full-screen video's onAdShow with an empty name, so a full-screen
		// show restarts the splash interval.
		UmengEventTracker.trackFeedAdShow(strAddname);
		KwDate curDate = new KwDate();
		m_dateLastShowPlash = curDate; // save ad show date
	}

	public boolean isDelayShowAD() {
		return mbDelayShow;
	}

	public void closeAllAd() {
		mbCloseAd = true;
	}

	public void resetAllAd() {
		mbCloseAd = false;
	}

	private Activity m_activity;

	/**
	 * Uses the no-arg constructor by reflection; any failure is swallowed and null is returned.
	 */
	public static <T extends CommonItem> T createInstance(Class<T> clazz) {
		T t = null;
		try {
			t = clazz.newInstance();
		} catch (Exception e) {

		}
		return t;
	}

	public boolean doADClick(CommonItem it, View view) {
		// An item counts as an ad only when its feedad is set; the click is forwarded to that
		// FeedAD.
		if (it != null && it.feedad != null) {
			((FeedAD) it.feedad).onClick(view);
			return true;
		}
		return false;
	}

	/**
	 * Subtracts the ads found before pos. For [item, ad, item, item] and pos 3, one ad precedes
	 * it, giving content index 2. Only indexes below min(size, pos) are scanned.
	 */
	public <T extends CommonItem> int getRealPos(List<T> lsst, int pos) {
		int npos = pos;
		for (int i = 0; i < Math.min(lsst.size(), pos); i++) {
			if (lsst.get(i).feedad != null) {
				npos--;
			}
		}
		return npos;
	}

	/**
	 * Adds instead of subtracting, over the same range. For [item, ad, item] and pos 2, the result
	 * is 3.
	 */
	public <T extends CommonItem> int getADPos(List<T> lsst, int pos) {
		int npos = pos;
		for (int i = 0; i < Math.min(lsst.size(), pos); i++) {
			if (lsst.get(i).feedad != null) {
				npos++;
			}
		}
		return npos;
	}

	FeedAD getPicListAD() {
		// In optimize mode it tries BD1, then BD2, BD3 and the TT feed, and requires click
		// confirmation on whichever it gets.
		if (isOptimizeAd()) {
			FeedAD  ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if(ad==null){
				ad = mttFeedAdCtrl.getFeed();
			}
			if (ad != null) {
				ad.setUseClickConfirm(true);
			}
			return ad;
		}
		// Otherwise the configured picture network decides; the GDT code and unknown codes give
		// null.
		FeedAD ad=null;
		if(npicadtype==AD_TYPE_TT){
			ad = mttFeedAdCtrl.getFeed();
		} else if(npicadtype==AD_TYPE_JH){
			ad = mjuheFeedAdCtrl.getFeed();
		}else if(npicadtype==AD_TYPE_BD){
			ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if(ad==null){
				ad = mttFeedAdCtrl.getFeed();
			}
		}
		return ad;
	}

	public FeedAD getJhPicAD(){
		return mjuhePicAdCtrl.getFeed();
	}

	public <T extends CommonItem> void addFeedToPicList(List<T> lsst,
			Class<T> clazz) {
		if (lsst == null) {
			return;
		}
		// 从后往前删除旧广告，避免遍历时修改列表
		for (int i = lsst.size() - 1; i >= 0; i--) {
			if (lsst.get(i).feedad != null) {
				lsst.remove(i);
			}
		}

		// At most one ad is appended, at the end; with none available, the list keeps only
		// content.
		T adt = createInstance(clazz);
		adt.feedad = getPicListAD();
		if (adt.feedad != null) {
			lsst.add(adt);
		}
	}

	public <T extends CommonItem> void addFeedToAppList(List<T> lsst,
			Class<T> clazz) {
		if (lsst == null) {
			return;
		}
		// 从后往前删除旧广告，避免遍历时修改列表
		for (int i = lsst.size() - 1; i >= 0; i--) {
			if (lsst.get(i).feedad != null) {
				lsst.remove(i);
			}
		}

		T adt = createInstance(clazz);
		if (busejuhepicad) {
			adt.feedad = mjuhePicAdCtrl.getFeed();
		} else {
			adt.feedad = mttFeedAdCtrl.getFeed();
		}
		if (adt.feedad != null) {
			lsst.add(adt);
		}
	}

	/**
	 * Same fallback rules as getPicListAD, driven by ncommentadtype instead.
	 */
	FeedAD getCommentAD(){
		if (isOptimizeAd()) {
			FeedAD  ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if(ad==null){
				ad = mttFeedAdCtrl.getFeed();
			}
			if (ad != null) {
				ad.setUseClickConfirm(true);
			}
			return ad;
		}
		FeedAD ad=null;
		if(ncommentadtype==AD_TYPE_TT){
			ad = mttFeedAdCtrl.getFeed();
		} else if(ncommentadtype==AD_TYPE_JH){
			ad = mjuheFeedAdCtrl.getFeed();
		}else if(ncommentadtype==AD_TYPE_BD){
			ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if(ad==null){
				ad = mttFeedAdCtrl.getFeed();
			}
		}
		return ad;
	}


	/**
	 * After each dismissal, a new ad is loaded so the next interstitial is ready; the first load
	 * happens during setup.
	 */
	private void initInterAd(){

		interAd = new InterstitialAd(MainActivity.getInstance(), InterstitialAd_ID);
		interAd.setListener(new InterstitialAdListener() {
			@Override
			public void onAdClick(InterstitialAd arg0) {
				// 插屏广告被点击
				MobclickAgent.onEvent(App.getInstance(), "onInterAdClick");
			}

			@Override
			public void onAdFailed(String arg0) {
			}

			@Override
			public void onAdReady() {
			}


			@Override
			public void onAdDismissed() {
				// 插屏广告视图关闭
				MobclickAgent.onEvent(App.getInstance(), "onInterAdDismissed");
				interAd.loadAd();
			}

			@Override
			public void onAdPresent() {
				// 插屏广告视图展现
				MobclickAgent.onEvent(App.getInstance(), "onInterAdPresent");
			}
		});
		interAd.loadAd();


	}

	/**
	 * Returns without a listener or load when DuoMobAdUtils gives no instance; otherwise it
	 * behaves like initInterAd, reloading after each dismissal.
	 */
	private void initDDInterAd(){
		iInterAd = DuoMobAdUtils.Ins.BaiduIns.getInterstitialAdIns(MainActivity.getInstance(),
				BaiduMobAd_APP_ID,InterstitialAd_ID);
		if(iInterAd==null)
			return;
		iInterAd.setListener(new IInterstitialAdListener() {
			@Override
			public void onAdClick(IInterstitialAd arg0) {
				// 插屏广告被点击
				MobclickAgent.onEvent(App.getInstance(), "onInterAdClick");
			}

			@Override
			public void onAdFailed(String arg0) {
			}

			@Override
			public void onAdReady() {
			}


			@Override
			public void onAdDismissed() {
				// 插屏广告视图关闭
				MobclickAgent.onEvent(App.getInstance(), "onInterAdDismissed");
				iInterAd.loadAd();
			}

			@Override
			public void onAdPresent() {
				// 插屏广告视图展现
				MobclickAgent.onEvent(App.getInstance(), "onInterAdPresent");
			}
		});
		iInterAd.loadAd();

	}

	/**
	 * Shows a loaded ad and clears it; otherwise it starts a load and sets mAutoShow so the load
	 * callback shows the ad.
	 */
	void showTTNewInterAd() {
		if (mttFullVideoAd != null) {
			mttFullVideoAd.showFullScreenVideoAd(interactivity,
					TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
			mttFullVideoAd = null;
		} else {
			loadTTNewInterAd();
			mAutoShow = true;
		}
	}

	void destoryTTNewInterAd() {
		if (mttFullVideoAd != null) {
			mttFullVideoAd = null;
		}
	}

	/**
	 * Single-flight loading: mloadingNewInterAd is set before the request and cleared in both
	 * onError and onFullScreenVideoAdLoad. TT_INTER_ID is read at call time, so the latest parsed
	 * ID applies.
	 */
	void loadTTNewInterAd() {
		Log.i("tttt", "load ");
		if (getTTMgr() == null) {
			Log.i("tttt", "not init");
			return;
		}
		if (mloadingNewInterAd) {
			return;
		}
		mloadingNewInterAd = true;
		AdSlot adSlot = new AdSlot.Builder().setCodeId(TT_INTER_ID)
				.setSupportDeepLink(true)
				.setAdLoadType(TTAdLoadType.PRELOAD).build();
		getTTMgr().createAdNative(interactivity).loadFullScreenVideoAd(adSlot,
				new TTAdNative.FullScreenVideoAdListener() {
					@Override
					public void onError(int code, String msg) {
						mloadingNewInterAd = false;
						Log.i("tttt", "loadTTNewInterAd onError" + msg);
					}

					@Override
					public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
						Log.i("tttt", "loadTTNewInterAd onFullScreenVideoAdLoad");
						mloadingNewInterAd = false;
						mttFullVideoAd = ad;
						mttFullVideoAd.setFullScreenVideoAdInteractionListener(
								new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
									@Override
									public void onAdShow() {
										// Routes full-screen shows through onShowSplash so they
										// count toward the splash interval.
										LocalADMgr.getInstance().onShowSplash("");
									}

									@Override
									public void onAdClose() {
										destoryTTNewInterAd();
									}

									@Override
									public void onSkippedVideo() {
										destoryTTNewInterAd();
									}

									@Override
									public void onAdVideoBarClick() {
									}

									@Override
									public void onVideoComplete() {
									}
								});
						// Consumes the pending show request once; the ad stays referenced until
						// onAdClose or onSkippedVideo drops it.
						if (mAutoShow) {
							mAutoShow = false;
							mttFullVideoAd.showFullScreenVideoAd(interactivity,
									TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
						}
					}

					@Override
					public void onFullScreenVideoCached() {
					}

					@Override
					public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
					}
				});
	}

	/**
	 * Plays in m_activity and preloads the next video right away. With nothing loaded, it only
	 * starts a load and shows a toast; there is no autoplay here.
	 */
	public void showRewardAd() {
		if (mttRewardVideoAd != null) {
			BaseToast.show("视频完全看完可以分得5个金币");
			bAutoplayRewardVideo = false;
			mttRewardVideoAd.showRewardVideoAd(m_activity);
			mttRewardVideoAd = null;
			loadRewardAd();
		} else {
			loadRewardAd();
			BaseToast.show("暂时没有视频可看哦");
		}
	}

	/**
	 * With nothing loaded, it remembers the activity and sets the autoplay flag, so
	 * rewardvideoListener plays the video in that activity when the load finishes.
	 */
	public void showRewardAdActivity(Activity act) {
		if (mttRewardVideoAd != null) {
			bAutoplayRewardVideo = false;
			mttRewardVideoAd.showRewardVideoAd(act);
			mttRewardVideoAd = null;
			loadRewardAd();
		} else {
			BaseToast.show("视频开始加载,请稍候");
			// 加载完成后自动播放
			bAutoplayRewardVideo = true;
			mRewardActivity = act;
			loadRewardAd();
		}
	}

	public void loadRewardAd() {
		// Requires the TT native loader and no load already running; bloadingad is set just before
		// the request.
		if (ttAdNative == null || bloadingad) {
			return;
		}
		AdSlot adSlot = new AdSlot.Builder().setCodeId(TT_REWARD_VIDEO_ID)
				.setSupportDeepLink(true).setAdCount(1)
				.setImageAcceptedSize(1080, 1920).setUserID("")
				.setOrientation(1).setMediaExtra("media_extra").build();
		bloadingad = true;
		ttAdNative.loadRewardVideoAd(adSlot, rewardvideoListener);
	}

	/**
	 * Delegates to InterAdControl only while ads are neither closed nor delayed.
	 */
	public void showInterAd(){
		if (isShowInterAd())
			InterAdControl.getInstance().showInterAd();
	}

	/**
	 * Inserts at 4, 4+intval and so on; each insertion shifts later items, so the stride counts
	 * the inserted ad. With intval 10 and 25 items: indexes 4, 14 and 24, then it stops at 34
	 * because the size is 28. It stops at the first unavailable ad.
	 */
	public <T extends CommonItem> void addMusicListAD(List<T> lsst, Class<T> clazz,int intval){
		if (lsst == null||lsst.size() < intval) {
			return;
		}
		for (int i = 4; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}

			T adt = createInstance(clazz);
			adt.feedad = mjuheFeedAdCtrl.getFeed();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}


	/**
	 * 重建广告数据
	 */
	public <T extends CommonItem> void addFullToListFrompPos(List<T> lsst,
													 Class<T> clazz,int start,int offset) {
		// The first slot is getPicPreviewStartPos() plus offset, e.g. 4 + 2 = 6; existing ads are
		// removed before any new ones are placed.
		int begin=getPicPreviewStartPos()+offset;
		if (lsst == null || lsst.size() < begin) {
			return;
		}
		for (int i = 0; i < lsst.size(); i++) {
			if (lsst.get(i).feedad != null) {
				lsst.remove(i);
			}
		}
		// Slots step by m_picpreviewADInterval; any slot below start is skipped rather than
		// filled.
		for (int i = begin; i < lsst.size(); i += m_picpreviewADInterval) {
			if (i < start || lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);
			adt.feedad = mttFullVideoFeedAdCtrl.getFeed();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}


	/**
	 * Fixed base index for picture-preview ads, combined with the caller's offset.
	 */
	public int getPicPreviewStartPos(){
		return 4;
	}




	/**
	 * The first ad goes at voffset+2 and the list must be longer than that. With voffset 1 and
	 * intval 6, ads land at 3, 9 and 15 while the list is long enough.
	 */
	public <T extends CommonItem> void addFullVideoAdToList(List<T> lsst,
						  Class<T> clazz,int intval,int voffset){
		int start=voffset+2;
		if (lsst == null || lsst.size() <= start) {
			return;
		}
		for (int i = start; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);
			adt.feedad = mttVideoFeedAdCtrl.getFeed();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}

	public int getVideoAdStartPos(){
		return 3;
	}
	/**
	 * The first ad goes at index intval, so a stride of 8 fills 8, 16, 24 and so on, counting
	 * earlier inserted ads; it stops when the controller runs dry.
	 */
	public <T extends CommonItem> void addFullAdToList(List<T> lsst,
						  Class<T> clazz,int intval){
		if (lsst == null || lsst.size() < intval) {
			return;
		}
		for (int i = intval; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);
			adt.feedad = mgdtFullFeedAdCtrl.getFeed();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}

	/**
	 * The optimize path tries the three numbered BD controllers, then the plain BD controller,
	 * with click confirmation. Otherwise the waterfall code selects GDT, JH or the BD chain; the
	 * TT code and unknown codes give null.
	 */
	FeedAD getWaterfallAD(){
		if (isOptimizeAd()) {
			FeedAD  ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl.getFeed();
			}
			if (ad != null) {
				ad.setUseClickConfirm(true);
			}
			return ad;
		}
		FeedAD ad=null;
		if(nwarterfalltype==AD_TYPE_GDT){
			ad = mgdtListFeedAdCtrl.getFeed();
		} else if(nwarterfalltype==AD_TYPE_JH){
			ad = mjuheFeedAdCtrl.getFeed();
		}else if(nwarterfalltype==AD_TYPE_BD){
			ad = mbdFeedAdCtrl1.getFeed();
			if (ad == null) {
				ad = mbdFeedAdCtrl2.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl3.getFeed();
			}
			if (ad == null) {
				ad = mbdFeedAdCtrl.getFeed();
			}
		}
		return ad;
	}


	/**
	 * Waterfall ads start at index 3 and repeat every intval items; entries that are already ads
	 * are skipped rather than doubled.
	 */
	public <T extends CommonItem> void addFeedToListV(List<T> lsst,
			Class<T> clazz, int intval) {
		if (lsst == null || lsst.size() < intval) {
			return;
		}
		for (int i = 3; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);
			adt.feedad = getWaterfallAD();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}

	/**
	 * Needs at least 5 entries. It starts at m_commentadstart, default 4, and uses getCommentAD,
	 * so the network follows ncommentadtype and optimize mode.
	 */
	public <T extends CommonItem> void addFeedToCommentList(List<T> lsst, Class<T> clazz,
														  int intval){
		if (lsst == null || lsst.size() < 5) {
			return;
		}
		for (int i = m_commentadstart; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);
			adt.feedad = getCommentAD();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}

	/**
	 * Starts at index 0, so an ad precedes the first entry. TT feed ads are used directly, and at
	 * least 3 entries are required.
	 */
	public <T extends CommonItem> void addADToFeedCommentList(List<T> lsst, Class<T> clazz,
														  int intval){
		if (lsst == null || lsst.size() < 3) {
			return;
		}
		for (int i = 0; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);

			adt.feedad = mttFeedAdCtrl.getFeed();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}



	/**
	 * Same layout as addFeedToListV, but it always takes ads from the TT feed controller instead
	 * of the waterfall selection.
	 */
	public <T extends CommonItem> void addFeedToListv(List<T> lsst,
			Class<T> clazz, int intval) {
		if (lsst == null || lsst.size() < intval) {
			return;
		}
		for (int i = 3; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);

			adt.feedad = mttFeedAdCtrl.getFeed();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}
	}

	/**
	 * Same index-3 stride layout, filled from the GDT list controller.
	 */
	public <T extends CommonItem> void addAdToShortcomicList(
			List<T> lsst, Class<T> clazz, int intval) {
		if (lsst == null || lsst.size() < intval) {
			return;
		}
		for (int i = 3; i < lsst.size(); i += intval) {
			if (lsst.get(i).feedad != null) {
				continue;
			}
			T adt = createInstance(clazz);
			adt.feedad = mgdtListFeedAdCtrl.getFeed();
			if (adt.feedad == null) {
				return;
			}
			lsst.add(i, adt);
		}

	}

	public void onDestroy() {

	}
}
