package com.zenbedor.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.zenbedor.ui.music.service.MusicJobsTest.layout;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.UserItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.manager.CommentMgr;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Constructor;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/** Profile, social, comment and report jobs from their screens, against the server stand-in with the shipped data. */
public class SocialJobsTest extends ServerCase {
	private static final String SOCIAL = "api.app.example/php/community/social.php?act=";
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		Path shipped = new File("stubs/server/data").toPath();
		for (Path p : (Iterable<Path>) Files.walk(shipped)::iterator) {
			Path to = data.getRoot().toPath().resolve(shipped.relativize(p).toString());
			if (!Files.isDirectory(p)) {
				Files.createDirectories(to.getParent());
				Files.copy(p, to);
			}
		}
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void idle() throws Exception {
		// Lets requests still under way hand their replies to the main thread.
		long end = System.currentTimeMillis() + 1000;
		await(() -> System.currentTimeMillis() > end);
	}

	private static void login() {
		ModMgr.getUserMgr().onSuccess(3, 57, "Lin", "");
	}

	/** Opens user 1's profile as the app does and lays it out, so the tabs' pages are made. */
	private UserInfoActivity openProfile() {
		UserItem user = new UserItem();
		user.id = 1;
		SocialMgr.getInstance().showUserActivity(user);
		UserInfoActivity profile = Robolectric.buildActivity(UserInfoActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		layout(profile);
		return profile;
	}

	private static MyFragment tab(UserInfoActivity profile, int i) throws Exception {
		((CustomViewPager) profile.findViewById(R.id.viewPager)).setCurrentItem(i);
		layout(profile);
		MyFragment f = (MyFragment) profile.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + i);
		await(() -> f instanceof UserPicFragment ? ((UserPicFragment) f).m_dispatcher != null
				&& !((UserPicFragment) f).m_dispatcher.isRequesting()
				: f.recyclerView.getAdapter().getItemCount() > 0 || f.rootView.findViewById(R.id.emptyview).isShown());
		return f;
	}

	private static int count(MyFragment f) {
		return f.recyclerView.getAdapter().getItemCount();
	}

