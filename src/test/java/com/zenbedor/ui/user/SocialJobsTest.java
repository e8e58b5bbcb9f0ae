/*
 * Exercises the app's profile, follow, report, comment, reminder, admin, coin and avatar flows
 * under Robolectric, driving real screens by clicks, touches and dialog buttons. Each test first
 * sets, through reply and aes from ServerCase, the answer for the exact request it expects, so a
 * request with other fields is not answered the same way. Posted bodies kept under the data root's
 * posted folder are then read back, URL-decoded and decrypted. Singletons such as the user,
 * social, comment, report and like managers keep their state across tests in one process, so a
 * test logs in or sets scores before acting.
 */
package com.zenbedor.ui.user;

import static com.zenbedor.ui.music.service.MusicJobsTest.layout;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.yalantis.ucrop.UCropActivity;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.ui.comic.ComicInfoFragment;
import com.zenbedor.ui.comic.CommentLikeMgr;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.PicLikeMgr;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.emojinet.RequestDispatcher;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.social.BrowserActivity;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.TapLikeMgr;
import com.zenbedor.ui.taptap.ui.MakeTapActivity;
import com.zenbedor.ui.taptap.ui.TapReadActivity;
import com.zenbedor.ui.video.AnimLikeMgr;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Profile, social, comment and report jobs from their screens, against the server stand-in with the shipped data. */
public class SocialJobsTest extends ServerCase {
	/**
	 * Prefix of the social request keys: an act name, then "&data=" with the aes-built fields,
	 * makes the full key passed to reply.
	 */
	private static final String SOCIAL = "api.app.example/php/community/social.php?act=";
	/**
	 * Rebuilt for every test by setUp and replaced by agreedStart; openProfile and the own-profile
	 * tests take the intents it starts from its shadow.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// The data is copied before the activity is built, so anything MainActivity reads or asks
		// for during setup() already finds it.
		copyShippedData();
		// setup() runs create, start and resume, so the activity's fragments and views exist once
		// this returns.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void idle() throws Exception {
		// Lets requests still under way hand their replies to the main thread.
		long end = System.currentTimeMillis() + 1000;
		// The condition only turns true once the wall clock passes end, so this always waits about
		// one second after every test, however fast the test was.
		await(() -> System.currentTimeMillis() > end);
	}

	/** Whether the toast shows the text while the main looper runs, within 10 s. */
	private static boolean toasted(String text) throws InterruptedException {
		// A one-element array lets the lambda set a flag it cannot reassign as a local.
		boolean[] seen = {false};
		// The flag latches with |=, so a later toast that replaces the wanted one while await
		// keeps polling does not undo a match already seen.
		await(() -> seen[0] |= text.equals(ShadowToast.getTextOfLatestToast()));
		return seen[0];
	}

	private static void login() {
		// User 57 named Lin is the identity the request keys below carry as uid, from or userid;
		// the other arguments are passed as they stand.
		ModMgr.getUserMgr().onSuccess(3, 57, "Lin", "");
	}

	/** Opens user 1's profile as the app does and lays it out, so the tabs' pages are made. */
	private UserInfoActivity openProfile() {
		// Id 1 is the user whose shipped lists and counts the profile requests read, matching the
		// keys with userid=1 or rid=1.
		UserItem user = new UserItem();
		user.id = 1;
		// The profile is started from main, so its intent is the next one queued on main's shadow;
		// an intent queued there earlier and not taken would be picked up instead.
		SocialMgr.getInstance().showUserActivity(user);
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		// Laying out makes the ViewPager create its pages, without which the tab fragments would
		// not exist.
		layout(profile);
		return profile;
	}

