/*
 * Checks the first start's consent gate and what follows each answer, the reuse of a fresh cached
 * server config, and a crash report's path from being written to being moved aside. Each test
 * starts from a new process. launch() stops at the consent prompt, and answerConsent gives the
 * user's answer.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.preference.PreferenceManager;
import android.widget.TabHost;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.zenbedor.base.cache.CacheMgr;
import com.zenbedor.base.config.ConfMgrImpl;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwExceptionHandler;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.IConfigMgrObserver;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = AppStart.SANDBOX)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void newProcess() {
		AppStart.newProcess();
	}

	@Test
	public void firstStartAsksForConsentAndStartsTheRestOnceGiven() {
		MainActivity main = AppStart.launch().get();
		TabHost tabs = main.findViewById(R.id.myTabHost);
		// The crash handler is already set before consent, unlike everything that sends data.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof KwExceptionHandler);
		// nothing that sends the device id, nor ads, before the answer
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(AppInfo.CHANNEL);
		// peek leaves the queue intact, so the splash can still be read after consent.
		assertNull(shadowOf(app).peekNextStartedActivity());
		assertFalse(AppStart.hasTab(tabs, "tab0"));

		AppStart.answerConsent(true);
		// kept as a setting (section@biaoqingdou@key in the default preferences) for the next start
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("appconfig@biaoqingdou@showprivate", false));
		assertEquals("local", AppInfo.CHANNEL);
		assertEquals("youciyuan_ar_1.0", AppInfo.VERSION_NAME);
		assertNotNull(Fresco.getImagePipeline());
		assertEquals(SplashActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(AppStart.hasTab(tabs, "tab0"));
		assertTrue(AppStart.hasTab(tabs, "tab4")); // the bundled ad control (no server here): the full tab set
		// The TT ad object appears only after a looper turn, so it is checked after idling.
		AppStart.idle(0);
		assertNotNull(LocalADMgr.getInstance().getTTNative());
	}

	@Test
	public void declinedConsentEndsTheAppWithoutStartingIt() {
		MainActivity main = AppStart.launch().get();

		AppStart.answerConsent(false);

		assertTrue(main.isFinishing());
		assertFalse(AppInfo.isPriavateInfo());
		// Nothing that runs after consent has started: no splash is queued and no new-user event
		// is recorded.
		assertNull(shadowOf(app).getNextStartedActivity());
		assertFalse(MobclickAgent.recorded.contains("event usertype {new=1}"));
	}

	@Test
	public void startSkipsTheServerConfigDownloadWhileTheCachedOneIsFresh() {
		// Caches the server config as if it had just been fetched, so the start finds it fresh.
		CacheMgr.getInstance().cache(ConfMgrImpl.CACHE_CAT_CONFIG, 3600, 2, "app_config_server", "[appconfig]\nserver_weixin = app\n");
		final List<Boolean> finished = new ArrayList<Boolean>();
		// Observes config update results; a skipped download must still report one successful
		// finish.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_CONF, new IConfigMgrObserver() {
			@Override
			public void IConfigMgrObserver_ItemChanged(String key, String oldValue) {
			}

			@Override
			public void IConfigMgrObserver_UpdateFinish(boolean success) {
				finished.add(success);
			}
		});

		AppStart.launchAgreed();
		AppStart.idle(0);

		// Exactly one true, so the start finished from the cache with no failed or second update.
		assertEquals(List.of(true), finished);
	}

	@Test
	public void crashReportIsKeptAndMovedAsideAtTheNextStart() {
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof KwExceptionHandler);
		// what the handler writes before it ends the process
		KwExceptionHandler.saveErrorLog("java.lang.IllegalStateException: crash 41", KwExceptionHandler.CRASH_LOG_FILENAME);
		File report = new File(KwDirs.getDir(KwDirs.CRASH) + KwExceptionHandler.CRASH_LOG_FILENAME);
		assertTrue(KwFileUtils.fileRead(report.getPath()).contains("crash 41"));
		// Saving the report also records it with analytics as an error event.
		assertTrue(MobclickAgent.recorded.stream().anyMatch(e -> e.startsWith("error ") && e.contains("crash 41")));

		// Calling onCreate again acts as the next start, which moves the report aside.
		app.onCreate(); // the next start

		assertFalse(report.exists());
		// Moved reports get a crash_sendtime_ prefix in the backup folder, so the check looks for
		// that prefix and the original text.
		File[] kept = new File(KwDirs.getDir(KwDirs.CRASHBAK)).listFiles((dir, name) -> name.startsWith("crash_sendtime_"));
		assertTrue(Arrays.stream(kept).anyMatch(f -> KwFileUtils.fileRead(f.getPath()).contains("crash 41")));
	}
}
