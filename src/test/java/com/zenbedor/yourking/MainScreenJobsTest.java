/*
 * Drives the main screen through the app's normal start. Each test begins a fresh process,
 * launches the agreed main activity through AppStart, then taps tabs, header views and settings
 * items. It reads which fragment FragmentControl puts on top, or which activity the app starts.
 * The helpers keep the order the checks need: select the tab, idle, tap, idle, read, then close,
 * so that every tap starts from an empty stack. Network replies, the data folder and await come
 * from ServerCase.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.zenbedor.base.bean.AnimListItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.core.observers.INewTagObserver;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.ui.comic.MyComicFragment;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.MusicTabFragment;
import com.zenbedor.ui.setting.AboutFragment;
import com.zenbedor.ui.setting.AdviseFragment;
import com.zenbedor.ui.setting.DownFragment;
import com.zenbedor.ui.setting.HistoryFragment;
import com.zenbedor.ui.setting.MessageFragment;
import com.zenbedor.ui.setting.MyAnimFragment;
import com.zenbedor.ui.setting.MyFuPicFragment;
import com.zenbedor.ui.setting.MyMusicFragment;
import com.zenbedor.ui.setting.MyPicFragment;
import com.zenbedor.ui.setting.SettingFragment;
import com.zenbedor.ui.setting.VipInfoFragment;
import com.zenbedor.ui.setting.app.AppFragment;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.social.VipRankTipFragment;
import com.zenbedor.ui.user.CommentIndicatorFragment;
import com.zenbedor.ui.user.UserInfoActivity;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.ui.video.AnimLikeMgr;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The main screen's tabs and header and each settings item, from the program's start. */
public class MainScreenJobsTest extends ServerCase {
	/**
	 * Lists the tab content containers in tab order. Index i must match the i-th expected fragment
	 * class, which holds only when all five tabs exist.
	 */
	private static final int[] CONTENT = {R.id.tabview1, R.id.tabview2, R.id.tabview3, R.id.tabview4, R.id.tabview5};
	private final App app = (App) RuntimeEnvironment.getApplication();
	private MainActivity main;
	private TabHost tabs;

	@Before
	public void setUp() {
		AppStart.newProcess();
		// isNightMode is a static flag that a test can leave on, so it is cleared before each
		// test.
		App.isNightMode = false;
	}

	/** A returning user's start once an ad control was kept (it turns the app tab on). */
	private void start() {
		// An ad control with no delay key gives five tabs. A delay key for this version drops the
		// app tab, leaving four.
		ConfMgr.setStringValue("appconfig", "ad_json", "{}", false);
		main = AppStart.launchAgreed().get();
		AppStart.idle(0);
		tabs = main.findViewById(R.id.myTabHost);
		// Clearing the queue means open() sees only activities started by its own tap.
		shadowOf(app).clearNextStartedActivities(); // the splash
	}

	private View settings() {
		tabs.setCurrentTabByTag("tab4");
		AppStart.idle(0);
		return main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
	}

