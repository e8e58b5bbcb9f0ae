/*
 * Drives the video features end to end under Robolectric: each test opens the main activity, waits
 * for the video tab's first page to list the served clips, then works through the play pager,
 * comment bar, menus, wallpaper, upload and series screens, checking toasts, dialogs, posted
 * request files and the printed request log. The per-test setup registers the classic list reply,
 * fixes every media duration and tees System.out into asked. The teardown restores the console and
 * drains the main looper. The helpers chain: videoList sets main, tapSecondVideo returns the
 * started intent, pager builds the play activity from it and sets host, and swipe moves between
 * pages.
 */
package com.zenbedor.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.ui.video.upload.UploadAnimFragment;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.ui.video.comment.CommentOtherActivity;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.provider.MediaStore;
import android.service.wallpaper.WallpaperService;
import android.widget.EditText;
import android.widget.ListView;
import com.photoselector.model.PhotoModel;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.video.list.UpAnimListActivity;
import com.zenbedor.ui.video.list.UpAnimListMgr;
import com.zenbedor.ui.video.upload.PreviewAnimActivity;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.ui.video.upload.UploadMgr;
import com.zenbedor.ui.wallpaper.LiveWallpaperService;
import org.junit.BeforeClass;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.app.WallpaperInfo;
import android.content.pm.PackageManager;
import org.robolectric.android.controller.ActivityController;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.lang.reflect.Field;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.ArrayList;

/** The video jobs from the video tab through the swipe pager, against the server stand-in. */
public class VideoJobsTest extends ServerCase {
	/**
	 * Prefix of the list request; tests append the act and paging parameters to form the exact key
	 * a reply is registered under.
	 */
	private static final String LIST = "api.host.example/php/getlist.php?act=";
	/**
	 * Set only by videoList, so tapSecondVideo and the upload and series tests must run it before
	 * reading main.
	 */
	private MainActivity main;
	/**
	 * Set by pager and kept so a test can move the play activity through its lifecycle later, as
	 * the background-play check does with pause and stop.
	 */
	private ActivityController<PlayAnimActivity> host;
	/** What the stand-in printed: one line for each request it answered. */
	private final ByteArrayOutputStream asked = new ByteArrayOutputStream();
	/**
	 * Captured when the test object is built, before videos swaps System.out, so the tee still
	 * echoes to the console and idle can put it back.
	 */
	private final PrintStream out = System.out;

	/**
	 * JUnit runs this once for the whole class, before any test instance exists.
	 */
	@BeforeClass
	public static void trustStore() throws Exception {
		makeTrustStore();
	}

	/**
	 * Runs before every test, so each test starts with the app pre-initialised, a three-clip
	 * classic list and an empty request log.
	 */
	@Before
	public void videos() throws Exception {
		((App) RuntimeEnvironment.getApplication()).preInit();
		// Every data source reports the same 60000 ms duration with zero preparation delay,
		// whatever file or URL a player is given.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// clips(603) serves videos 601, 602 and 603, so after tapping 602 the pager still has a
		// following page.
		reply(LIST + "getanimclassiclist&pagenum=1", clips(603));
		// Every byte goes to both the real console and asked; write is synchronized so bytes
		// printed from several threads at once are not interleaved inside one write.
		System.setOut(new PrintStream(new OutputStream() {
			@Override
			public synchronized void write(int b) {
				out.write(b);
				asked.write(b);
			}
		}, true));
	}

	/** The classic list's first page with the videos 601 to last (602 has 8 comments). */
	private static String clips(int last) {
		// Builds the list body by hand as JSON text; every field value is a string, as the app's
		// parser reads them here.
		StringBuilder list = new StringBuilder();
		for (int id = 601; id <= last; id++) {
			// A comma precedes every entry except the first; each entry's fields derive from its
			// id, e.g. id 602 gives .../v/602.mp4, .../t/602.jpg, des "Clip 602" and commentnum 8,
			// while every other id gets commentnum 0.
			list.append(id > 601 ? "," : "").append("{\"id\":\"").append(id).append("\",\"url\":\"http://video.example/v/").append(id)
					.append(".mp4\",\"thumb\":\"http://video.example/t/").append(id).append(".jpg\",\"tw\":\"360\",\"th\":\"640\",")
					.append("\"w\":\"360\",\"h\":\"640\",\"des\":\"Clip ").append(id).append("\",\"uid\":\"7\",\"uname\":\"Maker\",")
					.append("\"pubtime\":\"2024-01-01 10:00:00\",\"prefer\":\"3\",\"commentnum\":\"").append(id == 602 ? 8 : 0)
					.append("\",\"stat\":\"0\"}");
		}
		// total is last minus 600, so clips(603) reports 3 and clips(604) reports 4; pages stays 1
		// in both.
		return "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":" + (last - 600) + ",\"list\":[" + list + "]}}";
	}