	private static MyFragment tab(UserInfoActivity profile, int i) throws Exception {
		((CustomViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(i);
		layout(profile);
		// The tag follows FragmentPagerAdapter's scheme of "android:switcher:", the pager's id and
		// the position, which is how the page fragments are found without a reference to the
		// adapter.
		MyFragment f = (MyFragment) profile.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
		// A picture tab counts as ready once its dispatcher exists and is no longer requesting;
		// every other tab counts as ready once its list has rows or its empty view shows, so an
		// empty tab also returns.
		await(() -> f instanceof UserPicFragment ? ((UserPicFragment) f).m_dispatcher != null
				&& !((UserPicFragment) f).m_dispatcher.isRequesting()
				: f.recyclerView.getAdapter().getItemCount() > 0 || f.rootView.findViewById(R.id.emptyview).isShown());
		return f;
	}

	/** The first row of the tab's list, as its adapter binds it. */
	private static View bound(MyFragment f) {
		// The row is made outside the RecyclerView's own layout, so the view is not attached;
		// clicks on it still reach the listeners the adapter set while binding.
		RecyclerView.Adapter adapter = f.recyclerView.getAdapter();
		// Uses position 0's view type, so a list with header rows of another type would bind that
		// kind of holder; the tab must hold at least one item.
		RecyclerView.ViewHolder holder = adapter.createViewHolder(f.recyclerView, adapter.getItemViewType(0));
		adapter.bindViewHolder(holder, 0);
		return holder.itemView;
	}

	private static int count(MyFragment f) {
		return f.recyclerView.getAdapter().getItemCount();
	}

	/** The header, the four tabs and the fans list come from the stand-in. */
	@Test
	public void profileShowsTheUsersListsAndFans() throws Exception {
		// Header fields arrive after the profile request returns, so the fan count is waited for
		// before the name is checked.
		UserInfoActivity profile = openProfile();
		await(() -> "2".equals(((TextView) profile.findViewById(R.id.fannum)).getText().toString()));
		assertEquals("User 1", ((TextView) profile.findViewById(R.id.user_name_tv)).getText().toString());
		UserPicFragment pics = (UserPicFragment) tab(profile, 0);
		// Tab 0 is pictures, with picture 301 first; tab 1 has no items, tab 2 has two and tab 3
		// has one.
		assertEquals(301, pics.totalresponse.funnyPicList.get(0).id);
		assertTrue(tab(profile, 1).rootView.findViewById(R.id.emptyview).isShown());
		assertEquals(2, count(tab(profile, 2)));
		assertEquals(1, count(tab(profile, 3)));

		// The fans panel starts FansActivity from the profile; it is built from that same intent
		// so it lists user 1's fans.
		profile.findViewById(R.id.fanspanel).performClick();
		Intent fans = shadowOf(profile).getNextStartedActivity();
		assertEquals(FansActivity.class.getName(), fans.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(FansActivity.class, fans).setup().get();
		layout(list);
		me.maxwin.view.XListView users = list.findViewById(R.id.waterfall_list);
		// Waiting for at least four and then asserting exactly four makes a list that grows past
		// four fail instead of passing early.
		await(() -> users.getCount() >= 4);
		assertEquals(4, users.getCount());
	}

	/** A follow and a report of the user arrive with the fields the server reads; cancelling unfollow frees the buttons. */
	@Test
	public void followAndReportFromTheProfile() throws Exception {
		// Logging in first is needed because the follow and report keys carry from=57; a
		// logged-out click would ask with other fields or not at all.
		login();
		reply(SOCIAL + "followuser&data=" + aes("to", "1", "from", "57"), "success");
		// The report key carries reason 2 while the dialog below picks list position 1, so the
		// reason sent is position plus one in this case.
		reply(SOCIAL + "reportuser&data=" + aes("to", "1", "from", "57", "reason", "2", "para", ""), "success");
		UserInfoActivity profile = openProfile();
		View follow = profile.findViewById(R.id.followbtn);
		follow.performClick();
		// The follow answer is handled off the click, so the toast is awaited before the selected
		// state is checked.
		await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follow.isSelected());

		// A second click on the followed button asks to unfollow; the negative button cancels, and
		// idling the looper runs what the cancel posts so the button is clickable again.
		follow.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(follow.isClickable());

		profile.findViewById(R.id.title_more_btn).performClick();
		// The more button opens a sheet whose report panel opens the reason list; both dialogs are
		// taken as the latest one Robolectric saw.
		ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
		android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		reasons.getListView().performItemClick(null, 1, 1);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toasted("举报成功,谢谢"));
		// The reason dialog's title names the reported user, checked after the report so the
		// dialog is the same one that sent it.
		assertEquals("您要举报用户“User 1”，请选择原因：", shadowOf(reasons).getTitle().toString());
	}

	/** A comment arrives with its fields; the same text again, an empty one and a logged-out one are refused. */
	@Test
	public void pictureCommentArrivesAndARepeatIsRefused() throws Exception {
		PicItem pic = new PicItem();
		pic.id = 301;
		// Key of the picture comment post; the same key is used as the folder of posted bodies
		// under the data root.
		String posted = "comments.example/fcphp/community/comment.php?act=postpiccomment";
		reply(posted, "{\"success\":\"ok\"}");
		// Posted before login: after idling no body is kept under the post folder, so a logged-out
		// comment is never sent.
		CommentMgr.getInst().postPicComment("Lovely lines", "", pic, null, null);
		ShadowLooper.idleMainLooper();
		assertFalse(new File(data.getRoot(), "posted/" + posted).exists());

		login();
		AtomicReference<Boolean> sent = new AtomicReference<>();
		// The callback receives the outcome, and await holds until it has been called with any
		// value.
		CommentMgr.getInst().postPicComment("Lovely lines", "", pic, null, sent::set);
		await(() -> sent.get() != null);
		// 0001 is the first kept post to that key; the first five characters are skipped, then the
		// rest is URL-decoded, decrypted with EasyAES and read as JSON.
		String kept = new String(Files.readAllBytes(new File(data.getRoot(), "posted/" + posted + "/0001").toPath()),
				StandardCharsets.UTF_8);
		Map<String, String> json = JsonUtils.jsonToMap(EasyAES.decryptString(URLDecoder.decode(kept.substring(5), "utf-8")));
		assertEquals("57", json.get("uid"));
		assertEquals("301", json.get("pic"));
		assertEquals("Lovely lines", json.get("content"));

		// The same text again is refused at once with a toast, with no waiting, so the check
		// happens before any request; so is empty text.
		CommentMgr.getInst().postPicComment("Lovely lines", "", pic, null, null);
		assertEquals("重复的内容", ShadowToast.getTextOfLatestToast());
		CommentMgr.getInst().postPicComment("", "", pic, null, null);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** A nickname change arrives with its fields and costs coins; short of coins nothing is sent. */
	@Test
	public void nicknameChangeNeedsCoins() throws Exception {
		login();
		reply(SOCIAL + "changeusername&data=" + aes("uid", "57", "name", "Neo"), "{\"success\":\"ok\"}");
		// With 10 coins the change is refused and with 60 it goes through, so the price lies
		// between 11 and 60 coins.
		ModMgr.getUserMgr().getUserItem().score = 10;
		Activity name = Robolectric.buildActivity(UserNameActivity.class).setup().get();
		((EditText) name.findViewById(R.id.nameedit)).setText("Neo");
		name.findViewById(R.id.tv_Right).performClick();
		assertEquals("金币不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ModMgr.getUserMgr().getUserItem().score = 60;
		name.findViewById(R.id.tv_Right).performClick();
		// The name screen finishes only after the server answers, so its finishing marks the new
		// name as stored.
		await(name::isFinishing);
		assertEquals("Neo", ModMgr.getUserMgr().getUserName());
	}

	/** Blocking a picture's tag from the profile hides its pictures the next time. */
	@Test
	public void blockedTagHidesItsPictures() throws Exception {
		// The first picture row's more view offers to block its tag; the positive button stores
		// the blocked tag in the app config, read back as sketch.
		bound(tab(openProfile(), 0)).findViewById(R.id.moreview).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("sketch", ConfMgr.getStringValue("appconfig", "forbidtag", ""));

		// A second profile is opened from main again; its picture list is filtered against the
		// blocked tag and comes back with nothing.
		UserPicFragment again = (UserPicFragment) tab(openProfile(), 0);
		assertTrue(again.totalresponse.funnyPicList.isEmpty());
	}

	/** A reported picture is hidden, also after a restart that loads the reports. */
	@Test
	public void pictureReportSurvivesARestart() throws Exception {
		PicItem pic = new PicItem();
		pic.id = 302;
		// The report goes through the singleton, which also records it where loadReport can read
		// it back.
		pic.tags = "";
		ReportMgr.getInst().reportPic(pic, main);
		android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		reasons.getListView().performItemClick(null, 1, 1);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		// The private constructor called by reflection gives a manager with no reports in memory,
		// like one after a restart.
		Constructor<ReportMgr> fresh = ReportMgr.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		ReportMgr restarted = fresh.newInstance();
		// Before loadReport the fresh manager knows nothing of picture 302, so the later true
		// comes only from what was kept.
		assertFalse(restarted.isPicReport(pic));
		restarted.loadReport();
		assertTrue(restarted.isPicReport(pic));
	}

	/** A reported video is kept too when no picture or comic was reported. */
	@Test
	public void videoReportAloneSurvivesARestart() throws Exception {
		Constructor<ReportMgr> fresh = ReportMgr.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		VideoItem video = new VideoItem();
		video.id = 602;
		video.uname = "Kay";
		// Reporting through a fresh manager, not the singleton, means no picture or comic report
		// is in it when the video report is kept.
		fresh.newInstance().reportAnim(video, main);
		android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		reasons.getListView().performItemClick(null, 1, 1);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		ReportMgr restarted = fresh.newInstance();
		restarted.loadReport();
		assertTrue(restarted.isAnimReport(video));
	}

	/** The comment post kept by the stand-in, decrypted, once it is there. */
	private Map<String, String> postedComment() throws Exception {
		// Reads only the first kept comment post, so a test that calls this expects one post to
		// that key.
		File posted = new File(data.getRoot(), "posted/comments.example/fcphp/community/comment.php?act=postpiccomment/0001");
		await(posted::exists);
		String kept = new String(Files.readAllBytes(posted.toPath()), StandardCharsets.UTF_8);
		// Decoded as in pictureCommentArrivesAndARepeatIsRefused: skip five characters,
		// URL-decode, decrypt, parse JSON.
		return JsonUtils.jsonToMap(EasyAES.decryptString(URLDecoder.decode(kept.substring(5), "utf-8")));
	}

	/** The "my" page's reminder list of user 2's comments 91 and 92 on picture 301, with the shown one's action sheet open. */
	private me.maxwin.view.XListView reminders(String shown) throws Exception {
		login();
		// Each %d is filled with the same number, so reminder 91 is message 91, comment 91 and
		// text "Hi 91".
		String msg = "{\"type\":\"1\",\"msgid\":\"%d\",\"cid\":\"301\",\"data\":{\"id\":\"%d\",\"uid\":\"2\","
				+ "\"user\":\"User 2\",\"content\":\"Hi %d\",\"pubtime\":\"2024-01-01 10:00:00\"}}";
		reply("api.host.example/php/community/social.php?act=getremindmsg&pagenum=1&userid=57",
				"{\"success\":\"ok\",\"result\":{\"over\":1,\"list\":[" + String.format(msg, 91, 91, 91) + ","
						+ String.format(msg, 92, 92, 92) + "]}}");
		// commitNow adds the message page at once, so its list view can be found right after.
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview1, new com.zenbedor.ui.setting.MessageFragment())
				.commitNow();
		layout(main);
		me.maxwin.view.XListView list = main.findViewById(R.id.waterfall_list);
		// At least three counted rows means the two reminders are in; the list is laid out again
		// so its children exist.
		await(() -> list.getCount() >= 3);
		layout(main);
		View row = null;
		// The loop has no upper bound: the wanted row must be among the laid-out children, else
		// getChildAt returns null and the call on it throws.
		for (int i = 0; row == null; i++) {
			TextView text = list.getChildAt(i).findViewById(R.id.contentview);
			row = text != null && shown.contentEquals(text.getText()) ? list.getChildAt(i) : null;
		}
		// The more button on that row opens the action sheet whose delete and reply buttons the
		// callers press.
		row.findViewById(R.id.moreinfo).performClick();
		return list;
	}

	/** The reminder list shows the stand-in's reminders and a deleted one goes, on the server too. */
	@Test
	public void reminderListDeletesOne() throws Exception {
		// The delete key carries only rid 91, the reminder's message id.
		reply(SOCIAL + "delremind&data=" + aes("rid", "91"), "{\"success\":\"ok\"}");
		me.maxwin.view.XListView list = reminders("Hi 91");
		// Four rows before the delete and three after: exactly one reminder row goes away.
		assertEquals(4, list.getCount());
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getCount());
		// SocialMgr keeps deleted ids, which is why reminder 91 can be hidden in later tests of
		// the same process.
		assertTrue(SocialMgr.getInstance().isMsgdel(91));
	}

	/** A reply from a reminder's sheet opens on its picture and arrives as the reply to that comment. */
	@Test
	public void reminderReplyArrives() throws Exception {
		// Maps the reminder's picture to content 301, so the reply screen opens on that picture.
		reply("community.example/php/community/social.php?act=getonecontent&rid=301&type=1",
				"{\"success\":\"ok\",\"result\":{\"type\":\"1\",\"data\":{\"id\":\"301\"}}}");
		reply("comments.example/fcphp/community/comment.php?act=postpiccomment", "{\"success\":\"ok\"}");
		reminders("Hi 92"); // 91 may be gone: a delete in an earlier test of this process hides it
		ShadowDialog.getLatestDialog().findViewById(R.id.replybtn).performClick();
		await(() -> FragmentControl.getInstance().getTopFragment() instanceof com.zenbedor.ui.setting.MessageReplyFragment);
		View screen = FragmentControl.getInstance().getTopFragment().getView();
		// The reply screen quotes the comment as name, colon and text; the posted content instead
		// starts with "@", the name and a space.
		assertEquals("@User 2:Hi 92", ((TextView) screen.findViewById(R.id.oldtext)).getText().toString());
		((TextView) screen.findViewById(R.id.contentview)).setText("Seen it");
		screen.findViewById(R.id.tv_Right).performClick();
		Map<String, String> json = postedComment();
		assertEquals("57", json.get("uid"));
		assertEquals("301", json.get("pic"));
		// reply carries the replied comment's id, 92, while pic carries the picture it belongs to.
		assertEquals("92", json.get("reply"));
		assertEquals("@User 2 Seen it", json.get("content"));
	}

	/** A tap on the first item of each tab opens its viewer or player; the video and tap rows' like buttons like. */
	@Test
	public void profileItemsOpenTheirScreens() throws Exception {
		// User 1 gets one video, 501, so the video tab has a row to click and to like.
		reply("api.host.example/php/getlist.php?act=getuseranim1&pagenum=1&userid=1", "{\"success\":\"ok\",\"result\":{\"list\":[{"
				+ "\"id\":\"501\",\"uid\":\"1\",\"thumb\":\"http://img.example/anim/501.png\",\"pubtime\":\"2024-01-01 10:00:00\"}]}}");
		UserInfoActivity profile = openProfile();
		// Activities opened, in tab order: picture viewer, video player, music player and tap
		// reader.
		Class<?>[] opens = {PicPreviewActivity.class, PlayAnimActivity.class, MusicPlayActivity.class, TapReadActivity.class};
		for (int i = 0; i < 4; i++) {
			bound(tab(profile, i)).performClick();
			assertEquals(opens[i].getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());
		}
		// Opening the music row also sets the playing track, the first music item with id 401.
		assertEquals(401, MusicControl.getInstance().getPlayMusic().id);

		reply("tapserver.example/tapphp/taptap/uploadtap.php?act=liketap&data=" + aes("rid", "801"), "success");
		UserVideoFragment videos = (UserVideoFragment) tab(profile, 1);
		bound(videos).findViewById(R.id.likeview).performClick();
		// The video like is checked without waiting, so AnimLikeMgr records it during the click;
		// the tap like is awaited because it waits for its answer.
		assertTrue(AnimLikeMgr.getInst().isAnimLiked((VideoItem) videos.recyclerAdapter.getItemAtPosition(0)));
		UserTapFragment taps = (UserTapFragment) tab(profile, 3);
		bound(taps).findViewById(R.id.likeview).performClick();
		await(() -> TapLikeMgr.getInst().isLogLiked((TaptapItem) taps.recyclerAdapter.getItemAtPosition(0)));
		assertTrue(TapLikeMgr.getInst().isLogLiked((TaptapItem) taps.recyclerAdapter.getItemAtPosition(0)));
	}

	/** The owner edits a tap (its newest part) and deletes it; a flower goes to another's picture only. */
	@Test
	public void ownTapIsEditedAndDeletedAndFlowersGoToOthers() throws Exception {
		// Logged in as user 1, the profile owner, so the tap row shows edit and delete controls
		// and flowers to own pictures are refused.
		ModMgr.getUserMgr().onSuccess(3, 1, "User 1", "");
		// The newest-part request is answered with the shipped body of part 811, so the editor
		// opens on that part's content.
		reply("app.example/php/taptap/gettaplist.php?act=getnewtapinfo&tid=801", new String(Files.readAllBytes(new File(data.getRoot(),
				"api.tapserver.example/appphp/taptap/gettaplist.php?act=gettappartinfo&pagenum=1&pid=811").toPath()), StandardCharsets.UTF_8));
		reply("tapserver.example/tapphp/taptap/uploadtap.php?act=delTap&data=" + aes("uid", "1", "rid", "801"), "ok");
		reply("api.server.example/app/server.php?act=likepic&data=" + aes("uid", "1", "rid", "301"), "{\"success\":\"ok\"}");
		UserInfoActivity profile = openProfile();
		View tap = bound(tab(profile, 3));
		tap.findViewById(R.id.updatebtn).performClick();
		// The edit intent starts only after the newest part arrives, so it is awaited before being
		// taken.
		await(() -> shadowOf(profile).peekNextStartedActivity() != null);
		Intent edit = shadowOf(profile).getNextStartedActivity();
		assertEquals(MakeTapActivity.class.getName(), edit.getComponent().getClassName());
		// The tap rides in a bundle extra under "tap", itself holding the serializable item under
		// "tap".
		TaptapItem item = (TaptapItem) edit.getBundleExtra("tap").getSerializable("tap");
		assertEquals("Hi there.", item.partarr.get(0).textarr.get(1).text);
		tap.findViewById(R.id.deleteview).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toasted("删除成功,刷新列表即可消失"));

		// Giving a flower to one's own picture is refused at once with a toast; after logging in
		// as user 57 a new profile's first picture can be liked.
		bound(tab(profile, 0)).findViewById(R.id.likeview).performClick();
		assertEquals("自己不能给自己送花哦", ShadowToast.getTextOfLatestToast());
		login();
		bound(tab(openProfile(), 0)).findViewById(R.id.likeview).performClick();
		await(() -> PicLikeMgr.getInst().isLogLiked(301));
		assertTrue(PicLikeMgr.getInst().isPicLiked(301));
	}