	/** Taps the item and gives back the screen it opened on top, closing it again. */
	private Class<?> open(View item) {
		item.performClick();
		AppStart.idle(0);
		// A fragment on top wins over any started activity. The activity queue is read only when
		// the stack is empty, and null comes back when the tap did neither.
		Fragment top = FragmentControl.getInstance().getTopFragment();
		if (top == null) {
			Intent started = shadowOf(app).getNextStartedActivity();
			return started == null ? null : classOf(started);
		}
		// Closing and idling leaves the stack empty, so a later open() does not mistake this
		// screen for its own.
		FragmentControl.getInstance().closeFragment();
		AppStart.idle(0);
		return top.getClass();
	}

	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			// An intent naming a missing class fails the test as an assertion rather than as a
			// checked exception.
			throw new AssertionError(e);
		}
	}

	@Test
	public void eachTabShowsOnlyItsOwnContentAndTheAppTabWaitsWhileTheAdControlDelaysIt() throws Exception {
		ConfMgr.setStringValue("appconfig", "ad_json", "{\"delayad_1.0\":\"1\"}", false); // kept, for this version (1.0)
		main = AppStart.launchAgreed().get();
		AppStart.idle(0);
		tabs = main.findViewById(R.id.myTabHost);
		assertEquals(4, tabs.getTabWidget().getTabCount());
		// With the delay in force the app tab is left out, and the settings fragment sits in the
		// fourth container.
		assertEquals(R.id.tabview4, main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getId());

		// Starts a new process so that the second launch reads the delay-free ad control that
		// start() writes.
		AppStart.newProcess();
		start();
		Class<?>[] expected = {CPIndicatorFragment.class, AnimIndicatorFragment.class, MusicTabFragment.class,
				AppFragment.class, SettingFragment.class};
		assertEquals(5, tabs.getTabWidget().getTabCount());
		for (int i = 0; i < CONTENT.length; i++) {
			tabs.setCurrentTab(i);
			AppStart.idle(0);
			Fragment shown = main.getSupportFragmentManager().findFragmentById(CONTENT[i]);
			assertEquals(expected[i], shown.getClass());
			assertTrue(shown.getView().isShown());
			for (int j = 0; j < CONTENT.length; j++) {
				// Only the selected tab's container may be shown; ShadowRealTabHost is what makes
				// TabHost hide the others.
				assertEquals(i == j, main.findViewById(CONTENT[j]).isShown());
			}
		}
	}

	@Test
	public void headerOpensLoginProfileVipRankingAndPlayerAndShowsTheBadges() throws Exception {
		// The avatar is placed in the data folder under its URL's host and path, so the face URL
		// given at login can be served.
		File face = new File(data.getRoot(), "img.example/face/1.png");
		face.getParentFile().mkdirs();
		Files.copy(new File("stubs/server/data/img.example/face/1.png").toPath(), face.toPath());
		start();
		assertEquals(LoginActivity.class, open(main.findViewById(R.id.feedback)));
		// Calls the user manager's success callback directly, as a finished login would.
		ModMgr.getUserMgr().onSuccess(3, 57, "Lin", "http://img.example/face/1.png");
		await(() -> main.findViewById(R.id.userface).isShown()); // the avatar in place of the login text
		assertFalse(main.findViewById(R.id.feedback).isShown());
		assertEquals(UserInfoActivity.class, open(main.findViewById(R.id.userface)));
		assertEquals(VipRankTipFragment.class, open(main.findViewById(R.id.baoxiang)));
		assertEquals(MusicPlayActivity.class, open(main.findViewById(R.id.musicplaypanel)));

		// syncNotify calls the attached observers before returning, so the badges are set before
		// the asserts without idling.
		MessageManager.getInstance().syncNotify(MessageID.OBSERVER_NEWTAG, new MessageManager.Caller<INewTagObserver>() {
			@Override
			public void call() {
				ob.INewTagObserver_UpdateMessage(2);
				ob.INewTagObserver_UpdateNewFans(3);
			}
		});
		assertTrue(main.findViewById(R.id.maintab_tips).isShown());
		assertEquals("3", ((TextView) main.findViewById(R.id.newfans)).getText().toString());
		settings(); // the badge is the settings tab's
		assertFalse(main.findViewById(R.id.maintab_tips).isShown());
	}

	@Test
	public void settingsItemsOpenWhatTheyName() {
		ConfMgr.setStringValue("appconfig", "server_weixin", "Cat Club", false);
		start();
		View s = settings();
		assertTrue(((TextView) s.findViewById(R.id.weixinname)).getText().toString().contains("Cat Club"));
		// The reward item opens a dialog, not a screen, so it is checked directly instead of
		// through open().
		s.findViewById(R.id.rewardpanel).performClick();
		AppStart.idle(0);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the reward video
		assertEquals(DownFragment.class, open(s.findViewById(R.id.download_panel)));
		assertEquals(HistoryFragment.class, open(s.findViewById(R.id.history_panel)));
		assertEquals(MyComicFragment.class, open(s.findViewById(R.id.local_panel)));
		AnimListItem series = new AnimListItem();
		series.id = 71;
		// Likes series 71 first, so the liked-video list has an entry to show.
		AnimLikeMgr.getInst().addAnimArrLiked(series); // as a series row's follow button does
		s.findViewById(R.id.videolike).performClick();
		AppStart.idle(0);
		Fragment liked = FragmentControl.getInstance().getTopFragment();
		assertEquals(MyAnimFragment.class, liked.getClass());
		assertEquals(71, ((VideoItem) ((PLA_AdapterView<?>) liked.getView().findViewById(R.id.waterfall_list)).getItemAtPosition(1)).id);
		// Closed by hand, since open() was not used for this item.
		FragmentControl.getInstance().closeFragment();
		assertEquals(MyMusicFragment.class, open(s.findViewById(R.id.musiclike)));
		assertEquals(MyFuPicFragment.class, open(s.findViewById(R.id.piclike)));
		assertEquals(AdviseFragment.class, open(s.findViewById(R.id.advise_panel)));
		assertEquals(AboutFragment.class, open(s.findViewById(R.id.about_panel)));
		assertEquals(BrowserActivity.class, open(s.findViewById(R.id.policy_panel)));
		assertEquals(BrowserActivity.class, open(s.findViewById(R.id.userprotocal_panel)));
		s.findViewById(R.id.evaluate_panel).performClick();
		// The rate item is read without open() because the intent's data URI, not its class, is
		// what matters.
		assertEquals("market://details?id=com.zenbedor.yourking", shadowOf(app).getNextStartedActivity().getDataString());
		// Before login, every item that needs an account leads to LoginActivity instead.
		for (int item : new int[] {R.id.login_panel, R.id.upload_panel, R.id.message_panel, R.id.mycomment_panel, R.id.buyvip}) {
			assertEquals(LoginActivity.class, open(s.findViewById(item)));
		}

		// The empty face URL plays no part; only the logged-in state matters for the items below.
		ModMgr.getUserMgr().onSuccess(3, 57, "Lin", "");
		AppStart.idle(0);
		assertTrue(s.findViewById(R.id.login_success).isShown());
		assertEquals(MyPicFragment.class, open(s.findViewById(R.id.upload_panel)));
		assertEquals(MessageFragment.class, open(s.findViewById(R.id.message_panel)));
		assertEquals(CommentIndicatorFragment.class, open(s.findViewById(R.id.mycomment_panel)));
		assertEquals(VipInfoFragment.class, open(s.findViewById(R.id.buyvip)));
		assertEquals(UserInfoActivity.class, open(s.findViewById(R.id.login_success)));
		s.findViewById(R.id.logout_panel).performClick();
		AppStart.idle(0);
		assertFalse(ModMgr.getUserMgr().isLogin());
		assertTrue(s.findViewById(R.id.logintip).isShown());
	}

	@Test
	public void clearingTheCacheEmptiesItAndShowsZero() throws Exception {
		File cached = new File(KwDirs.getDir(17), "picture.jpg");
		// 300 * 1024 = 307200 bytes, about 0.29 MB, which the cache label shows rounded as 0.3M.
		Files.write(cached.toPath(), new byte[300 * 1024]);
		start();
		View s = settings();
		TextView size = s.findViewById(R.id.cachesize);
		// await polls rather than asserting once, since the label is filled after the screen
		// opens.
		await(() -> "0.3M".contentEquals(size.getText()));

		s.findViewById(R.id.clear_cache_panel).performClick();
		await(() -> "0M".contentEquals(size.getText()));
		assertFalse(cached.exists());
	}

	@Test
	public void feedbackReachesTheServer() throws Exception {
		String advise = "api.example/php/getlist.php?act=useradvise&model=" + Build.MODEL + "&osver=" + Build.VERSION.RELEASE;
		reply(advise, "ok");
		start();
		settings().findViewById(R.id.advise_panel).performClick();
		AppStart.idle(0);
		View page = FragmentControl.getInstance().getTopFragment().getView();
		((EditText) page.findViewById(R.id.contentedit)).setText("more cats");
		((EditText) page.findViewById(R.id.qq)).setText("12345");
		page.findViewById(R.id.sendbtn).performClick();
		// Waiting for the success toast means the post has been answered.
		await(() -> "反馈成功".equals(ShadowToast.getTextOfLatestToast()));

		// The first post to that address is stored as 0001 under posted in the data folder.
		String posted = new String(Files.readAllBytes(new File(data.getRoot(), "posted/" + advise + "/0001").toPath()), "utf-8");
		// "more cats" is form-encoded twice: the space becomes + and then + becomes %2B, giving
		// more%2Bcats.
		assertTrue(posted, posted.contains("content=more%2Bcats") && posted.contains("qq=12345"));
		assertNull(FragmentControl.getInstance().getTopFragment());
	}

	@Test
	public void nightModeStaysOnANewMainScreen() {
		start();
		View night = settings().findViewById(R.id.nightswitch);
		night.performClick();
		assertTrue(night.isSelected());
		// Night mode dims the window to 0.1 brightness.
		assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0.001f);

		start(); // the main screen made anew in the same process
		night = settings().findViewById(R.id.nightswitch);
		// The static flag outlives the first screen, and the new screen must read it to show the
		// switch on and dim again.
		assertTrue(night.isSelected());
		assertEquals(0.1f, main.getWindow().getAttributes().screenBrightness, 0.001f);
		night.performClick();
		assertFalse(App.isNightMode);
		// A negative screenBrightness is Android's override-none value, so the window follows the
		// system brightness again.
		assertTrue(main.getWindow().getAttributes().screenBrightness < 0);
	}
}