	/** 2.1, 2.3: the header, the four tabs and the fans list come from the stand-in. */
	@Test
	public void profileShowsTheUsersListsAndFans() throws Exception {
		UserInfoActivity profile = openProfile();
		await(() -> "2".equals(((TextView) profile.findViewById(R.id.fannum)).getText().toString()));
		assertEquals("User 1", ((TextView) profile.findViewById(R.id.user_name_tv)).getText().toString());
		UserPicFragment pics = (UserPicFragment) tab(profile, 0);
		assertEquals(301, pics.totalresponse.funnyPicList.get(0).id);
		assertTrue(tab(profile, 1).rootView.findViewById(R.id.emptyview).isShown());
		assertEquals(2, count(tab(profile, 2)));
		assertEquals(1, count(tab(profile, 3)));

		profile.findViewById(R.id.fanspanel).performClick();
		Intent fans = shadowOf(profile).getNextStartedActivity();
		assertEquals(FansActivity.class.getName(), fans.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(FansActivity.class, fans).setup().get();
		layout(list);
		me.maxwin.view.XListView users = list.findViewById(R.id.waterfall_list);
		await(() -> users.getCount() >= 4);
		assertEquals(4, users.getCount());
	}

	/** 2.2, 2.11: a follow and a report of the user arrive with the fields the server reads; cancelling unfollow frees the buttons. */
	@Test
	public void followAndReportFromTheProfile() throws Exception {
		login();
		reply(SOCIAL + "followuser&data=" + aes("to", "1", "from", "57"), "success");
		reply(SOCIAL + "reportuser&data=" + aes("to", "1", "from", "57", "reason", "2", "para", ""), "success");
		UserInfoActivity profile = openProfile();
		View follow = profile.findViewById(R.id.followbtn);
		follow.performClick();
		await(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(follow.isSelected());

		follow.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(follow.isClickable());

		profile.findViewById(R.id.title_more_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reportpanel).performClick();
		android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		reasons.getListView().performItemClick(null, 1, 1);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "举报成功,谢谢".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("举报成功,谢谢", ShadowToast.getTextOfLatestToast());
	}

	/** 3.1: a comment arrives with its fields; the same text again, an empty one and a logged-out one are refused. */
	@Test
	public void pictureCommentArrivesAndARepeatIsRefused() throws Exception {
		PicItem pic = new PicItem();
		pic.id = 301;
		String posted = "comments.example/fcphp/community/comment.php?act=postpiccomment";
		reply(posted, "{\"success\":\"ok\"}");
		CommentMgr.getInst().postPicComment("Lovely lines", "", pic, null, null);
		ShadowLooper.idleMainLooper();
		assertFalse(new File(data.getRoot(), "posted/" + posted).exists());

		login();
		AtomicReference<Boolean> sent = new AtomicReference<>();
		CommentMgr.getInst().postPicComment("Lovely lines", "", pic, null, sent::set);
		await(() -> sent.get() != null);
		String kept = new String(Files.readAllBytes(new File(data.getRoot(), "posted/" + posted + "/0001").toPath()),
				StandardCharsets.UTF_8);
		Map<String, String> json = JsonUtils.jsonToMap(EasyAES.decryptString(URLDecoder.decode(kept.substring(5), "utf-8")));
		assertEquals("57", json.get("uid"));
		assertEquals("301", json.get("pic"));
		assertEquals("Lovely lines", json.get("content"));

		CommentMgr.getInst().postPicComment("Lovely lines", "", pic, null, null);
		assertEquals("重复的内容", ShadowToast.getTextOfLatestToast());
		CommentMgr.getInst().postPicComment("", "", pic, null, null);
		assertEquals("评论内容不能为空", ShadowToast.getTextOfLatestToast());
	}

	/** 2.9: a nickname change arrives with its fields and costs coins; short of coins nothing is sent. */
	@Test
	public void nicknameChangeNeedsCoins() throws Exception {
		login();
		reply(SOCIAL + "changeusername&data=" + aes("uid", "57", "name", "Neo"), "{\"success\":\"ok\"}");
		ModMgr.getUserMgr().getUserItem().score = 10;
		Activity name = Robolectric.buildActivity(UserNameActivity.class).setup().get();
		((EditText) name.findViewById(R.id.nameedit)).setText("Neo");
		name.findViewById(R.id.tv_Right).performClick();
		assertEquals("金币不足", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		ModMgr.getUserMgr().getUserItem().score = 60;
		name.findViewById(R.id.tv_Right).performClick();
		await(name::isFinishing);
		assertEquals("Neo", ModMgr.getUserMgr().getUserName());
	}

	/** 2.8: blocking a picture's tag from the profile hides its pictures the next time. */
	@Test
	public void blockedTagHidesItsPictures() throws Exception {
		UserPicFragment pics = (UserPicFragment) tab(openProfile(), 0);
		RecyclerView.Adapter adapter = pics.recyclerView.getAdapter();
		int row = 0;
		while (!(pics.recyclerAdapter.getItemAtPosition(row) instanceof PicItem)) {
			row++;
		}
		RecyclerView.ViewHolder holder = adapter.createViewHolder(pics.recyclerView, adapter.getItemViewType(row));
		adapter.bindViewHolder(holder, row);
		holder.itemView.findViewById(R.id.moreview).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("sketch", ConfMgr.getStringValue("appconfig", "forbidtag", ""));

		UserPicFragment again = (UserPicFragment) tab(openProfile(), 0);
		assertTrue(again.totalresponse.funnyPicList.isEmpty());
	}

	/** 3.4: a reported picture is hidden, also after a restart that loads the reports. */
	@Test
	public void pictureReportSurvivesARestart() throws Exception {
		PicItem pic = new PicItem();
		pic.id = 302;
		pic.tags = "";
		ReportMgr.getInst().reportPic(pic, main);
		android.app.AlertDialog reasons = ShadowAlertDialog.getLatestAlertDialog();
		reasons.getListView().performItemClick(null, 1, 1);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("举报成功", ShadowToast.getTextOfLatestToast());

		Constructor<ReportMgr> fresh = ReportMgr.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		ReportMgr restarted = fresh.newInstance();
		assertFalse(restarted.isPicReport(pic));
		restarted.loadReport();
		assertTrue(restarted.isPicReport(pic));
	}

	/** 2.17: the reminder list shows the stand-in's reminders and a deleted one goes, on the server too. */
	@Test
	public void reminderListDeletesOne() throws Exception {
		login();
		String msg = "{\"type\":\"1\",\"msgid\":\"%d\",\"cid\":\"5\",\"data\":{\"id\":\"%d\",\"uid\":\"2\","
				+ "\"user\":\"User 2\",\"content\":\"Hi %d\",\"pubtime\":\"2024-01-01 10:00:00\"}}";
		reply("api.host.example/php/community/social.php?act=getremindmsg&pagenum=1&userid=57",
				"{\"success\":\"ok\",\"result\":{\"over\":1,\"list\":[" + String.format(msg, 91, 91, 91) + ","
						+ String.format(msg, 92, 92, 92) + "]}}");
		reply(SOCIAL + "delremind&data=" + aes("rid", "91"), "{\"success\":\"ok\"}");
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview1, new com.zenbedor.ui.setting.MessageFragment())
				.commitNow();
		layout(main);
		me.maxwin.view.XListView list = main.findViewById(R.id.waterfall_list);
		await(() -> list.getCount() >= 4);
		assertEquals(4, list.getCount());

		layout(main);
		int row = 0;
		while (list.getChildAt(row).findViewById(R.id.moreinfo) == null) {
			row++;
		}
		list.getChildAt(row).findViewById(R.id.moreinfo).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.deletebtn).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(3, list.getCount());
		assertTrue(SocialMgr.getInstance().isMsgdel(91));
	}
}
