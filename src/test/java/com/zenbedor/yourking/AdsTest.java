/*
 * Robolectric tests of the app's ad policy. Each test starts from a fresh ad manager and fresh
 * preferences, writes through ConfMgr what an earlier run would have kept, and starts the app with
 * AppStart. It then runs the main looper with idle and checks LocalADMgr's answers, the views and
 * dialogs that result, and the events MobclickAgent recorded. Every step runs on the test thread,
 * so posted work only happens when the looper is idled.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.BaiduFeedAD;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.FeedAD;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.user.SocialMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The Config gives this class the sandbox named by AppStart.SANDBOX, so its statics are separate
 * from those of the other test classes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = AppStart.SANDBOX)
public class AdsTest {
	@Before
	public void newProcess() {
		// Robolectric keeps statics between tests in one sandbox. Without this reset, the
		// LocalADMgr singleton and the cached preferences from the previous test would decide this
		// test's policy.
		AppStart.newProcess();
	}

	@Test
	public void adControlKeptFromTheLastDownloadSetsThePolicy() {
		// The kept ad control must be written before the launch, because the start reads it.
		ConfMgr.setStringValue("appconfig", "ad_json",
				"{\"optad\":\"0\",\"splashtype\":\"2\",\"adinfo\":{\"bd_interad\":\"bd-inter-7\"}}", false);

		MainActivity main = AppStart.launchAgreed().get();
		// Runs the activity that MainActivity asked for. The test expects this to be the splash.
		Activity splash = AppStart.startNext();
		AppStart.idle(0);

		// no delayad_<version>: the full tab set, settings on tab4
		assertTrue(AppStart.hasTab((TabHost) main.findViewById(R.id.myTabHost), "tab4"));
		assertFalse(LocalADMgr.getInstance().isOptimizeAd());
		// The static takes its value from the bd_interad entry of adinfo in the kept JSON.
		assertEquals("bd-inter-7", LocalADMgr.BD_INTERAD); // the id the Baidu interstitial loads
		assertTrue(MobclickAgent.recorded.contains("event splashstatus {status=gdt_onADPresent}"));
		// The splash stays open while its ad is presenting.
		assertFalse(splash.isFinishing());
	}

	@Test
	public void halfAnHourInUseEndsTheNewUsersAds() throws Exception {
		// 30 * 60 is 1800, the half hour already used. The sleep below adds 1.1 s, so the pause
		// takes the total past the limit.
		ConfMgr.setIntValue("appconfig", "acttime", 30 * 60, false); // in use for all of the first half hour
		ActivityController<MainActivity> main = AppStart.launchAgreed();
		assertTrue(LocalADMgr.getInstance().isOptimizeAd());

		Thread.sleep(1100);
		main.pause(); // and a second more

		assertFalse(LocalADMgr.getInstance().isOptimizeAd());
		// The default of true means this only passes if the pause stored false.
		assertFalse(ConfMgr.getBoolValue("appconfig", "adnewuser", true));
	}

	@Test
	public void listsTakeFeedAdsFromThePoolsFilledOnceTheMainScreenIsBack() {
		ActivityController<MainActivity> main = AppStart.launchAgreed();
		AppStart.idle(0);
		main.pause().resume(); // the splash came and went
		AppStart.idle(0);

		List<PicItem> list = pics(10);
		// The test expects a feed ad at index 3 of the ten items after this call.
		LocalADMgr.getInstance().addFeedToListV(list, PicItem.class, 5);

		Object ad = list.get(3).feedad;
		assertTrue(ad instanceof BaiduFeedAD); // a new user's lists show Baidu's ads
		assertEquals("AD", ((FeedAD) ad).getTitle());
		// doADClick returns true for the item carrying the feed ad, and the click is logged under
		// the event checked below.
		assertTrue(LocalADMgr.getInstance().doADClick(list.get(3), new View(main.get())));
		assertTrue(MobclickAgent.recorded.contains("event feedAction {action=baidu_feed_click}"));
	}

	@Test
	public void appListTakesItsFeedAdOnceTheAdManagerIsUp() {
		ConfMgr.setStringValue("appconfig", "ad_json", "{\"usejuhepicad\":\"0\"}", false); // the app list's ad from TT
		ActivityController<MainActivity> main = AppStart.launchAgreed(); // the list asked before the TT SDK was up
		AppStart.idle(0);
		main.pause().resume(); // the splash came and went: the list asks again
		AppStart.idle(0);
		main.pause().resume(); // and takes the ad the pool got

		((TabHost) main.get().findViewById(R.id.myTabHost)).setCurrentTabByTag("tab3");
		AppStart.idle(100); // a frame: the list lays out its rows
		ViewGroup list = main.get().getSupportFragmentManager().findFragmentByTag("AppFragment").getView().findViewById(R.id.waterfall_list);
		// The ad row is the last child the list laid out.
		TextView ad = list.getChildAt(list.getChildCount() - 1).findViewById(R.id.contentview);
		assertEquals("Placeholder ad", ad.getText().toString());
	}

	@Test
	public void interstitialShowsThePlaceholderUntilTapped() {
		AppStart.launchAgreed();
		AppStart.idle(0);

		LocalADMgr.getInstance().showInterAd(); // as the reader at a long chapter's end
		AppStart.idle(0);

		// getLatestDialog returns the dialog shown most recently, which is the interstitial opened
		// above.
		Dialog ad = ShadowDialog.getLatestDialog();
		assertTrue(ad.isShowing());
		tap(ad);
		assertFalse(ad.isShowing());
	}

	@Test
	public void rewardVideoGrantsTheAppsFiveCoinsOnlyOnceWatched() {
		MainActivity main = AppStart.launchAgreed().get();
		AppStart.idle(0);
		// The score is read after the start, so only the change caused by the video is counted.
		int coins = SocialMgr.getInstance().mOwnScore;

		SocialMgr.getInstance().showRewardVideo("setting", main);
		AppStart.idle(0);

		Dialog video = ShadowDialog.getLatestDialog();
		assertTrue(video.isShowing());
		// Showing the video alone grants nothing. The coins come only with the tap.
		assertEquals(coins, SocialMgr.getInstance().mOwnScore);
		tap(video);
		assertEquals(coins + 5, SocialMgr.getInstance().mOwnScore);
	}

	@Test
	public void readerBannerHoldsThePlaceholderAndCountsItsClicks() {
		AppStart.launchAgreed();

		// The banner is fetched before the looper runs, and its one child is there once the looper
		// has run.
		ViewGroup banner = (ViewGroup) LocalADMgr.getInstance().getBanner();
		AppStart.idle(0);

		assertEquals(1, banner.getChildCount());
		banner.performClick();
		assertTrue(MobclickAgent.recorded.contains("event onBannerClick"));
	}

	@Test
	public void vipOrATrialTurnsTheAdsOff() {
		ConfMgr.setIntValue("appconfig", "vipstatus", 1, false); // as the last VIP check kept it
		AppStart.launchAgreed();
		// With vipstatus 1 kept, the splash the start asks for finishes at once.
		assertTrue(AppStart.startNext().isFinishing());

		// A second start in the same test. It builds a new ad manager, so this half checks a trial
		// that is granted after the start.
		AppStart.newProcess();
		AppStart.launchAgreed();
		ModMgr.getUserMgr().setFreeVip(); // a trial code taken
		LocalADMgr.getInstance().showInterAd();
		AppStart.idle(0);

		// A null here means no dialog was shown at all.
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(LocalADMgr.getInstance().getBanner());
		assertFalse(LocalADMgr.getInstance().showSplash());
		assertFalse(LocalADMgr.getInstance().showAnimFeedAd());
		assertFalse(LocalADMgr.getInstance().showMusicListAd());
	}

	/**
	 * Ten empty items give addFeedToListV a list to place its ads into.
	 */
	private static List<PicItem> pics(int n) {
		List<PicItem> list = new ArrayList<PicItem>();
		for (int i = 0; i < n; i++) {
			list.add(new PicItem());
		}
		return list;
	}

	/** A tap on the placeholder a dialog shows. */
	private static void tap(Dialog dialog) {
		((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0).performClick();
		// Runs the work the click posted, so the dialog's dismissal or the reward takes effect
		// before the caller's checks.
		AppStart.idle(0);
	}
}