	/**
	 * Restores the console first so nothing printed during the drain lands in asked, then idles
	 * the main looper fifty times for 20 ms each, yielding between rounds so background threads
	 * can post their results before the next test.
	 */
	@After
	public void idle() {
		System.setOut(out);
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.yield();
		}
	}

	/** The video tab's first page, once it lists the stand-in's videos. */
	private PLA_AdapterView<?> videoList() throws Exception {
		AppInfo.init();
		LocalADMgr.getInstance().requestAdVersion();
		// setup() creates, starts, resumes and shows the activity, so its fragment manager can
		// take the tab at once.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AnimIndicatorFragment tab = new AnimIndicatorFragment();
		// commitNow adds the tab synchronously, so its view and pager exist when the wait below
		// starts polling.
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview2, tab, AnimIndicatorFragment.Tag).commitNow();
		// Polls until page 0 of the tab has both a fragment and a view, because the list is looked
		// up inside that view.
		await(() -> tab.getFragmentById(0).fragment != null && tab.getFragmentById(0).fragment.getView() != null);
		((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(0);
		// In this list video items start at position 1: 601 sits at 1, 602 at 2 and 603 at 3, as
		// the assertion below and the wait on position 3 rely on.
		PLA_AdapterView<?> list = tab.getFragmentById(0).fragment.getView().findViewById(R.id.waterfall_list);
		// Position 3 holding a VideoItem means all three served clips have been loaded into the
		// adapter.
		await(() -> list.getItemAtPosition(3) instanceof VideoItem);
		assertEquals(601, ((VideoItem) list.getItemAtPosition(1)).id);
		return list;
	}

	/** A tap on the tab's second video, the intent it starts. */
	private Intent tapSecondVideo() throws Exception {
		// Position 2 is video 602 because of the offset noted in videoList.
		tap(videoList(), 2);
		// Returns the intent the tap started on main, which pager then uses to build the play
		// activity.
		return shadowOf(main).getNextStartedActivity();
	}

	private static void tap(PLA_AdapterView<?> list, int position) throws Exception {
		// getDeclaredMethod with setAccessible reaches performItemClick whatever its access, so
		// the item click listener runs just as for a real tap.
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		// The list itself stands as the clicked view and the position doubles as the row id.
		click.invoke(list, list, position, (long) position);
	}

	private AnimPageFragment pager(Intent play) {
		// The controller is kept in host so later lifecycle calls act on this same activity.
		host = Robolectric.buildActivity(PlayAnimActivity.class, play).setup();
		PlayAnimActivity act = host.get();
		// Lets posted work run so the page fragment is in R.id.container before it is looked up.
		ShadowLooper.idleMainLooper();
		AnimPageFragment page = (AnimPageFragment) act.getSupportFragmentManager().findFragmentById(R.id.container);
		// Snapping to position 0 before returning sets the page's current video and holder, so
		// tests can read animitem and click curholder's buttons right away.
		swipe(page, 0);
		return page;
	}

	@Test
	public void tabListsVideosAndThePagerShowsTheTappedOneThenTheNext() throws Exception {
		Intent play = tapSecondVideo();
		assertEquals(PlayAnimActivity.class.getName(), play.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<VideoItem> arr = (ArrayList<VideoItem>) play.getBundleExtra("anim").getSerializable("animarr");
		// Only the tapped video and those after it, 602 and 603, are passed, out of the three
		// listed; the pager's positions 0 and 1 then show them.
		assertEquals(2, arr.size());
		AnimPageFragment page = pager(play);
		assertEquals(602, page.animitem.id);
		swipe(page, 1);
		assertEquals(603, page.animitem.id);
	}

	/** Scrolls the pager to the position and lets its snap pick the page, as a swipe ends. */
	private static void swipe(AnimPageFragment page, int pos) {
		// Measuring at exactly 480 by 800 and laying out makes the recycler create the child at
		// the scrolled position; findSnapView then picks that child, and the assertions after each
		// swipe show the page's animitem follows it.
		RecyclerView rv = page.getView().findViewById(R.id.recycler);
		rv.scrollToPosition(pos);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		page.snapHelper.findSnapView(rv.getLayoutManager());
	}

	/** A like is sent to the stand-in when the viewer leaves the video. */
	@Test
	public void likeArrivesWhenTheViewerSwipesOn() throws Exception {
		// Registers the reply for video 602's like request.
		reply("app.example/php/server.php?act=likeanim&rid=602", "success");
		// Logs a user in with id 5, unlike the clips' maker uid 7, so this viewer does not own the
		// videos.
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		// The like is recorded locally at once, but it only counts as logged after the viewer
		// leaves the video.
		page.curholder.likebtn.performClick();
		assertTrue(AnimLikeMgr.getInst().isAnimLiked(page.animitem));
		// The item is kept because swipe switches page.animitem to 603.
		VideoItem liked = page.animitem;
		swipe(page, 1);
		// Waits for the like of 602 to be logged, which happens only after the swipe to 603.
		await(() -> AnimLikeMgr.getInst().isLogLiked(liked));
		assertTrue(AnimLikeMgr.getInst().isLogLiked(liked));
	}

	/** A comment with another video picked in CommentOtherActivity arrives with that video. */
	@Test
	public void commentWithAnAttachedVideoArrives() throws Exception {
		// Serves video 602 an empty comment list so the comment panel can open without errors.
		reply("api.host.example/php/getlist.php?act=getanimcomments&animid=602&pagenum=1&pagesize=30",
				"{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":0,\"list\":[]}}");
		reply("mobile.example/animcommentpublish", "{\"success\":\"ok\"}");
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		// Opens the comment panel, which holds otherbtn, commentbar and sendbtn.
		page.curholder.commentshowbtn.performClick();
		page.getView().findViewById(R.id.otherbtn).performClick();
		// otherbtn starts CommentOtherActivity; its result is then delivered by hand rather than
		// by running that screen.
		Intent pick = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals(CommentOtherActivity.class.getName(), pick.getComponent().getClassName());
		VideoItem other = new VideoItem();
		other.id = 601;
		other.thumb = "http://video.example/t/601.jpg";
		Bundle para = new Bundle();
		para.putSerializable("videoarr", new ArrayList<>(Arrays.asList(other)));
		// Request code 2 and result code 2, with the picked videos under "videoarr" inside the
		// "para" bundle; the series test delivers the same shape.
		page.onActivityResult(2, 2, new Intent().putExtra("para", para));
		assertEquals(601, page.othercommentvideo.id);
		((TextView) page.getView().findViewById(R.id.commentbar)).setText("Look at this");
		page.getView().findViewById(R.id.sendbtn).performClick();
		// The body goes out encrypted by the app's transport; the attached video is cleared once the stand-in took it.
		File posted = new File(data.getRoot(), "posted/mobile.example/animcommentpublish/0001");
		// Both conditions are polled together because clearing the attached video follows the
		// successful post.
		await(() -> posted.exists() && page.othercommentvideo == null);
		assertTrue(posted.exists());
		assertEquals(null, page.othercommentvideo);
	}

	/** A comment sent just before the viewer swipes on is confirmed once the stand-in took it. */
	@Test
	public void commentSentBeforeASwipeIsConfirmed() throws Exception {
		reply("api.host.example/php/getlist.php?act=getanimcomments&animid=602&pagenum=1&pagesize=30",
				"{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":0,\"list\":[]}}");
		reply("mobile.example/animcommentpublish", "{\"success\":\"ok\"}");
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		page.curholder.commentshowbtn.performClick();
		TextView bar = page.getView().findViewById(R.id.commentbar);
		bar.setText("Nice one");
		page.getView().findViewById(R.id.sendbtn).performClick();
		// The swipe comes right after send, so the confirmation must arrive even though the page
		// has moved on to 603.
		swipe(page, 1);
		// The expected toast text is compared exactly.
		await(() -> "发送评论成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("发送评论成功", ShadowToast.getTextOfLatestToast());
		// The comment bar is emptied along with the confirmation.
		assertEquals("", bar.getText().toString());
	}

	/** A non-VIP viewer without coins gets the VIP wall on the download button and the coin prompt in the menu. */
	@Test
	public void downloadIsRefusedToANonVipWithoutCoins() throws Exception {
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		// The download button answers the non-VIP viewer with an alert dialog, whose message is
		// checked exactly.
		page.curholder.downloadbtn.performClick();
		assertEquals("暂时只支持会员下载哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		page.curholder.morebtn.performClick();
		// The menu's save entry takes a separate path that checks coins and ends with a different
		// alert.
		ShadowDialog.getLatestDialog().findViewById(R.id.savepanel).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您的金币不足"));
		// curdownanim staying null shows no download was started by either path.
		assertEquals(null, AnimLikeMgr.getInst().curdownanim);
	}

	/** The maker deletes a video from the tab's list; the stand-in gets the maker and the video. */
	@Test
	public void ownVideoDeleteArrives() throws Exception {
		// The reply is keyed by the delete request whose data is aes of uid 7 and rid 601, so only
		// a request carrying the maker and the video reaches it.
		reply("app.example/php/server.php?act=delanim1&data=" + aes("uid", "7", "rid", "601"), "ok");
		// Logs in as user 7, the uid every served clip carries, so the list shows delete views on
		// own videos.
		ModMgr.getUserMgr().onSuccess(3, 7, "Maker", "");
		PLA_AdapterView<?> list = videoList();
		// A 2000-pixel-tall layout gives every one of the three cells a child view to search.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		View del = null;
		// Scans the children for a deleteview tagged with video 601 and stops once one is found.
		for (int i = 0; i < list.getChildCount() && del == null; i++) {
			View v = list.getChildAt(i).findViewById(R.id.deleteview);
			del = v != null && v.getTag() instanceof VideoItem && ((VideoItem) v.getTag()).id == 601 ? v : null;
		}
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Confirms the delete in the alert; without the positive button no request is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> "删除成功,刷新列表即可消失".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功,刷新列表即可消失", ShadowToast.getTextOfLatestToast());
	}

	/** After an upload from the video tab, the tab refuses more uploads past server_upload_max. */
	@Test
	public void videoTabCountsItsUploadsAgainstTheLimit() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// A limit of 1 means the single upload below already reaches it.
		ConfMgr.setIntValue("appconfig", "server_upload_max", 1, false);
		ModMgr.getUserMgr().onSuccess(3, 5, "Maker", "");
		videoList();
		AnimIndicatorFragment tab = AnimIndicatorFragment.getInstance();
		// The floating button opens a dialog whose uploadanim entry shows UploadAnimFragment under
		// the tag looked up below.
		tab.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadanim).performClick();
		ShadowLooper.idleMainLooper();
		UploadAnimFragment upload = (UploadAnimFragment) main.getSupportFragmentManager().findFragmentByTag("UploadAnimFragment");
		// Only source is set; the picked video is handed over as the local picker would.
		com.zenbedor.ui.video.upload.AnimInfo picked = new com.zenbedor.ui.video.upload.AnimInfo();
		picked.source = "网络";
		upload.setAnimInfo(picked); // as LocalAnimFragment hands the picked video back
		upload.onUploadFinish(true); // as UploadMgr reports the stand-in's "success"
		ShadowLooper.idleMainLooper();
		// The second attempt must be refused with the exact toast, since the count now equals the
		// limit of 1.
		tab.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadanim).performClick();
		assertEquals("不要刷屏哦，过会儿再发布吧", ShadowToast.getTextOfLatestToast());
	}

	/** A video with 8 comments shows its hot comments over the picture; a like of one arrives; the menu turns them off. */
	@Test
	public void hotCommentsShowAndTheirLikeArrives() throws Exception {
		// Video 602 carries commentnum 8 in the served list, which is the video whose hot comments
		// are asked for here.
		reply(LIST + "getanimhotcomments&animid=602&pagenum=1&pagesize=30", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":1,"
				+ "\"list\":[{\"id\":\"77\",\"uid\":\"9\",\"user\":\"Fan\",\"content\":\"Best clip\",\"prefer\":\"2\"}]}}");
		// The like names the video 602, the comment 77 and that comment's author 9, all taken from
		// the hot comment above.
		reply("web.example/php/server.php?act=likeanimcomment&animid=602&rid=77&userid=9", "success");
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		View overlay = page.curholder.floatpanel;
		// The overlay shows once the hot comments have loaded, so it is awaited rather than read
		// at once.
		await(() -> overlay.getVisibility() == View.VISIBLE);
		assertEquals("Best clip", ((TextView) overlay.findViewById(R.id.contentview)).getText().toString());
		overlay.findViewById(R.id.commentlikebtn).performClick();
		await(() -> CommentLikeMgr.getInst().isAnimCommentLiked("77"));
		assertTrue(CommentLikeMgr.getInst().isAnimCommentLiked("77"));
		page.curholder.morebtn.performClick();
		// The hot comment panel hides the overlay and stores the setting false under "appconfig",
		// which the last assertion reads with a default of true.
		ShadowDialog.getLatestDialog().findViewById(R.id.hotcommentpanel).performClick();
		assertEquals(View.INVISIBLE, overlay.getVisibility());
		assertTrue(!ConfMgr.getBoolValue("appconfig", "showanimhotcomment", true));
	}

	/** Share says it is not available; the menu's report arrives with the video and the reason; background play keeps playing. */
	@Test
	public void shareReportAndBackgroundPlayFromThePage() throws Exception {
		// Serves four videos so the pager has a third page, 604, to report.
		reply(LIST + "getanimclassiclist&pagenum=1", clips(604)); // a reported video leaves the lists of the run
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		// Position 2 is 604, the third of the passed videos 602, 603 and 604.
		swipe(page, 2);
		page.curholder.rootview.findViewById(R.id.sharebtn).performClick();
		assertEquals("分享功能暂不可用", ShadowToast.getTextOfLatestToast());
		page.curholder.morebtn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
		android.app.AlertDialog reasons = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		// Picks the list's position 1 before confirming; the request below shows it as reason=SEX.
		shadowOf(reasons.getListView()).performItemClick(1);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The request log is matched by the GET line the client printed to System.out, which the
		// tee copied into asked.
		String report = "GET api.example/server/setproperty.php?act=reportanim&reason=SEX&rid=604";
		await(() -> asked.toString().contains(report));
		assertTrue(asked.toString().contains(report));

		page.curholder.morebtn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.playbackgroundpanel).performClick();
		// After the tap the panel label reads the turn-off text, showing background play is now
		// on.
		assertEquals("关闭后台播放", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.playbackground)).getText().toString());
		// The activity is paused and stopped, and the shared VideoControl still reports playing.
		host.pause().stop();
		assertTrue(VideoControl.getInstance().isPlaying());
		// A second tap on the same panel turns background play off again.
		ShadowDialog.getLatestDialog().findViewById(R.id.playbackgroundpanel).performClick();
		assertTrue(!VideoControl.getInstance().isPlayBackgroud());
	}

	/**
	 * The page's wallpaper button downloads the video and opens the system's preview of the app's live wallpaper;
	 * its engine plays the downloaded file, muted at first, and plays the sound once the dialog's mute is turned off.
	 */
	@Test
	@Config(shadows = Wallpapers.class)
	public void wallpaperPlaysTheDownloadedVideoAndFollowsMute() throws Exception {
		// The reply body becomes the downloaded video's bytes, which are compared with the saved
		// file below.
		reply("video.example/v/602.mp4", "clip 602");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE, "android.permission.SET_WALLPAPER_COMPONENT");
		// Registers a live wallpaper picker so the change-live-wallpaper intent resolves to an
		// activity.
		ResolveInfo picker = new ResolveInfo();
		picker.activityInfo = new ActivityInfo();
		picker.activityInfo.packageName = "com.android.wallpaper.livepicker";
		picker.activityInfo.name = "com.android.wallpaper.livepicker.LiveWallpaperChange";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER), picker);
		AnimPageFragment page = pager(tapSecondVideo());
		page.curholder.tagbtnpanel.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A one-element array lets the lambda store the intent it found while polling.
		Intent[] preview = new Intent[1];
		await(() -> (preview[0] = shadowOf(page.getActivity()).getNextStartedActivity()) != null);
		ComponentName wallpaper = preview[0].getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
		assertEquals(LiveWallpaperService.class.getName(), wallpaper.getClassName());
		// The video is saved as DCIM/wallpaper/602.mp4, named by the video id.
		File file = new File(android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM), "wallpaper/602.mp4");
		assertEquals("clip 602", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

		// What the system does once the user applies it: the wallpaper is set and its engine gets a surface.
		for (ResolveInfo r : page.getActivity().getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setComponent(wallpaper), PackageManager.GET_META_DATA)) {
			Wallpapers.set = new WallpaperInfo(page.getActivity(), r);
		}
		// The engine's callbacks run in the order the system uses: create, then surface created,
		// then the looper is drained so posted playback starts.
		WallpaperService service = Robolectric.buildService(LiveWallpaperService.class).create().get();
		WallpaperService.Engine engine = service.onCreateEngine();
		engine.onCreate(engine.getSurfaceHolder());
		engine.onSurfaceCreated(engine.getSurfaceHolder());
		ShadowLooper.idleMainLooper();
		// Reads the engine's private mPlayer field, then that object's mMediaPlayer, to reach the
		// player in use.
		MediaPlayer player = (MediaPlayer) field(field(engine, "mPlayer"), "mMediaPlayer");
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		// Left volume 0 shows the wallpaper starts muted.
		assertEquals(0f, shadowOf(player).getLeftVolume(), 0);

		page.curholder.tagbtnpanel.performClick();
		// Turning mute off in the page's wallpaper dialog reaches the running engine's player,
		// whose volume rises to 1.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.mutebtn).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(1f, shadowOf(player).getLeftVolume(), 0);
	}

	/** The system's wallpaper setting (Robolectric's own shadow of WallpaperManager needs a class SDK 35 lacks). */
	@Implements(WallpaperManager.class)
	public static class Wallpapers {
		/**
		 * Static, so the value is held for the whole class; only the wallpaper test sets it.
		 */
		static WallpaperInfo set;

		@Implementation
		protected WallpaperInfo getWallpaperInfo() {
			return set;
		}
	}

	/**
	 * getDeclaredField searches only the object's own runtime class, so a field declared in a
	 * superclass is not found and an exception is thrown.
	 */
	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/** The menu's tag panel (hidden by the menu, wired as it is) opens the tag screen; the picked tag arrives. */
	@Test
	public void tagArrives() throws Exception {
		// The reply is keyed by the tag request whose data is aes of animid 602 and tagid 2.
		reply("api.videohub.example/phpapi/server.php?act=taganim&data=" + aes("animid", "602", "tagid", "2"), "success");
		AnimPageFragment page = pager(tapSecondVideo());
		page.curholder.morebtn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.tagsetpanel).performClick();
		Intent tag = shadowOf(page.getActivity()).getNextStartedActivity();
		// The tag screen is built from the started intent, since no activity is launched for real.
		AnimTagActivity act = Robolectric.buildActivity(AnimTagActivity.class, tag).setup().get();
		ListView tags = act.findViewById(R.id.taglist);
		// Picks the list's position 1 before confirming with okbtn.
		shadowOf(tags).performItemClick(1);
		act.findViewById(R.id.okbtn).performClick();
		await(() -> "投稿成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("投稿成功", ShadowToast.getTextOfLatestToast());
	}

	/** A video from the media store is picked, previewed and published: file and cover reach the store, the record is posted. */
	@Test
	public void uploadPutsTheVideoAndItsCoverAndPostsTheRecord() throws Exception {
		// Registers the reply for the upload record.
		reply("upload.example/appphp/uploaddata.php?act=uploadanim", "success");
		File clip = data.newFile("clip.mp4");
		// 4096 zero bytes make the clip, which the form must report as filesize=4096.
		Files.write(clip.toPath(), new byte[4096]);
		// A cover image is placed in KwDirs directory 6 under the clip path's hashCode plus
		// ".jpg".
		Files.copy(new File("stubs/server/data/img.example/face/1.png").toPath(),
				new File(KwDirs.getDir(6) + clip.getPath().hashCode() + ".jpg").toPath(), StandardCopyOption.REPLACE_EXISTING);
		// One media row: the clip path and a duration of 12000 ms, which the form must carry as
		// dur=12.
		MatrixCursor media = new MatrixCursor(new String[] {"_data", "duration"});
		media.addRow(new Object[] {clip.getPath(), 12000});
		// Every query against the media store authority now returns these rows, whatever its
		// arguments.
		org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new Rows(media));
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ModMgr.getUserMgr().onSuccess(3, 5, "Maker", "");
		videoList();
		AnimIndicatorFragment.getInstance().getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadanim).performClick();
		ShadowLooper.idleMainLooper();
		View upload = FragmentControl.getInstance().getTopFragment().getView();
		upload.findViewById(R.id.addanim).performClick();
		ShadowLooper.idleMainLooper();
		// After addanim the top fragment is the local picker, whose list is awaited until position
		// 1 holds an entry.
		PLA_AdapterView<?> local = FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.waterfall_list);
		await(() -> local.getItemAtPosition(1) != null);
		tap(local, 1);
		ShadowLooper.idleMainLooper();
		upload.findViewById(R.id.playanim).performClick();
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(PreviewAnimActivity.class.getName(), preview.getComponent().getClassName());
		assertEquals(clip.getPath(), preview.getStringExtra("url"));
		// The preview activity is run through setup, pause and destroy so its lifecycle completes
		// before publishing.
		Robolectric.buildActivity(PreviewAnimActivity.class, preview).setup().pause().destroy();
		((EditText) upload.findViewById(R.id.contentedit)).setText("My own clip");
		// tv_Right publishes, and the success toast is awaited below.
		upload.findViewById(R.id.tv_Right).performClick();

		await(() -> "发布成功,请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		// The saved form is URL-decoded once before its fields are checked.
		String form = URLDecoder.decode(new String(Files.readAllBytes(new File(data.getRoot(),
				"posted/upload.example/appphp/uploaddata.php?act=uploadanim/0001").toPath()), StandardCharsets.UTF_8), "utf-8");
		for (String field : new String[] {"des=My own clip", "uid=5", "source=本地", "filesize=4096", "dur=12", "type=mp4"}) {
			// Wrapping the form in ampersands lets the first and last fields match as whole fields
			// too.
			assertTrue(form, ("&" + form + "&").contains("&" + field + "&"));
		}
		// Extracts the token parameter's value, which names the stored video and its thumbnail.
		String token = form.replaceFirst("(?s).*(^|&)token=([^&]*).*", "$2");
		// The stored video is exactly the 4096-byte clip and its "_thumb" file is non-empty, so
		// both file and cover were uploaded.
		assertEquals(4096, new File(data.getRoot(), "upload.host.example/tmp/" + token).length());
		assertTrue(new File(data.getRoot(), "upload.host.example/tmp/" + token + "_thumb").length() > 0);
	}

	/** An upload whose video file is gone ends as failed, so the next upload is not refused as busy. */
	@Test
	public void uploadOfAGoneFileFailsAndTheNextIsTaken() throws Exception {
		ModMgr.getUserMgr().onSuccess(3, 5, "Maker", "");
		com.zenbedor.ui.video.upload.AnimInfo gone = new com.zenbedor.ui.video.upload.AnimInfo();
		// The path under the data root points at a file that is never created.
		gone.filepath = new File(data.getRoot(), "gone.mp4").getPath();
		gone.source = "本地";
		ArrayList<Boolean> finished = new ArrayList<>();
		// The delegate only records each finish result, in order.
		UploadDelegate shown = new UploadDelegate() {
			@Override public void onUploadStart() {}
			@Override public void onUploadFinish(boolean success) { finished.add(success); }
			@Override public void onUploadProgress(int percent) {}
		};
		UploadMgr.getInstance().uploadAnim(gone, shown);
		await(() -> finished.size() == 1);
		// The second upload must still be accepted, so the first must have finished rather than
		// left the manager busy.
		UploadMgr.getInstance().uploadAnim(gone, shown);
		await(() -> finished.size() == 2);
		assertEquals(Arrays.asList(false, false), finished);
	}

	/** The system's media store with the rows given. */
	private static final class Rows extends android.content.ContentProvider {
		private final android.database.Cursor rows;

		Rows(android.database.Cursor rows) {
			this.rows = rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public android.database.Cursor query(android.net.Uri u, String[] p, String s, String[] a, String o) { return rows; }
		@Override public String getType(android.net.Uri u) { return null; }
		@Override public android.net.Uri insert(android.net.Uri u, android.content.ContentValues v) { return null; }
		@Override public int delete(android.net.Uri u, String s, String[] a) { return 0; }
		@Override public int update(android.net.Uri u, android.content.ContentValues v, String s, String[] a) { return 0; }
	}

	/** The series tab's first cell opens the series screen; with a cover and three videos the series arrives. */
	@Test
	public void seriesWithACoverAndThreeVideosArrives() throws Exception {
		// Registers the reply for the series creation request.
		reply("anim.example/api/server.php?act=createanimlist", "{\"success\":\"ok\"}");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ModMgr.getUserMgr().onSuccess(3, 5, "Maker", "");
		videoList();
		AnimIndicatorFragment tab = AnimIndicatorFragment.getInstance();
		((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(4);
		await(() -> tab.getFragmentById(4).fragment != null && tab.getFragmentById(4).fragment.getView() != null);
		PLA_AdapterView<?> series = tab.getFragmentById(4).fragment.getView().findViewById(R.id.waterfall_list);
		// Position 1 is the series tab's first cell, which starts UpAnimListActivity.
		tap(series, 1);
		Intent make = shadowOf(main).getNextStartedActivity();
		assertEquals(UpAnimListActivity.class.getName(), make.getComponent().getClassName());
		UpAnimListActivity act = Robolectric.buildActivity(UpAnimListActivity.class, make).setup().get();
		((EditText) act.findViewById(R.id.titleview)).setText("My series");
		((EditText) act.findViewById(R.id.desview)).setText("Three clips of mine, one after another");
		File cover = data.newFile("cover.png");
		Files.copy(new File("stubs/server/data/img.example/face/1.png").toPath(), cover.toPath(), StandardCopyOption.REPLACE_EXISTING);
		act.findViewById(R.id.addpicbtn).performClick();
		// Delivers the photo picker's result with RESULT_OK and one PhotoModel for the cover file.
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK,
				new Intent().putExtra("photos", new ArrayList<>(Collections.singletonList(new PhotoModel(cover.getPath())))));
		act.findViewById(R.id.addanimview).performClick();
		ArrayList<VideoItem> picked = new ArrayList<>();
		for (int id = 601; id <= 603; id++) {
			VideoItem v = new VideoItem();
			v.id = id;
			picked.add(v);
		}
		Bundle para = new Bundle();
		para.putSerializable("videoarr", picked);
		// Delivers the three picked videos 601 to 603 with result code 2 under "videoarr" in
		// "para".
		shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, 2, new Intent().putExtra("para", para));
		act.findViewById(R.id.tv_Right).performClick();

		// The screen finishing marks the submission as done.
		await(() -> act.isFinishing());
		assertEquals("提交成功，请等待审核", ShadowToast.getTextOfLatestToast());
		String form = new String(Files.readAllBytes(new File(data.getRoot(),
				"posted/anim.example/api/server.php?act=createanimlist/0001").toPath()), StandardCharsets.UTF_8);
		// The data value is URL-decoded twice, then decrypted with EasyAES into the JSON record.
		String json = EasyAES.decryptString(URLDecoder.decode(URLDecoder.decode(form.replaceFirst("(?s).*(^|&)data=([^&]*).*", "$2"), "utf-8"), "utf-8"));
		assertTrue(json, json.contains("\"rids\":\"601,602,603\"") && json.contains("\"title\":\"My series\""));
		// The token in the record names the stored cover, whose length must equal the source
		// file's.
		String token = json.replaceFirst(".*\"token\":\"([^\"]*)\".*", "$1");
		assertEquals(cover.length(), new File(data.getRoot(), "upload.host.example/tmp/animlist/thumb/" + token).length());
	}

	/** A series whose cover file is gone ends as failed, so the next series is not refused. */
	@Test
	public void seriesWithAGoneCoverFailsAndTheNextIsTaken() throws Exception {
		ModMgr.getUserMgr().onSuccess(3, 5, "Maker", "");
		// The cover path points at a file that is never created.
		String gone = new File(data.getRoot(), "gone.png").getPath();
		ArrayList<Boolean> results = new ArrayList<>();
		// Empty video list and a missing cover; each call must end by passing false to the
		// callback.
		UpAnimListMgr.getInstance().uploadanimlist("My series", "Three clips of mine, one after another", gone, new ArrayList<>(), results::add);
		await(() -> results.size() == 1);
		// The second call must still be taken, showing the failed first one did not leave the
		// manager busy.
		UpAnimListMgr.getInstance().uploadanimlist("My series", "Three clips of mine, one after another", gone, new ArrayList<>(), results::add);
		await(() -> results.size() == 2);
		assertEquals(Arrays.asList(false, false), results);
	}
}
