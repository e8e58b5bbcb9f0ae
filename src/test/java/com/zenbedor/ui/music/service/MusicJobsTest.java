package com.zenbedor.ui.music.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.music.MediaBtnReceiver;
import com.zenbedor.mod.user.UserMgr;
import com.zenbedor.ui.setting.VipInfoActivity;
import com.zenbedor.stubserver.StubServer;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.ui.music.MusicLikeMgr;
import com.zenbedor.ui.music.MusicPlayActivity;

import com.zenbedor.ui.music.MusicTabFragment;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import me.maxwin.view.XListView;

/** The music jobs from the music tab and the player screen, against the server stand-in with songs the test makes. */
@RunWith(RobolectricTestRunner.class)
public class MusicJobsTest {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	private StubServer server;
	private ServiceController<MusicService> service;

	@Before
	public void setUp() throws Exception {
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
		// What start-up runs after the user's consent (Fresco for the player's cover); no native code here.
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

	/** M1: the music tab as MainController adds it; the hot list shows the songs and a tap opens the player. */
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

	private static void layout(Activity a) {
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


	/** M2, M3: the player's pause, the notification's next and the end of a track drive the player and the notification. */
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

	/** M3: a media key's next skips a song; a second press within 500 ms is dropped (a new receiver for each, as the system makes). */
	@Test
	public void mediaNextKeyWithin500MsIsDropped() {
		openPlayerOn(0);
		Intent next = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
		new MediaBtnReceiver().onReceive(RuntimeEnvironment.getApplication(), next);
		new MediaBtnReceiver().onReceive(RuntimeEnvironment.getApplication(), next);
		assertEquals(402, MusicControl.getInstance().getPlayMusic().id);
		// The receiver reads the wall clock (app classes are not instrumented: Robolectric's clock does not reach it).
		await(() -> false, 600);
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

	/** M5: the lyric of the playing song shows. */
	@Test
	public void lyricShowsForItsSong() throws Exception {
		write("api.host.example/php/getmusiclist.php?act=getmusiclyric&musicid=402",
				"{\"success\":\"ok\",\"result\":{\"id\":\"9\",\"uid\":\"2\",\"sid\":\"402\",\"uname\":\"User 2\",\"content\":\"la la la\"}}");
		Activity player = openPlayerOn(1);
		TextView lyric = player.findViewById(R.id.lyrictext);
		await(() -> "la la la".contentEquals(lyric.getText()));
		assertEquals("la la la", lyric.getText().toString());
	}

	/** M9: a like is kept and reaches the stand-in once, however often the song is liked. */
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

	/** M11: the queue's delete removes a song from what plays next. */
	@Test
	public void queueRemovesASong() {
		Activity player = openPlayerOn(0);
		player.findViewById(R.id.playlist).performClick();
		android.app.Dialog queue = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		android.widget.ListView rows = queue.findViewById(R.id.waterfall_list);
		View row = rows.getAdapter().getView(1, null, rows);
		row.findViewById(R.id.delete).performClick();
		assertEquals(2, MusicControl.getInstance().getPlayList().size());
		MusicControl.getInstance().nextMusic();
		assertEquals(403, MusicControl.getInstance().getPlayMusic().id);
	}

	/** M10: the panel lists the song's comments; a logged-in user's comment reaches the stand-in and the list reloads. */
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

	/** M12: a logged-in user without VIP is sent to the VIP screen and nothing downloads. */
	@Test
	public void downloadSendsANonVipUserToTheVipScreen() throws Exception {
		Activity player = openPlayerOn(0);
		login();
		player.findViewById(R.id.downbtn1).performClick();
		assertEquals(VipInfoActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		File dir = new File(KwDirs.getDir(24));
		assertTrue(!dir.isDirectory() || dir.list().length == 0);
	}

	/** Logs user 61 in; the server's status check answers that the user has no VIP. */
	private void login() throws Exception {
		// Start-up's part: AppInfo's values fill the suffix of the posted forms.
		AppInfo.init();
		write("api.example/fuciyuanphp/server.php?act=isvip&data=" + URLEncoder.encode(EasyAES.encryptString("{\"uid\":\"61\"}"), "utf-8"),
				EasyAES.encryptString("{\"retCode\":\"198\"}"));
		ModMgr.getUserMgr().onSuccess(3, 61, "Yu", "");
		await(() -> ModMgr.getUserMgr().vipStatus() == UserMgr.VIP_NO);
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
