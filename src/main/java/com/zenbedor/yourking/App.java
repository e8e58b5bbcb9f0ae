/*
 * Application object that sets up process-wide services when the process starts. It holds back the
 * SDKs and app info until the user agrees to the privacy policy (preInit, called from
 * MainActivity). The upload and WeChat clients are built on first request, and exitApp shuts the
 * process down in a fixed order. MainActivity reads the static instance and the exiting flag, so
 * its destruction and exitApp do not set each other off twice.
 */
package com.zenbedor.yourking;

import android.app.Application;
import android.content.Intent;

import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.DeviceInfo;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.service.DownloadMgr;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.messagemgr.ThreadMessageHandler;
import com.zenbedor.core.observers.IAppObserver;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.comic.CurrentReadPartMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.ConfigConstants;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.music.service.MusicService;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.ui.video.AnimTagMgr;

public class App extends Application {
	private static App instance;
	private static boolean exiting;
	private static final MediaProxy proxy = new MediaProxy();
	/**
	 * Night flag for the whole process: MainActivity reapplies it to each new main screen, and its
	 * day and night switches write it.
	 */
	public static boolean isNightMode;
	private OSS ossClient;
	private IWXAPI wxapi;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		// Set before anything else, so code run from here on, including the handler and managers
		// below, can reach the app through getInstance.
		instance = this;
		super.onCreate();
		// Installed first so that failures in the later setup reach this handler.
		Thread.setDefaultUncaughtExceptionHandler(new KwExceptionHandler());
		KwExceptionHandler.init();
		DeviceInfo.init();
		DownloadMgr.init(new ThreadMessageHandler("download"));
		ReportMgr.getInst().loadReport();
	}

	/**
	 * What may start only once the user has agreed to the privacy policy: the app's info (its probes send the
	 * device id), the debug log and the SDKs.
	 */
	public void preInit() {
		AppInfo.init();
		LogMgr.setDebug(AppInfo.IS_DEBUG);
		Fresco.initialize(this, ConfigConstants.getImagePipelineConfig(this));
	}

	/** The upload store; its endpoint is a setting (res/values/settings.xml). */
	public OSS getOssClient() {
		if (ossClient == null) {
			// The endpoint, key id and key secret all come from string resources; the client is
			// built once and then reused.
			ossClient = new OSSClient(this, getString(R.string.oss_endpoint),
					new OSSPlainTextAKSKCredentialProvider(getString(R.string.oss_access_key_id),
							getString(R.string.oss_access_key_secret)));
		}
		return ossClient;
	}

	public String getOssBucket() {
		return getString(R.string.oss_bucket);
	}

	public IWXAPI getWXAPI() {
		if (wxapi == null) {
			wxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		}
		return wxapi;
	}

	public static MediaProxy getProxy() {
		return proxy;
	}

	public static boolean isExiting() {
		return exiting;
	}

	/**
	 * Quits the whole app: observers prepare, music stops, what is kept in memory is saved, the modules are
	 * released (for good: ModMgr can make no module after it), the main activity finishes and the process ends.
	 */
	public static void exitApp() {
		// Raised first: the finish below destroys MainActivity, and its onDestroy checks this
		// flag, so it does not call exitApp again.
		exiting = true;
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_APP, new MessageManager.Caller<IAppObserver>() {
			@Override
			public void call() {
				ob.IAppObserver_PrepareExitApp();
			}
		});
		instance.stopService(new Intent(instance, MusicService.class));
		PicLikeMgr.getInst().savePicLikeArr();
		AnimLikeMgr.getInst().savePicLikeArr();
		CommentLikeMgr.getInst().saveCommentLikeArr();
		AnimTagMgr.getInstance().saveTaglist();
		CurrentReadPartMgr.getInst().save();
		// Runs after every save above, so the managers store their data before the modules are
		// released.
		ModMgr.releaseAll();
		if (MainActivity.getInstance() != null) {
			MainActivity.getInstance().finish();
		}
		// Ends the process at once; nothing after this line runs.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/** Hands the players the URL to play: media is played straight from its URL. */
	public static class MediaProxy {
		public String getProxyUrl(String url) {
			return url;
		}
	}
}