	/** On one's own page a pull whose list request fails (404) ends its refresh, so the next pull asks again. */
	@Test
	public void ownListsPullAgainAfterAFailedRefresh() throws Exception {
		login();
		// Each key lacks its userid, which the loop adds as "1" for the shipped file or "57" for
		// the logged-in user.
		String[] lists = {"app-api.example/fuciyuanphp/getlist.php?act=getuserpic&pagenum=1&userid=",
				"api.host.example/php/getlist.php?act=getuseranim1&pagenum=1&userid=", "api.host.example/php/getlist.php?act=getusermusic&pagenum=1&userid="};
		// User 1's lists as user 57's own: the app caches what a refresh gets, and other cases read user 1's.
		for (String list : lists) {
			// Copying gives user 57 the same lists, so each own tab starts with rows before its
			// kept answer is removed.
			Files.copy(new File(data.getRoot(), list + "1").toPath(), new File(data.getRoot(), list + "57").toPath());
		}
		reply(lists[1] + "57", "{\"success\":\"ok\",\"result\":{\"list\":[{"
				+ "\"id\":\"501\",\"uid\":\"57\",\"thumb\":\"http://img.example/anim/501.png\",\"pubtime\":\"2024-01-01 10:00:00\"}]}}");
		// Opens the logged-in user's own profile, which enables the pull-to-refresh checked below;
		// only the first three tabs are looped.
		SocialMgr.getInstance().showUserActivity(ModMgr.getUserMgr().getUserItem());
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		layout(profile);
		for (int i = 0; i < lists.length; i++) {
			MyFragment f = tab(profile, i);
			View empty = f.rootView.findViewById(R.id.emptyview);
			assertFalse(empty.isShown());
			// With its kept answer deleted, the next request to that key fails, so this pull's
			// refresh ends in failure.
			assertTrue(new File(data.getRoot(), lists[i] + "57").delete());
			pull(f);
			RequestDispatcher refresh = f instanceof UserPicFragment ? ((UserPicFragment) f).m_dispatcher
					: f instanceof UserVideoFragment ? ((UserVideoFragment) f).m_dispatcher : ((UserMusicFragment) f).m_dispatcher;
			// The pull must have started a request, and the failure must end it, before a second
			// pull is tried.
			assertTrue(refresh.isRequesting());
			await(() -> !refresh.isRequesting());
			// An empty list with one page is set for the second pull, so the empty view showing
			// proves that pull asked again.
			reply(lists[i] + "57", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":[]}}");
			pull(f);
			await(empty::isShown);
			assertTrue("a second pull asks " + lists[i] + "57 again", empty.isShown());
		}
	}

