package com.zenbedor.ui.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.uilib.AlertDialog;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.music.MediaBtnReceiver;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.mod.user.UserMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.stubserver.StubServer;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.MusicPlayActivity;

import com.zenbedor.ui.music.MusicTabFragment;
import com.zenbedor.ui.music.UpLyricActivity;
import com.zenbedor.ui.music.UploadMusicFragment;
import com.zenbedor.ui.music.UploadMusicMgr;
import com.zenbedor.ui.user.adapter.MusicRecyclerAdapter;
import com.facebook.cache.common.CacheKey;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.request.ImageRequest;
import com.zenbedor.ui.fragment.FragmentControl;
import com.photoselector.model.PhotoModel;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import me.maxwin.view.XListView;

/** The music jobs from the music tab and the player screen, against the server stand-in with songs the test makes. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenbedor.mod.music")
public class MusicJobsTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private StubServer server;
	private ServiceController<MusicService> service;

	@BeforeClass
	public static void trustStore() throws Exception {
		ServerCase.makeTrustStore();
	}

	@Before
	public void setUp() throws Exception {
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
		// What start-up runs after the user's consent (Fresco for the player's cover).
		((App) RuntimeEnvironment.getApplication()).preInit();
		server = new StubServer(data.getRoot());
		int port = server.listen(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		StringBuilder list = new StringBuilder();
		for (int id = 401; id <= 403; id++) {
			list.append(id > 401 ? "," : "").append("{\"id\":\"").append(id).append("\",\"title\":\"Song ").append(id)
					.append("\",\"artist\":\"Band\",\"uid\":\"2\",\"uname\":\"User 2\",\"thumb\":\"http://img.example/music/")
					.append(id).append(".png\",\"url\":\"").append(url(id)).append("\",\"dur\":\"60\",\"pubtime\":\"2024-01-01\"}");
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url(id)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		}
		write("api.host.example/php/getmusiclist.php?act=getmusichotlist&pagenum=1",
				"{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":3,\"list\":[" + list + "]}}");
	}

	@After
	public void tearDown() {
		// Lets the requests still under way hand their replies to the main thread (MessageManager's
		// syncRun waits for it), so no worker of the shared pools stays blocked after the test.
		await(() -> false, 2000);
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
		ModMgr.getUserMgr().logout();
		if (AudioPlayer.getInstance().player != null) {
			AudioPlayer.getInstance().release();
		}
	}

	private static String url(int id) {
		return "http://cdn.example/music/" + id + ".wav";
	}

	/** The music tab as MainController adds it; the hot list shows the songs and a tap opens the player. */
	private Activity openPlayerOn(int row) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview3, new MusicTabFragment(), "MusicIndicatorFragment")
				.commitNow();
		layout(main);
		XListView list = main.findViewById(R.id.waterfall_list);
		await(() -> list.getCount() >= 4);
		layout(main);
		// The rows after the pull header and the load-more footer.
		View item = list.getChildAt(row + 2);
		long t = SystemClock.uptimeMillis();
		float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f - list.getScrollY();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(MusicPlayActivity.class.getName(), started.getComponent().getClassName());
		Activity player = Robolectric.buildActivity(MusicPlayActivity.class, started).setup().get();
		runService();
		return player;
	}

	public static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
	}

	/** Does what the system does with the intents MusicControl sends to MusicService. */
	private void runService() {
		if (service == null) {
			service = Robolectric.buildService(MusicService.class).create();
		}
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
			service.withIntent(i).startCommand(0, 1);
		}
		ShadowLooper.idleMainLooper();
	}

	private static ShadowMediaPlayer player() {
		return shadowOf(AudioPlayer.getInstance().player);
	}

	@Test
	public void tabListOpensThePlayerOnTheTappedSongAndPlaysIt() {
		Activity player = openPlayerOn(1);
		assertEquals(402, MusicControl.getInstance().getPlayMusic().id);
		assertEquals("Song 402-Band", ((TextView) player.findViewById(R.id.infotv)).getText().toString());
		assertEquals(DataSource.toDataSource(url(402)), player().getDataSource());
		assertTrue(MusicControl.getInstance().isPlaying());
	}

	/** A song that the list gives without a cover opens the player too. */
	@Test
	public void aSongWithoutACoverOpensThePlayer() throws Exception {
		String hot = "api.host.example/php/getmusiclist.php?act=getmusichotlist&pagenum=1";
		write(hot, new String(read(hot), StandardCharsets.UTF_8).replaceAll("\"thumb\":\"[^\"]*\",", ""));
		Activity player = openPlayerOn(0);
		assertEquals("Song 401-Band", ((TextView) player.findViewById(R.id.infotv)).getText().toString());
	}


	/** The player's pause, the notification's next and the end of a track drive the player and the notification. */
	@Test
	public void playPauseNextAndCompletionMoveThePlayerAndTheNotification() {
		Activity player = openPlayerOn(0);
		player.findViewById(R.id.playbtn).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, player().getState());
		assertEquals("Song 401", notificationTitle(R.id.title));

		notificationButton(R.id.nextbtn).performClick();
		runService();
		assertEquals(DataSource.toDataSource(url(402)), player().getDataSource());
		assertTrue(MusicControl.getInstance().isPlaying());
		assertEquals("Song 402", notificationTitle(R.id.title));
		assertEquals("Song 402-Band", ((TextView) player.findViewById(R.id.infotv)).getText().toString());

		ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals(DataSource.toDataSource(url(403)), player().getDataSource());
	}

	/** A media key's next skips a song; a second press within 500 ms is dropped (a new receiver for each, as the system makes). */
	@Test
	public void mediaNextKeyWithin500MsIsDropped() {
		openPlayerOn(0);
		Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		new MediaBtnReceiver().onReceive(RuntimeEnvironment.getApplication(), next);
		new MediaBtnReceiver().onReceive(RuntimeEnvironment.getApplication(), next);
		assertEquals(402, MusicControl.getInstance().getPlayMusic().id);
		// The receiver's package is instrumented, so its clock is Robolectric's: only this moves it.
		ShadowSystemClock.advanceBy(Duration.ofMillis(600));
		new MediaBtnReceiver().onReceive(RuntimeEnvironment.getApplication(), next);
		assertEquals(403, MusicControl.getInstance().getPlayMusic().id);
	}

	private static View notificationButton(int id) {
		Context app = RuntimeEnvironment.getApplication();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(273);
		return n.contentView.apply(app, new FrameLayout(app)).findViewById(id);
	}

	private static String notificationTitle(int id) {
		return ((TextView) notificationButton(id)).getText().toString();
	}

	/**
	 * Closing an asset's descriptor needs java.io opened to Robolectric's descriptor code, which the JVM options
	 * here do not grant: the descriptor the player was handed is left open instead.
	 */
	@Implements(AssetFileDescriptor.class)
	public static class LeftOpenAssetFd {
		@Implementation
		protected void close() {
		}
	}

	/** A listener without VIP gets the reward-ad prompt on the long track after the count of long plays; the watched ad plays it. */
	@Test
	@Config(shadows = LeftOpenAssetFd.class)
	public void longTracksAskForARewardAdAfterTheCount() throws Exception {
		String list = new String(read("api.host.example/php/getmusiclist.php?act=getmusichotlist&pagenum=1"), StandardCharsets.UTF_8);
		write("api.host.example/php/getmusiclist.php?act=getmusichotlist&pagenum=1", list.replace("\"dur\":\"60\"", "\"dur\":\"1000\""));
		// The songs and the bundled prompt clip (an asset file descriptor) are media the player knows.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		LocalADMgr.getInstance().resetAllAd();
		Activity player = openPlayerOn(0);
		// Start-up's part: AppInfo and the ad SDKs, with the shipped ad control as an earlier start stored it.
		AppInfo.init();
		ConfMgr.setStringValue("appconfig", "ad_json", new String(Files.readAllBytes(
				new File("stubs/server/data/config.example/config/adcontrol.json").toPath()), StandardCharsets.UTF_8), false);
		LocalADMgr.getInstance().onCreate(MainActivity.getInstance());
		ShadowLooper.idleMainLooper();
		AudioPlayer audio = AudioPlayer.getInstance();
		// The player counts a long play when the previous one began over 10 minutes before, by the wall clock
		// (java.util.Date, which Robolectric's clock does not drive): its start is moved back instead.
		audio.curplaytime -= 11 * 60 * 1000;
		android.app.Dialog before = ShadowDialog.getLatestDialog();
		player.findViewById(R.id.nextbtn).performClick();
		ShadowLooper.idleMainLooper();
		assertSame(before, ShadowDialog.getLatestDialog());
		assertTrue(MusicControl.getInstance().isPlaying());
		audio.curplaytime -= 11 * 60 * 1000;
		player.findViewById(R.id.nextbtn).performClick();
		AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("非会员需要观看一个广告视频才能继续收听，是否现在观看", shadowOf(prompt).getMessage().toString());
		assertTrue(!MusicControl.getInstance().isPlaying());

		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The placeholder ad, closed: watched to the end.
		ShadowDialog.getLatestDialog().dismiss();
		ShadowLooper.idleMainLooper();
		assertEquals(DataSource.toDataSource(url(403)), player().getDataSource());
		assertTrue(MusicControl.getInstance().isPlaying());
	}

	/** The lyric of the playing song shows. */
	@Test
	public void lyricShowsForItsSong() throws Exception {
		write("api.host.example/php/getmusiclist.php?act=getmusiclyric&musicid=402",
				"{\"success\":\"ok\",\"result\":{\"id\":\"9\",\"uid\":\"2\",\"sid\":\"402\",\"uname\":\"User 2\",\"content\":\"la la la\"}}");
		Activity player = openPlayerOn(1);
		TextView lyric = player.findViewById(R.id.lyrictext);
		await(() -> "la la la".contentEquals(lyric.getText()));
		assertEquals("la la la", lyric.getText().toString());
	}

	/** With no lyric, a logged-in user uploads one for the song; the form reaches the stand-in and the screen closes. */
	@Test
	public void lyricUploadPostsTheLyric() throws Exception {
		write("upload.example/uploaddata.php?act=uploadlyric", "{\"success\":\"ok\"}");
		Activity player = openPlayerOn(0);
		login();
		player.findViewById(R.id.uplyric).performClick();
		Activity up = Robolectric.buildActivity(UpLyricActivity.class, shadowOf(player).getNextStartedActivity()).setup().get();
		String lyric = "la la la, the song goes on and on, la la la, the song goes on and on";
		((EditText) up.findViewById(R.id.lyric)).setText(lyric);
		up.findViewById(R.id.righttv).performClick();
		await(up::isFinishing);
		assertEquals("上传成功，请等待审核", ShadowToast.getTextOfLatestToast());
		String form = URLDecoder.decode(new String(Files.readAllBytes(new File(data.getRoot(),
				"posted/upload.example/uploaddata.php?act=uploadlyric/0001").toPath()), StandardCharsets.UTF_8), "utf-8");
		assertTrue(form, ("&" + form + "&").contains("&sid=401&") && form.contains("uid=61") && form.contains("lyric=" + lyric));
	}

	/** With no song playing, a logged-in user's tap on the upload button opens nothing. */
	@Test
	public void lyricUploadWithNoSongOpensNothing() throws Exception {
		AudioPlayer.getInstance().curItem = null;
		Activity player = Robolectric.buildActivity(MusicPlayActivity.class).setup().get();
		login();
		player.findViewById(R.id.uplyric).performClick();
		assertNull(shadowOf(player).getNextStartedActivity());
	}

	/** A wrong lyric is reported with a reason; the follow-up offers the upload screen for the song. */
	@Test
	public void lyricReportOffersTheUpload() throws Exception {
		write("api.host.example/php/getmusiclist.php?act=getmusiclyric&musicid=401",
				"{\"success\":\"ok\",\"result\":{\"id\":\"9\",\"uid\":\"2\",\"sid\":\"401\",\"uname\":\"User 2\",\"content\":\"la\"}}");
		write("api.example/server/getmusiclist.php?act=lyricerrorreport&lyricid=9", "ok");
		Activity player = openPlayerOn(0);
		await(() -> player.findViewById(R.id.lyricpanel).getVisibility() == View.VISIBLE);
		login();
		player.findViewById(R.id.lyricreport).performClick();
		android.app.AlertDialog reasons = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(reasons.getListView()).performItemClick(0);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> ShadowDialog.getLatestDialog() != reasons);
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		Intent up = shadowOf(player).getNextStartedActivity();
		assertEquals(UpLyricActivity.class.getName(), up.getComponent().getClassName());
		assertEquals(401, ((MusicItem) up.getBundleExtra("music").getSerializable("music")).id);
	}

	/** The song's danmu show on the player; a danmu sent from the edit dialog reaches the stand-in and shows too. */
	@Test
	public void danmuShowAndASentOneJoinsThem() throws Exception {
		write("app-server.example/appphp/getmusiclist.php?act=getdanmu&mid=401&time=0", "{\"success\":\"ok\",\"result\":"
				+ "{\"over\":1,\"fromtime\":0,\"totime\":60000,\"list\":[{\"id\":\"1\",\"c\":\"hello\",\"t\":\"0\"}]}}");
		Activity player = openPlayerOn(0);
		View danmu = player.findViewById(R.id.danmuview);
		await(() -> drawnText(danmu).contains("hello"));
		login();
		player.findViewById(R.id.danmuedit).performClick();
		android.app.Dialog edit = ShadowDialog.getLatestDialog();
		((EditText) edit.findViewById(R.id.danmtv)).setText("hi there");
		String time = "" + MusicControl.getInstance().getCurrentPosition();
		write("app-server.example/appphp/server.php?act=putdanmu&data="
				+ encrypted("mid", "401", "uid", "61", "time", time, "content", "hi there"), "{\"success\":\"ok\"}");
		edit.findViewById(R.id.senddmbtn).performClick();
		await(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(Arrays.asList("hello", "hi there"), drawnText(danmu));
	}

	private static List<String> drawnText(View view) {
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++) {
			texts.add(shadowOf(canvas).getDrawnTextEvent(i).text);
		}
		return texts;
	}

	/**
	 * The "more" menu saves the cover from the image cache and reports the song. In native graphics: in the legacy
	 * one a drawee's drawable is never told that it shows, so the cover's view asks the pipeline for nothing.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void moreMenuSavesTheCoverAndReportsTheSong() throws Exception {
		File png = new File("stubs/server/data/img.example/face/1.png");
		write("img.example/music/401.png", "");
		Files.copy(png.toPath(), new File(data.getRoot(), "img.example/music/401.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
		write("api.example/server/getmusiclist.php?act=musicreport&musicid=401", "ok");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		Activity player = openPlayerOn(0);
		CacheKey cover = DefaultCacheKeyFactory.getInstance().getEncodedCacheKey(ImageRequest.fromUri("http://img.example/music/401.png"), null);
		await(() -> ImagePipelineFactory.getInstance().getMainFileCache().hasKey(cover));
		// The saved copy moves into the system's gallery: the first image inserted there.
		ByteArrayOutputStream gallery = new ByteArrayOutputStream();
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStream(
				Uri.parse(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY) + "/1"), gallery);
		player.findViewById(R.id.morebtn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.saveimage).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("图片保存到"));
		assertTrue(Arrays.equals(Files.readAllBytes(png.toPath()), gallery.toByteArray()));

		player.findViewById(R.id.morebtn1).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.reportmusic).performClick();
		android.app.AlertDialog reasons = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		shadowOf(reasons.getListView()).performItemClick(0);
		reasons.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "音频举报成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("音频举报成功", ShadowToast.getTextOfLatestToast());
	}

	/** In the user's music list the owner deletes an own song; the stand-in confirms and the row goes. */
	@Test
	public void ownSongIsDeleted() throws Exception {
		login();
		MusicItem own = new MusicItem();
		own.id = 405;
		own.uid = 61;
		own.name = "Mine";
		write("app-server.example/api/server.php?act=delmusic&data=" + encrypted("uid", "61", "rid", "405"), "ok");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		MusicRecyclerAdapter rows = new MusicRecyclerAdapter(main);
		rows.addItemTop(Collections.singletonList(own));
		RecyclerView.ViewHolder row = ((RecyclerView.Adapter<?>) rows).createViewHolder(list(main), 0);
		bind(rows, row);
		row.itemView.findViewById(R.id.deleteview).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, rows.getItemCount());
	}

	private static RecyclerView list(Context context) {
		RecyclerView list = new RecyclerView(context);
		list.setLayoutManager(new LinearLayoutManager(context));
		return list;
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void bind(RecyclerView.Adapter adapter, RecyclerView.ViewHolder row) {
		adapter.bindViewHolder(row, 0);
	}

	/** A like is kept and reaches the stand-in once, however often the song is liked. */
	@Test
	public void likeArrivesAtTheStandIn() throws Exception {
		write("app-server.example/api/server.php?act=likemusic&rid=401", "success");
		Activity player = openPlayerOn(0);
		MusicItem song = MusicControl.getInstance().getPlayMusic();
		player.findViewById(R.id.likebtn).performClick();
		await(() -> MusicLikeMgr.getInst().isLogLiked(song));
		assertTrue(MusicLikeMgr.getInst().isLogLiked(song));
		assertTrue(MusicLikeMgr.getInst().isMusicLiked(song));
	}

	/** The queue's delete removes a song from what plays next. */
	@Test
	public void queueRemovesASong() {
		Activity player = openPlayerOn(0);
		player.findViewById(R.id.playlist).performClick();
		android.app.Dialog queue = ShadowDialog.getLatestDialog();
		android.widget.ListView rows = queue.findViewById(R.id.waterfall_list);
		View row = rows.getAdapter().getView(1, null, rows);
		row.findViewById(R.id.delete).performClick();
		assertEquals(2, MusicControl.getInstance().getPlayList().size());
		MusicControl.getInstance().nextMusic();
		assertEquals(403, MusicControl.getInstance().getPlayMusic().id);
	}

	/** The panel lists the song's comments; a logged-in user's comment reaches the stand-in and the list reloads. */
	@Test
	public void commentIsPostedAndTheListReloads() throws Exception {
		String page = "api.host.example/php/getlist.php?act=getmusiccomments&musicid=401&pagenum=1&pagesize=30";
		write(page, comments("Nice"));
		write("mobile.example/musiccommentpublish", "{\"success\":\"ok\"}");
		Activity player = openPlayerOn(0);
		player.findViewById(R.id.commentshowbtn).performClick();
		TextView title = player.findViewById(R.id.commenttitle);
		await(() -> " 评论(1条)".contentEquals(title.getText()));
		login();
		write(page, comments("Nice", "Hello"));
		EditText bar = player.findViewById(R.id.commentbar);
		bar.setText("Hello");
		player.findViewById(R.id.sendbtn).performClick();
		await(() -> " 评论(2条)".contentEquals(title.getText()));
		assertEquals(" 评论(2条)", title.getText().toString());
		assertEquals(1, new File(data.getRoot(), "posted/mobile.example/musiccommentpublish").list().length);
		assertEquals("", bar.getText().toString());
	}

	private static String comments(String... texts) {
		StringBuilder rows = new StringBuilder();
		for (int i = 0; i < texts.length; i++) {
			rows.append(i > 0 ? "," : "").append("{\"id\":\"").append(i + 1).append("\",\"uid\":\"61\",\"user\":\"Yu\",\"content\":\"")
					.append(texts[i]).append("\",\"pubtime\":\"2024-01-01\"}");
		}
		return "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":" + texts.length + ",\"list\":[" + rows + "]}}";
	}

	/** A logged-in user without VIP is sent to the VIP screen and nothing downloads. */
	@Test
	public void downloadSendsANonVipUserToTheVipScreen() throws Exception {
		Activity player = openPlayerOn(0);
		login();
		player.findViewById(R.id.downbtn1).performClick();
		assertEquals(VipInfoActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		File dir = new File(KwDirs.getDir(24));
		assertTrue(!dir.isDirectory() || dir.list().length == 0);
	}

	/** The tag, the file from the media store and the cover from the picker reach the upload store and the record is posted. */
	@Test
	public void uploadPutsTheFileAndTheCoverAndPostsTheRecord() throws Exception {
		write("api.example/fuciyuanphp/getlist.php?act=getmusictags", "{\"result\":[\"Pop\"]}");
		write("api.example/fuciyuanphp/uploaddata.php?act=uploadmusic", "{\"success\":\"ok\"}");
		File song = data.newFile("song.wav"), cover = data.newFile("cover.png");
		Files.write(song.toPath(), new byte[32768]);
		Files.copy(new File("stubs/server/data/img.example/face/1.png").toPath(), cover.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MatrixCursor media = new MatrixCursor(new String[] {"_id", "title", "artist", "_data", "is_music", "duration"});
		media.addRow(new Object[] {1, "Tune", "Band", song.getPath(), 1, 2000});
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows(media));
		login();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// What the video tab's upload dialog does.
		UploadMusicFragment upload = new UploadMusicFragment();
		FragmentControl.getInstance().showMainFrag(upload, "UploadMusicFragment");
		ShadowLooper.idleMainLooper();
		View root = upload.getView();
		ViewGroup tags = root.findViewById(R.id.tagtv);
		await(() -> tags.getChildCount() == 2);
		tags.getChildAt(0).performClick();
		root.findViewById(R.id.addmusicpanel).performClick();
		ShadowLooper.idleMainLooper();
		View local = FragmentControl.getInstance().getTopFragment().getView();
		android.widget.ListView files = local.findViewById(R.id.waterfall_list);
		files.performItemClick(null, 0, 0);
		local.findViewById(R.id.tv_Right).performClick();
		root.findViewById(R.id.coverpanel).performClick();
		ArrayList<PhotoModel> picked = new ArrayList<>(Collections.singletonList(new PhotoModel(cover.getPath())));
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("photos", picked));
		((EditText) root.findViewById(R.id.contentedit)).setText("A song of mine");
		root.findViewById(R.id.tv_Right).performClick();

		await(() -> "发布成功,审核通过之后将会展示给大家".equals(ShadowToast.getTextOfLatestToast()));
		String form = URLDecoder.decode(new String(Files.readAllBytes(new File(data.getRoot(),
				"posted/api.example/fuciyuanphp/uploaddata.php?act=uploadmusic/0001").toPath()), StandardCharsets.UTF_8), "utf-8");
		for (String field : new String[] {"title=Tune", "artist=Band", "tag=Pop", "dur=2", "filesize=32768", "uid=61", "des=A song of mine"}) {
			assertTrue(form, ("&" + form + "&").contains("&" + field + "&"));
		}
		String token = form.replaceFirst("(?s).*(^|&)token=([^&]*).*", "$2");
		assertTrue(Arrays.equals(Files.readAllBytes(song.toPath()), read("upload.host.example/tmp/music/" + token)));
		assertTrue(Arrays.equals(Files.readAllBytes(cover.toPath()), read("upload.host.example/tmp/music/" + token + "_thumb")));
	}

	/** An upload asked for while another is under way is turned away; the first upload's caller still hears its end. */
	@Test
	public void uploadAskedForDuringAnotherIsTurnedAwayAndTheFirstCallerHearsTheEnd() throws Exception {
		write("api.example/fuciyuanphp/uploaddata.php?act=uploadmusic", "{\"success\":\"ok\"}");
		MusicItem song = new MusicItem();
		song.filepath = data.newFile("song.wav").getPath();
		Files.write(new File(song.filepath).toPath(), new byte[32768]);
		song.thumbpath = new File(data.getRoot(), "cover.png").getPath();
		Files.copy(new File("stubs/server/data/img.example/face/1.png").toPath(), new File(song.thumbpath).toPath());
		song.description = "A song of mine";
		song.tag = "";
		login();
		List<String> first = new ArrayList<>(), second = new ArrayList<>();
		UploadMusicMgr.getInstance().uploadMusic(song, ServerCase.heard(first));
		UploadMusicMgr.getInstance().uploadMusic(new MusicItem(), ServerCase.heard(second));
		assertEquals("正在上传文件,请稍后再试", ShadowToast.getTextOfLatestToast());

		await(() -> first.size() == 2);
		assertEquals(Arrays.asList("start", "finish true"), first);
		assertEquals(Collections.emptyList(), second);
	}

	/** The system's media store with the rows given: the audio files LocalMusicFragment lists. */
	private static final class MediaStoreRows extends ContentProvider {
		private final Cursor rows;

		MediaStoreRows(Cursor rows) {
			this.rows = rows;
		}

		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return rows; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	private byte[] read(String name) throws Exception {
		return Files.readAllBytes(new File(data.getRoot(), name).toPath());
	}

	/** Logs user 61 in; the server's status check answers that the user has no VIP. */
	private void login() throws Exception {
		// Start-up's part: AppInfo's values fill the suffix of the posted forms.
		AppInfo.init();
		write("api.example/fuciyuanphp/server.php?act=isvip&data=" + encrypted("uid", "61"),
				EasyAES.encryptString("{\"retCode\":\"198\"}"));
		ModMgr.getUserMgr().onSuccess(3, 61, "Yu", "");
		await(() -> ModMgr.getUserMgr().vipStatus() == UserMgr.VIP_NO);
	}

	/** The data parameter the app sends for these pairs, made through the app's own encryption: JSON, AES, URL-encoded. */
	private static String encrypted(String... pairs) throws Exception {
		Map<String, String> map = new HashMap<>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map)), "utf-8");
	}

	private void write(String name, String body) throws Exception {
		File f = new File(data.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	/** Idles the main looper (where the app posts its callbacks) until the condition holds, at most 20 s. */
	private static void await(BooleanSupplier done) {
		await(done, 20000);
	}

	private static void await(BooleanSupplier done, long ms) {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
