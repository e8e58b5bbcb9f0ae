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
	private static final String LIST = "api.host.example/php/getlist.php?act=";
	private MainActivity main;

	@Before
	public void videos() throws Exception {
		((App) RuntimeEnvironment.getApplication()).preInit();
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		StringBuilder list = new StringBuilder();
		for (int id = 601; id <= 603; id++) {
			list.append(id > 601 ? "," : "").append("{\"id\":\"").append(id).append("\",\"url\":\"http://video.example/v/").append(id)
					.append(".mp4\",\"thumb\":\"http://video.example/t/").append(id).append(".jpg\",\"tw\":\"360\",\"th\":\"640\",")
					.append("\"w\":\"360\",\"h\":\"640\",\"des\":\"Clip ").append(id).append("\",\"uid\":\"7\",\"uname\":\"Maker\",")
					.append("\"pubtime\":\"2024-01-01 10:00:00\",\"prefer\":\"3\",\"commentnum\":\"0\",\"stat\":\"0\"}");
		}
		reply(LIST + "getanimclassiclist&pagenum=1", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":3,\"list\":[" + list + "]}}");
	}

	@After
	public void idle() {
		for (int i = 0; i < 50; i++) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.yield();
		}
	}

	/** V1: the video tab's first page, once it lists the stand-in's videos. */
	private PLA_AdapterView<?> videoList() throws Exception {
		AppInfo.init();
		LocalADMgr.getInstance().requestAdVersion();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AnimIndicatorFragment tab = new AnimIndicatorFragment();
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview2, tab, AnimIndicatorFragment.Tag).commitNow();
		await(() -> tab.getFragmentById(0).fragment != null && tab.getFragmentById(0).fragment.getView() != null);
		((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(0);
		PLA_AdapterView<?> list = tab.getFragmentById(0).fragment.getView().findViewById(R.id.waterfall_list);
		await(() -> list.getItemAtPosition(3) instanceof VideoItem);
		assertEquals(601, ((VideoItem) list.getItemAtPosition(1)).id);
		return list;
	}

	/** A tap on the tab's second video, the intent it starts. */
	private Intent tapSecondVideo() throws Exception {
		PLA_AdapterView<?> list = videoList();
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		click.invoke(list, list, 2, 2L);
		return shadowOf(main).getNextStartedActivity();
	}

	private AnimPageFragment pager(Intent play) {
		PlayAnimActivity act = Robolectric.buildActivity(PlayAnimActivity.class, play).setup().get();
		ShadowLooper.idleMainLooper();
		AnimPageFragment page = (AnimPageFragment) act.getSupportFragmentManager().findFragmentById(R.id.container);
		swipe(page, 0);
		return page;
	}

	@Test
	public void tabListsVideosAndThePagerShowsTheTappedOneThenTheNext() throws Exception {
		Intent play = tapSecondVideo();
		assertEquals(PlayAnimActivity.class.getName(), play.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<VideoItem> arr = (ArrayList<VideoItem>) play.getBundleExtra("anim").getSerializable("animarr");
		assertEquals(2, arr.size());
		AnimPageFragment page = pager(play);
		assertEquals(602, page.animitem.id);
		swipe(page, 1);
		assertEquals(603, page.animitem.id);
	}

	/** Scrolls the pager to the position and lets its snap pick the page, as a swipe ends. */
	private static void swipe(AnimPageFragment page, int pos) {
		RecyclerView rv = page.getView().findViewById(R.id.recycler);
		rv.scrollToPosition(pos);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		page.snapHelper.findSnapView(rv.getLayoutManager());
	}

	/** V3: a like is sent to the stand-in when the viewer leaves the video. */
	@Test
	public void likeArrivesWhenTheViewerSwipesOn() throws Exception {
		reply("app.example/php/server.php?act=likeanim&rid=602", "success");
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		page.curholder.likebtn.performClick();
		assertTrue(AnimLikeMgr.getInst().isAnimLiked(page.animitem));
		VideoItem liked = page.animitem;
		swipe(page, 1);
		await(() -> AnimLikeMgr.getInst().isLogLiked(liked));
		assertTrue(AnimLikeMgr.getInst().isLogLiked(liked));
	}

	/** V4: a comment with another video picked in CommentOtherActivity arrives with that video. */
	@Test
	public void commentWithAnAttachedVideoArrives() throws Exception {
		reply("api.host.example/php/getlist.php?act=getanimcomments&animid=602&pagenum=1&pagesize=30",
				"{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":0,\"list\":[]}}");
		reply("mobile.example/animcommentpublish", "{\"success\":\"ok\"}");
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		page.curholder.commentshowbtn.performClick();
		page.getView().findViewById(R.id.otherbtn).performClick();
		Intent pick = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals(CommentOtherActivity.class.getName(), pick.getComponent().getClassName());
		VideoItem other = new VideoItem();
		other.id = 601;
		other.thumb = "http://video.example/t/601.jpg";
		Bundle para = new Bundle();
		para.putSerializable("videoarr", new ArrayList<>(Arrays.asList(other)));
		page.onActivityResult(2, 2, new Intent().putExtra("para", para));
		assertEquals(601, page.othercommentvideo.id);
		((TextView) page.getView().findViewById(R.id.commentbar)).setText("Look at this");
		page.getView().findViewById(R.id.sendbtn).performClick();
		// The body goes out encrypted by the app's transport; the attached video is cleared once the stand-in took it.
		File posted = new File(data.getRoot(), "posted/mobile.example/animcommentpublish/0001");
		await(() -> posted.exists() && page.othercommentvideo == null);
		assertTrue(posted.exists());
		assertEquals(null, page.othercommentvideo);
	}

	/** V7: a non-VIP viewer without coins gets the VIP wall on the download button and the coin prompt in the menu. */
	@Test
	public void downloadIsRefusedToANonVipWithoutCoins() throws Exception {
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");
		AnimPageFragment page = pager(tapSecondVideo());
		page.curholder.downloadbtn.performClick();
		assertEquals("暂时只支持会员下载哦", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		page.curholder.morebtn.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.savepanel).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("您的金币不足"));
		assertEquals(null, AnimLikeMgr.getInst().curdownanim);
	}

	/** V13: the maker deletes a video from the tab's list; the stand-in gets the maker and the video. */
	@Test
	public void ownVideoDeleteArrives() throws Exception {
		reply("app.example/php/server.php?act=delanim1&data=" + aes("uid", "7", "rid", "601"), "ok");
		ModMgr.getUserMgr().onSuccess(3, 7, "Maker", "");
		PLA_AdapterView<?> list = videoList();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		View del = null;
		for (int i = 0; i < list.getChildCount() && del == null; i++) {
			View v = list.getChildAt(i).findViewById(R.id.deleteview);
			del = v != null && v.getTag() instanceof VideoItem && ((VideoItem) v.getTag()).id == 601 ? v : null;
		}
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> "删除成功,刷新列表即可消失".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功,刷新列表即可消失", ShadowToast.getTextOfLatestToast());
	}

	/** V11: after an upload from the video tab, the tab refuses more uploads past server_upload_max. */
	@Test
	public void videoTabCountsItsUploadsAgainstTheLimit() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConfMgr.setIntValue("appconfig", "server_upload_max", 1, false);
		ModMgr.getUserMgr().onSuccess(3, 5, "Maker", "");
		videoList();
		AnimIndicatorFragment tab = AnimIndicatorFragment.getInstance();
		tab.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadanim).performClick();
		ShadowLooper.idleMainLooper();
		UploadAnimFragment upload = (UploadAnimFragment) main.getSupportFragmentManager().findFragmentByTag("UploadAnimFragment");
		com.zenbedor.ui.video.upload.AnimInfo picked = new com.zenbedor.ui.video.upload.AnimInfo();
		picked.source = "网络";
		upload.setAnimInfo(picked); // as LocalAnimFragment hands the picked video back
		upload.onUploadFinish(true); // as UploadMgr reports the stand-in's "success"
		ShadowLooper.idleMainLooper();
		tab.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadanim).performClick();
		assertEquals("不要刷屏哦，过会儿再发布吧", ShadowToast.getTextOfLatestToast());
	}
}