	/** A finger's drag down the page, from the top of its list. */
	private static void pull(MyFragment f) {
		// All events share one time stamp; the events are not recycled.
		long t = SystemClock.uptimeMillis();
		View page = f.getView();
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		// Ten moves, from y 60 to 420 in steps of 40 after a down at 20, make a 400-pixel drag
		// down at x 100.
		for (int y = 60; y <= 420; y += 40) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 420, 0));
	}

	/** An admin bans the user from the avatar, takes a picture offline and approves the recent pictures. */
	@Test
	public void adminBansHidesAndApproves() throws Exception {
		// Admin type 1 lets the search, avatar and delete actions below act as an admin;
		// checkAdmin asks and the type is awaited.
		reply("api.example/fuciyuanphp/getlist.php?act=admintype", "1");
		// The ban key carries the admin's id 57, three days, an encoded reason and user 1; the
		// list position picked below must lead to these values.
		reply("api2.example/fuciyuanphp/setproperty.php?act=forbiduser&admin=57&fday=3&reason="
				+ URLEncoder.encode("色情", "utf-8") + "&rid=1", "ok");
		reply("api1.example/fuciyuanphp/setproperty.php?act=hidepic&rid=301&type=2&uid=1", "ok");
		reply("api2.example/fuciyuanphp/setproperty.php?act=clpicrecent&rid=0", "ok");
		// The search screen's tag list asks a second page; an empty one, so its failure toast does not cover the admin's.
		reply("app-api.example/fuciyuanphp/getlist.php?act=getpictag&pagenum=2", "{}");
		login();
		ModMgr.getUserMgr().checkAdmin();
		await(() -> ModMgr.getUserMgr().getAdminType() == 1);
		SearchOtherFragment search = SearchOtherFragment.newInstance("", 0);
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview1, search).commitNow();
		EditText bar = search.getView().findViewById(R.id.searchbar);
		bar.setText("7");
		// Entering 7 in the search bar and pressing Enter runs the recent-picture approval whose
		// key carries rid 0.
		bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertTrue(toasted("审核完成,上线成功"));

		UserInfoActivity profile = openProfile();
		profile.findViewById(R.id.user_header).performClick();
		android.app.AlertDialog ban = ShadowAlertDialog.getLatestAlertDialog();
		ban.getListView().performItemClick(null, 1, 1);
		ban.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(toasted("封禁成功"));

		bound(tab(profile, 0)).findViewById(R.id.picdel).performClick();
		// The neutral button of the delete dialog takes picture 301 offline, sending type 2 with
		// the owner's uid 1.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertTrue(toasted("下线成功"));
	}

	/** An official admin's report button in the comic reader marks the page shown. */
	@Test
	public void adminMarksAComicPageFromTheReader() throws Exception {
		// Admin type 2 enables the report button in the comic reader.
		reply("api.example/fuciyuanphp/getlist.php?act=admintype", "2");
		// The key's para is the URL-encoded path of the page's file, and sectionid names the
		// chapter the reader opened.
		reply("api2.example/fuciyuanphp/setproperty.php?act=setwu&para=0%2F0%2F101-1-0.png&sectionid=101-1", "ok");
		login();
		ModMgr.getUserMgr().checkAdmin();
		await(() -> ModMgr.getUserMgr().getAdminType() == 2);
		ComicInfoBase comic = new ComicInfoBase();
		comic.rid = "101";
		ComicInfoFragment details = ComicInfoFragment.newInstance(comic, "test");
		FragmentControl.getInstance().showMainFrag(details, "ComicInfoFragment");
		// The details view is read only once it exists and shows the comic's id, so the click
		// below finds a loaded comic.
		await(() -> details.getView() != null
				&& "fv101".contentEquals(((TextView) details.getView().findViewById(R.id.info_id)).getText()));
		details.getView().findViewById(R.id.info_comic_resume).performClick();
		ShadowLooper.idleMainLooper();
		View reader = FragmentControl.getInstance().getTopFragment().getView();
		TextView progress = reader.findViewById(R.id.textprogress);
		// Matches a progress of page 1 of any positive total, meaning the reader has loaded pages;
		// the toast ends with the marked page's path.
		await(() -> progress.getText().toString().matches("1 \\| [1-9]\\d*"));
		reader.findViewById(R.id.reportbtn).performClick();
		assertTrue(toasted("标记成功0/0/101-1-0.png"));
	}

	/** User 1's first picture opened from the profile, with its comment panel open on these comments. */
	private Activity comments(String... rows) throws Exception {
		((App) RuntimeEnvironment.getApplication()).preInit();
		// The comment list for picture 301 is answered with the given rows as one page.
		reply("app-api.example/fuciyuanphp/getlist.php?act=getpiccomments&pagenum=1&pagesize=30&picid=301",
				"{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":[" + String.join(",", rows) + "]}}");
		UserInfoActivity profile = openProfile();
		// Clicking the first picture starts the viewer from the profile; it is built from that
		// intent so it shows picture 301.
		bound(tab(profile, 0)).performClick();
		Activity preview = Robolectric.buildActivity(PicPreviewActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		preview.findViewById(R.id.commentshowbtn).performClick();
		// Waits for the last row, since row finds comments by id 71 plus index; rows must be given
		// in id order from 71.
		await(() -> row(preview, rows.length - 1) != null);
		return preview;
	}

	private static String comment(int id, int uid, String more) {
		// more is inserted inside the object before its closing brace, so it must start with a
		// comma; comment(71, 2, "") gives user "User 2" and text "Hi 71".
		return "{\"id\":\"" + id + "\",\"uid\":\"" + uid + "\",\"user\":\"User " + uid + "\",\"content\":\"Hi " + id
				+ "\",\"pubtime\":\"2024-01-01 10:00:00\"" + more + "}";
	}

	/** The comment list's row of the n-th comment (0 first), as the list makes it; null before it is there. */
	private static View row(Activity preview, int n) {
		ListView list = preview.findViewById(R.id.comment_list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is made fresh with no view to reuse, so the result is a new view, not the
			// one shown on screen.
			View row = list.getAdapter().getView(i, null, list);
			View panel = row.findViewById(R.id.contentpanel);
			// The id is compared as text, since CommentInfo keeps rid as a string; a row without
			// the content panel or its tag is skipped.
			if (panel != null && panel.getTag() instanceof CommentInfo && ((CommentInfo) panel.getTag()).rid.equals("" + (71 + n))) {
				return row;
			}
		}
		return null;
	}

	/** In a picture's comment list a comment is liked, replied to and reported, and one's own deleted. */
	@Test
	public void pictureCommentsAreLikedRepliedReportedAndDeleted() throws Exception {
		login();
		// The like key carries the comment author's id, 2, not the liker's.
		reply("web.example/php/server.php?act=likepiccomment&picid=301&rid=71&userid=2", "success");
		reply("web.example/php/server.php?act=delcomment&data=" + aes("rid", "72", "type", "pic", "cid", "301"), "{\"success\":\"ok\"}");
		reply("comments.example/fcphp/community/comment.php?act=postpiccomment", "{\"success\":\"ok\"}");
		// Comment 71 is user 2's and 72 is user 57's own, so only 72 can be deleted.
		Activity preview = comments(comment(71, 2, ""), comment(72, 57, ""));
		row(preview, 0).findViewById(R.id.likeview).performClick();
		await(() -> CommentLikeMgr.getInst().isPicCommentLiked("71"));
		assertTrue(CommentLikeMgr.getInst().isPicCommentLiked("71"));

		// Reply on a row sets the comment bar to answer it; the sent content gets "@User 2 "
		// before the typed text and reply 71.
		row(preview, 0).findViewById(R.id.replyview).performClick();
		((TextView) preview.findViewById(R.id.commentbar)).setText("Thanks");
		preview.findViewById(R.id.sendbtn).performClick();
		Map<String, String> json = postedComment();
		assertEquals("71", json.get("reply"));
		assertEquals("@User 2 Thanks", json.get("content"));

		row(preview, 0).findViewById(R.id.contentpanel).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
		android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		// Reason position 0 is picked here, unlike the profile report's position 1.
		reasons.getListView().performItemClick(null, 0, 0);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		row(preview, 1).findViewById(R.id.contentpanel).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.deletepanel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The deleted row is gone once row finds no comment with id 72.
		await(() -> row(preview, 1) == null);
		assertEquals(null, row(preview, 1));
	}

	/** A comment's picture opens full screen and is saved to the gallery. */
	@Test
	public void commentPictureOpensFullScreenAndIsSaved() throws Exception {
		// The comment picture's viewer and the gallery save need the upload trust store and the
		// storage permissions.
		uploads();
		Activity preview = comments(comment(71, 2, ",\"pinfo\":{\"id\":\"302\",\"url\":\"http://img.example/pic/302.png\"}"));
		row(preview, 0).findViewById(R.id.videocomment).performClick();
		android.app.Dialog browser = ShadowDialog.getLatestDialog();
		// The browser dialog shows one picture of one.
		assertEquals("1/1", ((TextView) browser.findViewById(R.id.titletext)).getText().toString());
		// Waits until Fresco's disk cache holds the picture's URL, so the save has the image to
		// write.
		await(() -> ImagePipelineFactory.getInstance().getMainFileCache().hasKey(DefaultCacheKeyFactory.getInstance()
				.getEncodedCacheKey(ImageRequest.fromUri("http://img.example/pic/302.png"), null)));
		browser.findViewById(R.id.savebtn).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存到"));
		// The first update on the content resolver names the saved image after the picture's id,
		// 302.
		assertEquals("302", shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getUpdateStatements().get(0)
				.getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	/** A link in one's comments asks a non-VIP to join and opens in the app's browser for a VIP. */
	@Test
	public void myCommentsLinkOpensInTheBrowserForVip() throws Exception {
		// agreedStart gives a main activity whose setting page exists, so its my-comments panel
		// can be clicked.
		agreedStart();
		login();
		reply("app-api.example/fuciyuanphp/getlist.php?act=getusercomments&pagenum=1&type=1&userid=57", "{\"success\":\"ok\",\"result\":"
				+ "{\"pages\":1,\"list\":[{\"id\":\"81\",\"uid\":\"57\",\"user\":\"Lin\",\"content\":\"http://site.example/a\",\"cid\":\"301\"}]}}");
		main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView().findViewById(R.id.mycomment_panel).performClick();
		ShadowLooper.idleMainLooper();
		me.maxwin.view.XListView list = FragmentControl.getInstance().getTopFragment().getView().findViewById(R.id.waterfall_list);
		await(() -> list.getCount() >= 3);
		layout(main);
		TextView link = null;
		// The first laid-out child with a content view is the comment; like the reminder search,
		// this loop has no upper bound.
		for (int i = 0; link == null; i++) {
			link = list.getChildAt(i).findViewById(R.id.contentview);
		}
		// As a non-VIP the link opens a dialog instead of the browser.
		tap(link);
		assertEquals("直接打开链接暂时只对会员开放哦:", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message))
				.getText().toString());
		// The VIP answer is returned encrypted, as the app reads it; checkVip asks and status 1 is
		// awaited.
		reply("api.example/fuciyuanphp/server.php?act=isvip&data=" + aes("uid", "57"), EasyAES.encryptString("{\"retCode\":\"200\"}"));
		ModMgr.getUserMgr().checkVip();
		await(() -> ModMgr.getUserMgr().vipStatus() == 1);
		tap(link);
		// The VIP's tap starts BrowserActivity from main; its WebView loads the comment's link.
		Activity web = Robolectric.buildActivity(BrowserActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals("http://site.example/a", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	/** A start after the user agreed to the privacy policy on an earlier one: with the tabs and the ads. */
	private void agreedStart() throws Exception {
		// The ad settings are read from the shipped file into the app config before the activity
		// starts, so it starts with them.
		ConfMgr.setStringValue("appconfig", "ad_json", new String(Files.readAllBytes(
				new File(data.getRoot(), "config.example/config/adcontrol.json").toPath()), StandardCharsets.UTF_8), false);
		ConfMgr.setBoolValue("appconfig", "showprivate", true, false);
		// Replaces setUp's main activity with one that finds the agreed policy flag.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** A finger's tap at the start of the text. */
	private static void tap(TextView v) {
		long t = SystemClock.uptimeMillis();
		// Two pixels inside the padding lands on the first character, where the link text starts
		// when the comment is only a link.
		int x = v.getTotalPaddingLeft() + 2, y = v.getTotalPaddingTop() + 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** "My" page shows the flowers and new comment likes; a watched reward video adds the coins the server gives. */
	@Test
	public void myPageCountsAndARewardVideoEarnsCoins() throws Exception {
		// The counts answer gives 7 flowers and 3 new comment likes for user 1, the user logged in
		// below.
		reply("api.app.example/php/server.php?act=getuserinfocount&userid=1", "{\"success\":\"ok\",\"piclike\":\"7\",\"comlikeadd\":\"3\"}");
		reply(SOCIAL + "addscore&data=" + aes("uid", "1", "score", "5"), "{\"success\":\"ok\",\"score\":\"5\"}");
		agreedStart();
		// The login comes after the page exists, so the counts are asked for on login and awaited.
		ModMgr.getUserMgr().onSuccess(3, 1, "User 1", "");
		View page = main.getSupportFragmentManager().findFragmentByTag("SettingFragment").getView();
		TextView likes = page.findViewById(R.id.likenum);
		TextView comments = page.findViewById(R.id.commentlikecount);
		await(() -> "收到7朵花".contentEquals(likes.getText()) && "+3赞".contentEquals(comments.getText()));
		assertEquals("收到7朵花", likes.getText().toString());
		assertEquals("+3赞", comments.getText().toString());

		int before = ModMgr.getUserMgr().getUserItem().score;
		page.findViewById(R.id.rewardpanel).performClick();
		ShadowLooper.idleMainLooper();
		// Dismissing the reward video's dialog ends the watch; then the coins come back and are
		// awaited.
		ShadowDialog.getLatestDialog().dismiss();
		await(() -> "金币+5".equals(ShadowToast.getTextOfLatestToast()));
		// The score grows by exactly the 5 coins the addscore answer gives.
		assertEquals(before + 5, ModMgr.getUserMgr().getUserItem().score);
		assertEquals("+5", ((TextView) page.findViewById(R.id.scoretip)).getText().toString());
	}

	/** A picture from the album, cropped square, is uploaded as the avatar and costs its coins. */
	@Test
	public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		uploads();
		login();
		reply("api.example/fuciyuanphp/uploaddata.php?act=uploaduserpic", "{\"success\":\"ok\",\"pic\":\"http://img.example/face/57.png\"}");
		// The avatar costs 100 coins: 120 before, 20 after.
		reply(SOCIAL + "addscore&data=" + aes("uid", "57", "score", "-100"), "{\"success\":\"ok\",\"score\":\"-100\"}");
		ModMgr.getUserMgr().getUserItem().score = 120;
		SocialMgr.getInstance().showUserActivity(ModMgr.getUserMgr().getUserItem());
		Activity profile = Robolectric.buildActivity(UserInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		profile.findViewById(R.id.user_header).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.facechange).performClick();
		Activity face = Robolectric.buildActivity(UserFaceActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		face.findViewById(R.id.user_header).performClick();
		// The negative button of the source dialog picks the album, whose intent is taken next.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent album = shadowOf(face).getNextStartedActivity();
		File photo = photo(60, 40);
		// The photo is 60 by 40, so the square crop is 40 by 40.
		shadowOf(face).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		Intent crop = shadowOf(face).getNextStartedActivity();
		Activity cropper = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
		// The cropper's own result is fed back to the face screen, as the crop activity would
		// return it.
		shadowOf(face).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
		face.findViewById(R.id.tv_Right).performClick();
		await(face::isFinishing);
		assertEquals("http://img.example/face/57.png", ModMgr.getUserMgr().getUserPicUrl());
		String form = new String(Files.readAllBytes(new File(data.getRoot(),
				"posted/api.example/fuciyuanphp/uploaddata.php?act=uploaduserpic/0001").toPath()), StandardCharsets.UTF_8);
		// The upload form's token names the stored file; the regex keeps only that value,
		// URL-decoded.
		String token = URLDecoder.decode(form.replaceAll(".*token=([^&]*).*", "$1"), "utf-8");
		java.awt.image.BufferedImage up = javax.imageio.ImageIO.read(new File(data.getRoot(), "upload.host.example/tmp/userpic/" + token));
		assertEquals(40, up.getWidth());
		assertEquals(40, up.getHeight());
		// The coin deduction follows the upload, so the score of 20 is awaited.
		await(() -> ModMgr.getUserMgr().getUserItem().score == 20);
		assertEquals(20, ModMgr.getUserMgr().getUserItem().score);
	}

	/** The upload store's trust (its client sets up TLS) and the storage permission the pickers ask. */
	private static void uploads() throws Exception {
		// makeTrustStore sets the trust the upload client uses; the grant covers the pickers'
		// storage reads and writes.
		makeTrustStore();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	private File photo(int w, int h) throws Exception {
		// Each call overwrites the same file with a black RGB PNG of the given size.
		File photo = new File(data.getRoot(), "photo.png");
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(w, h, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", photo);
		return photo;
	}

	/** The comment bar opens the picker for one picture; the picked one goes up with the comment, which names it. */
	@Test
	public void pickedPictureGoesUpWithAComment() throws Exception {
		uploads();
		login();
		ModMgr.getUserMgr().getUserItem().regtime = "2024-01-01";
		reply("comments.example/fcphp/community/comment.php?act=postpiccomment", "{\"success\":\"ok\"}");
		Activity preview = comments(comment(71, 2, ""));
		// The picker is asked for one picture at most, through key_max.
		preview.findViewById(R.id.addpicbtn).performClick();
		Intent pick = shadowOf(preview).getNextStartedActivity();
		assertEquals(PhotoSelectorActivity.class.getName(), pick.getComponent().getClassName());
		assertEquals(1, pick.getIntExtra("key_max", 0));
		ArrayList<PhotoModel> photos = new ArrayList<>();
		photos.add(new PhotoModel(photo(30, 20).getPath()));
		// The picked photos come back as PhotoModel items under "photos", as the picker returns
		// them.
		shadowOf(preview).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
		((TextView) preview.findViewById(R.id.commentbar)).setText("With a picture");
		preview.findViewById(R.id.sendbtn).performClick();
		Map<String, String> json = postedComment();
		// picinfo is JSON nested inside the comment JSON; x and y are the picture's size,
		// uncropped at 30 by 20.
		Map<String, String> picture = JsonUtils.jsonToMap(json.get("picinfo"));
		assertEquals("30", picture.get("x"));
		assertEquals("20", picture.get("y"));
		// The token names the uploaded file on the upload host, which must exist as a file.
		assertTrue(new File(data.getRoot(), "upload.host.example/tmp/piccomment/" + picture.get("token")).isFile());
	}
}
