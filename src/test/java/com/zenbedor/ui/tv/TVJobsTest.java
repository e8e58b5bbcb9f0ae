/*
 * Exercises the TV features under Robolectric: watching a channel from the video tab's TV page,
 * its chat over a WebSocket, subscribing, and a user's own channel with cover and video uploads.
 * setUp copies the data and starts one ChatServer for the class on a free loopback port. It routes
 * the chat history path to that server, points the app config at its host and port, and installs a
 * ProxySelector for port-less loopback HTTP. tearDown ends any watched PlayTVActivity, waits half
 * a second and restores the selector. The main and watching fields are set by tvTab and watch, and
 * form posts are read back as files under the data folder.
 */
package com.zenbedor.ui.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.support.v4.view.ViewPager;
import android.widget.TabHost;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.yalantis.ucrop.UCrop;
import com.zenbedor.base.bean.TvData;
import com.zenbedor.base.bean.TvItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.list.ListMgrImpl;
import com.zenbedor.mod.list.TvList;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.stubserver.ChatServer;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.tv.chat.ChatMessageInfo;
import com.zenbedor.ui.tv.chat.ChatMgr;
import com.zenbedor.ui.tv.up.MyTvDataAdapter;
import com.zenbedor.ui.tv.up.MyTvFragment;
import com.zenbedor.ui.tv.up.UploadTvMgr;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.ui.video.upload.UploadDelegate;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import me.maxwin.view.XListView;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** The TV jobs from the video tab's TV page, against the server stand-in with the shipped data and the chat stand-in. */
public class TVJobsTest extends ServerCase {
	/**
	 * Prefix for the tvserver actions; posted and the reorder reply append an act name to it.
	 */
	private static final String TVSERVER = "api.tvhost.example/apiphp/tv/tvserver.php?act=";
	/** The chat stand-in, one for the class: ChatMgr keeps the address it read first. */
	private static ChatServer chat;
	/**
	 * The selector in place before setUp replaces it; tearDown restores it, and the custom
	 * selector defers to it for every other URI.
	 */
	private final ProxySelector proxies = ProxySelector.getDefault();
	private MainActivity main;
	/**
	 * The current test's PlayTVActivity controller, ended in tearDown; a test that destroys the
	 * activity itself sets this to null.
	 */
	private ActivityController<PlayTVActivity> watching;

	@BeforeClass
	public static void trustStore() throws Exception {
		// Runs once for the class, before the first setUp.
		makeTrustStore();
	}

	@Before
	public void setUp() throws Exception {
		copyShippedData();
		// Started only in the first test. Port 0 lets the system pick a free port, which is read
		// back with getPort.
		if (chat == null) {
			chat = ChatServer.start(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), server);
		}
		// Requests for the chat history path are answered by the chat server's history method.
		server.routes.put("127.0.0.1/chat/chatmgr.php", chat::history);
		ConfMgr.setStringValue("appconfig", "tvchaturl", "127.0.0.1", false);
		ConfMgr.setStringValue("appconfig", "tvchatport", String.valueOf(chat.getPort()), false);
		// The chat's history is at port 80 of its host: there the server stand-in answers it (the JVM would go direct).
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Loopback URIs with no explicit port (-1, so HTTP's default 80) go through an
				// HTTP proxy at the port in the http.proxyPort property; every other URI goes to
				// the saved selector.
				return "127.0.0.1".equals(uri.getHost()) && uri.getPort() == -1
						? Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.getInteger("http.proxyPort"))))
						: proxies.select(uri);
			}

			// Failures are ignored, so the choice made in select stands.
			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		// Every media source reports a length of 60000 ms and no preparation delay, so a 30 s
		// offset falls inside the video.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// Grants both storage permissions up front, so the app's storage permission checks
		// succeed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	@After
	public void tearDown() throws Exception {
		if (watching != null) {
			// Takes the activity through pause, stop and destroy, so it is not still resumed when
			// the next test starts.
			watching.pause().stop().destroy();
		}
		// A fixed half-second wait through await, giving background work time before the proxy
		// selector is restored.
		long end = System.currentTimeMillis() + 500;
		await(() -> System.currentTimeMillis() > end);
		ProxySelector.setDefault(proxies);
	}

	/** A start after the privacy consent: MainController's tabs; the video tab's TV page selected and laid out. */
	private TVlibFragment tvTab() throws Exception {
		ConfMgr.setBoolValue("appconfig", "showprivate", true, false);
		ConfMgr.setStringValue("appconfig", "ad_json", "{\"optad\":\"0\"}", false); // kept from an earlier start: the full tab set
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTabByTag("tab1");
		AnimIndicatorFragment videos = AnimIndicatorFragment.getInstance();
		// The TV page is the pager's item 5: wait for its tab info first, then select it and wait
		// for its view after layout.
		await(() -> videos.getFragmentById(5) != null);
		((ViewPager) videos.getView().findViewById(R.id.pager)).setCurrentItem(5);
		// Without a size, the pager may not create the selected page's view.
		layout();
		await(() -> videos.getFragmentById(5).fragment != null && videos.getFragmentById(5).fragment.getView() != null);
		return (TVlibFragment) videos.getFragmentById(5).fragment;
	}

	private void layout() {
		View root = main.getWindow().getDecorView();
		// Exact 480 by 800 specs, then a layout at that size, then the main looper is drained so
		// posted layout work runs.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		ShadowLooper.idleMainLooper();
	}

	/** The TV page lists the stand-in's channel; a tap on it opens the channel's screen. */
	private PlayTVActivity watchFromTheTab() throws Exception {
		XListView list = tvTab().getView().findViewById(R.id.waterfall_list);
		// The first channel is read at position 1.
		await(() -> list.getItemAtPosition(1) instanceof TvItem);
		assertEquals("Channel One", ((TvItem) list.getItemAtPosition(1)).title);
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		// The same reflective performItemClick as in the search tests; the PlayTVActivity intent
		// this starts is then built into an activity.
		click.invoke(list, list, 1, 1L);
		return watch(started());
	}

	/** The app's last request to start PlayTVActivity (the start asks for the splash before). */
	private static Intent started() {
		// Drains every queued intent and keeps the last one aimed at PlayTVActivity; returns null
		// when there is none.
		Intent play = null;
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			play = PlayTVActivity.class.getName().equals(i.getComponent().getClassName()) ? i : play;
		}
		return play;
	}

	/** Channel One's screen, opened as the app opens a channel. */
	private PlayTVActivity watchChannelOne() {
		// Channel 601 with the title the listing shows, passed under "tvitem" inside the "tv"
		// bundle.
		TvItem channel = new TvItem();
		channel.id = 601;
		channel.title = "Channel One";
		Bundle extras = new Bundle();
		extras.putSerializable("tvitem", channel);
		return watch(new Intent(RuntimeEnvironment.getApplication(), PlayTVActivity.class).putExtra("tv", extras));
	}

	private PlayTVActivity watch(Intent intent) {
		// setup runs create, start and resume; the controller is kept so that tearDown or the test
		// can end the activity.
		watching = Robolectric.buildActivity(PlayTVActivity.class, intent).setup();
		return watching.get();
	}

	private static boolean shows(PlayTVActivity tv, String content) {
		// A linear scan of the chat adapter for a message whose text equals the content exactly.
		for (int i = 0; i < tv.chatListAdapter.getCount(); i++) {
			if (content.equals(((ChatMessageInfo) tv.chatListAdapter.getItem(i)).strcontent)) {
				return true;
			}
		}
		return false;
	}

	/** The channel plays its current video at its offset; two viewers in its room chat. */
	@Test
	public void channelPlaysAtItsOffsetAndTwoViewersChat() throws Exception {
		// Video 701 at offset 30, which the test expects as a player position near 30000 ms.
		reply("tv.example/fuciyuanphp/tv/gettvlist.php?act=gettvdata&tid=601",
				"{\"success\":\"ok\",\"status\":\"0\",\"tvdata\":{\"id\":\"701\",\"url\":\"http://cdn.example/tv/701.mp4\",\"offset\":\"30\",\"des\":\"Episode 1\"}}");
		// Collects every text frame the second client receives; hear reads them.
		BlockingQueue<String> heard = new LinkedBlockingQueue<>();
		WebSocket other = new OkHttpClient().newWebSocket(new Request.Builder().url("ws://127.0.0.1:" + chat.getPort()).build(),
				new WebSocketListener() {
					@Override
					public void onMessage(WebSocket ws, String text) {
						heard.add(text);
					}
				});
		// The other client logs into room 601 and speaks before the app arrives; hearing its own
		// message back confirms the room echoes it.
		other.send("{\"type\":\"login\",\"room_id\":\"601\",\"client_name\":\"Bo\"}");
		other.send("{\"type\":\"say\",\"to_client_id\":\"all\",\"content\":\"said before you came\"}");
		assertTrue(hear(heard, "said before you came"));
		// Signs in user 5 as Viewer, the name expected in the app's login frame.
		ModMgr.getUserMgr().onSuccess(3, 5, "Viewer", "");

		PlayTVActivity tv = watchFromTheTab();
		// The private player field is read reflectively to check playback.
		Field f = PlayTVActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(tv);
		await(() -> player.isPlaying());
		// The position must be within 1000 ms of 30000; the position itself is the failure
		// message.
		assertTrue(String.valueOf(player.getCurrentPosition()), Math.abs(player.getCurrentPosition() - 30000) < 1000);
		assertEquals("Episode 1", tv.desview.getText().toString());

		assertTrue(hear(heard, "\"client_name\":\"Viewer\""));
		// A message said before joining still appears, taken from the room's history.
		await(() -> shows(tv, "said before you came"));
		assertTrue(shows(tv, "said before you came"));
		((TextView) tv.findViewById(R.id.commentbar)).setText("hello from the app");
		tv.findViewById(R.id.sendbtn).performClick();
		assertTrue(hear(heard, "\"content\":\"hello from the app\""));
		other.send("{\"type\":\"say\",\"to_client_id\":\"all\",\"content\":\"hi Viewer\"}");
		await(() -> shows(tv, "hi Viewer"));
		assertTrue(shows(tv, "hi Viewer"));
		// Sending clears the input field and counts one message in tvchatcount.
		assertEquals("", ((TextView) tv.findViewById(R.id.commentbar)).getText().toString());
		assertEquals(1, ConfMgr.getIntValue("appconfig", "tvchatcount", 0));

		tv.findViewById(R.id.onlineuser).performClick();
		// Two users: the app and the other client.
		await(() -> tv.userListAdapter.getCount() == 2);
		assertEquals(2, tv.userListAdapter.getCount());
		tv.findViewById(R.id.tvvideolist).performClick();
		XListView programs = tv.findViewById(R.id.videopanel).findViewById(R.id.videolist);
		await(() -> programs.getItemAtPosition(2) instanceof TvData);
		assertEquals("Episode 2", ((TvData) programs.getItemAtPosition(2)).des);
		// Full screen switches to sensor landscape and hides the message list.
		tv.findViewById(R.id.fullbtn).performClick();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, tv.getRequestedOrientation());
		assertEquals(View.INVISIBLE, tv.findViewById(R.id.message_list).getVisibility());
		// Code 1000 is a normal WebSocket closure.
		other.close(1000, null);
	}

	private static boolean hear(BlockingQueue<String> heard, String part) throws InterruptedException {
		// Waits up to ten seconds for each message and skips those without the part; returns false
		// once ten seconds pass with nothing new.
		for (String m; (m = heard.poll(10, TimeUnit.SECONDS)) != null; ) {
			if (m.contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** The channel is left before its video's address comes; the late answer is taken without a player to start. */
	@Test
	public void leavingBeforeTheVideoComesTakesTheLateAnswer() throws Exception {
		// Held closed until the activity is gone, so the answer is returned only after destroy.
		CountDownLatch left = new CountDownLatch(1);
		// The copied answer for channel 601, read now so the route can serve the same body late.
		byte[] answer = Files.readAllBytes(new File(data.getRoot(), "tv.example/fuciyuanphp/tv/gettvlist.php?act=gettvdata&tid=601").toPath());
		// Replaces this path's route; the handler blocks on the latch for at most ten seconds.
		server.routes.put("tv.example/fuciyuanphp/tv/gettvlist.php", query -> {
			try {
				left.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return new String(answer, StandardCharsets.UTF_8);
		});
		PlayTVActivity tv = watchChannelOne();
		Field f = PlayTVActivity.class.getDeclaredField("player");
		f.setAccessible(true);
		MediaPlayer player = (MediaPlayer) f.get(tv);
		// Paused and stopped first; the player's invalid-state mode is switched between stop and
		// destroy.
		watching.pause().stop();
		shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // a released player throws, as on a device
		watching.destroy();
		watching = null;
		left.countDown();
		// brequesting turning false shows the late answer was handled, and the description still
		// comes from it.
		await(() -> !tv.brequesting);
		assertEquals("Episode 1", tv.desview.getText().toString());
	}

	/** After the room is left, a message sent opens the chat again instead of failing on the closed one. */
	@Test
	public void messageAfterLeavingTheRoomConnectsAgain() throws Exception {
		// bconnect is private and is read reflectively through connected.
		Field connected = ChatMgr.class.getDeclaredField("bconnect");
		connected.setAccessible(true);
		// Enter room 601, wait for the connection, leave, then send; the send alone has to bring
		// the connection back.
		ChatMgr.getInst().intoroom(601, null);
		await(() -> connected(connected));
		ChatMgr.getInst().outroom();
		ChatMgr.getInst().sendmessage("hello again");
		await(() -> connected(connected));
		assertTrue(connected(connected));
		// Leaves again so the chat is not connected when the next test starts.
		ChatMgr.getInst().outroom();
	}

	private static boolean connected(Field connected) {
		try {
			return connected.getBoolean(ChatMgr.getInst());
		} catch (IllegalAccessException e) {
			// An access failure becomes an AssertionError, which fails the wait instead of being
			// swallowed.
			throw new AssertionError(e);
		}
	}

	/** A subscribed channel is in the TV page's strip after a restart, and the strip opens it. */
	@Test
	public void subscribedChannelIsInTheStripAfterARestart() throws Exception {
		PlayTVActivity tv = watchFromTheTab();
		// Subscribing changes the button's label, matched here as the app shows it.
		tv.findViewById(R.id.restorebtn).performClick();
		assertEquals("已订阅", ((TextView) tv.findViewById(R.id.restorebtn)).getText().toString());
		((ListMgrImpl) ModMgr.getListMgr()).save();
		// A NORMAL job that counts down the latch is queued after save, and the test waits up to
		// ten seconds for it.
		CountDownLatch saved = new CountDownLatch(1);
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, saved::countDown);
		assertTrue(saved.await(10, TimeUnit.SECONDS));
		// A restart: the lists are read anew from the database.
		ListMgrImpl.tvList = new TvList();
		// With tvList replaced and the static listMgr nulled, the next getListMgr builds a new
		// one, so the subscription can only come from storage.
		Field lists = ModMgr.class.getDeclaredField("listMgr");
		lists.setAccessible(true);
		lists.set(null, null);

		View tab = tvTab().getView();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.recentlist).getVisibility());
		// The strip's first child is the subscribed channel.
		View strip = ((android.view.ViewGroup) tab.findViewById(R.id.recenttvlist)).getChildAt(0);
		assertEquals("Channel One", ((TextView) strip.findViewById(R.id.title)).getText().toString());
		strip.findViewById(R.id.tvitem).performClick();
		Intent again = started();
		// The strip's tap starts PlayTVActivity with channel 601 again.
		assertEquals(601, ((TvItem) again.getBundleExtra("tv").getSerializable("tvitem")).id);
	}

	/** A TV page taken down no longer redraws its recent strip when a channel is subscribed to and unsubscribed from. */
	@Test
	public void takenDownTvPageNoLongerRedrawsItsStrip() throws Exception {
		TVlibFragment tab = tvTab();
		android.view.ViewGroup strip = tab.getView().findViewById(R.id.recenttvlist);
		List<View> redrawn = new ArrayList<>();
		// Records every child added to or removed from the strip; an empty list at the end means
		// no redraw.
		strip.setOnHierarchyChangeListener(new android.view.ViewGroup.OnHierarchyChangeListener() {
			@Override public void onChildViewAdded(View parent, View child) { redrawn.add(child); }
			@Override public void onChildViewRemoved(View parent, View child) { redrawn.add(child); }
		});
		// commitNow removes the page at once, before the channel is opened.
		tab.getFragmentManager().beginTransaction().remove(tab).commitNow();
		PlayTVActivity tv = watchChannelOne();
		// Twice: the recent list ends as it began.
		tv.findViewById(R.id.restorebtn).performClick();
		tv.findViewById(R.id.restorebtn).performClick();
		assertEquals(Collections.emptyList(), redrawn);
	}

	/** The TV page's button opens the user's own screening room. */
	private MyTvFragment myRoom(int uid) throws Exception {
		// Signs in the given uid as Host before the floating button opens that user's room.
		ModMgr.getUserMgr().onSuccess(3, uid, "Host", "");
		tvTab().getView().findViewById(R.id.floatbtn).performClick();
		// Drains the main looper so the pushed fragment is on top.
		ShadowLooper.idleMainLooper();
		return (MyTvFragment) FragmentControl.getInstance().getTopFragment();
	}

	private View top() {
		ShadowLooper.idleMainLooper();
		return FragmentControl.getInstance().getTopFragment().getView();
	}

	private String posted(String act) throws Exception {
		// The first form posted for an action is stored as file 0001 under posted/ plus the
		// action's URL; the call waits until it exists.
		File form = new File(data.getRoot(), "posted/" + TVSERVER + act + "/0001");
		await(form::exists);
		// Decoded and wrapped in "&", so every field, the first and last included, can be matched
		// as "&name=value&".
		return "&" + URLDecoder.decode(new String(Files.readAllBytes(form.toPath()), StandardCharsets.UTF_8), "utf-8") + "&";
	}

	private static void assertFields(String form, String... fields) {
		for (String field : fields) {
			// Matches whole fields: "uid=9" cannot match inside "uid=90", because of the
			// surrounding "&".
			assertTrue(form, form.contains("&" + field + "&"));
		}
	}

	/** A user without a channel opens one with a title, a notice and a cropped cover. */
	@Test
	public void userOpensAChannel() throws Exception {
		// User 9's channel list is empty, so the room shows its opening panel.
		reply("tv.example/php/tv/gettvlist.php?act=getusertvdata&userid=9", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":0,\"list\":[]}}");
		MyTvFragment room = myRoom(9);
		await(() -> room.getView().findViewById(R.id.uppanel).getVisibility() == View.VISIBLE);
		room.getView().findViewById(R.id.upbtn).performClick();
		View open = top();
		((TextView) open.findViewById(R.id.titleview)).setText("My Room");
		((TextView) open.findViewById(R.id.desview)).setText("Films at eight");
		open.findViewById(R.id.coverview).performClick();
		// The dialog's negative button is clicked, and the crop result is then delivered directly
		// through onActivityResult.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The cover is a copy of a shipped image placed in the directory KwDirs gives for 6.
		new File(KwDirs.getDir(6)).mkdirs();
		File cover = new File(KwDirs.getDir(6), "cover.png");
		Files.copy(new File("stubs/server/data/img.example/face/1.png").toPath(), cover.toPath());
		FragmentControl.getInstance().getTopFragment().onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
				new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(cover)));
		// tv_Right submits the form.
		open.findViewById(R.id.tv_Right).performClick();

		String form = posted("createtv");
		assertFields(form, "title=My Room", "des=Films at eight", "uid=9");
		// Pulls the thumb value out of the form; the file uploaded under that token must match the
		// cover byte for byte.
		String token = form.replaceFirst("(?s).*&thumb=([^&]*)&.*", "$1");
		assertTrue(Arrays.equals(Files.readAllBytes(cover.toPath()),
				Files.readAllBytes(new File(data.getRoot(), "upload.host.example/tmp/tvcover/" + token).toPath())));
		// Back in the room, the latest toast is the one checked.
		await(() -> FragmentControl.getInstance().getTopFragment() instanceof MyTvFragment);
		assertEquals("开通成功，快去添加视频了吧", ShadowToast.getTextOfLatestToast());
	}

	/** A cover gone by the time the channel is opened ends that upload as failed, and the next upload is taken. */
	@Test
	public void goneCoverFailsItsUploadAndTheNextIsTaken() throws Exception {
		ModMgr.getUserMgr().onSuccess(3, 9, "Host", "");
		List<String> heard = new ArrayList<>();
		// The delegate records its calls as text, such as "start" and "finish false".
		UploadDelegate delegate = heard(heard);
		String gone = new File(data.getRoot(), "gone.png").getPath();
		UploadTvMgr.getInstance().uploadtv("My Room", "Films at eight", gone, delegate);
		// The upload of a missing cover starts and then finishes with false.
		await(() -> heard.size() == 2);
		assertEquals(Arrays.asList("start", "finish false"), heard);
		// A second upload is accepted and starts, so the failure freed the manager for the next
		// one.
		UploadTvMgr.getInstance().uploadtv("My Room", "Films at eight", gone, delegate);
		assertEquals(Arrays.asList("start", "finish false", "start"), heard);
	}

	/** A channel's opening asked for while another is under way is turned away; the first one's caller still hears its end. */
	@Test
	public void openingAskedForDuringAnotherIsTurnedAwayAndTheFirstCallerHearsTheEnd() throws Exception {
		ModMgr.getUserMgr().onSuccess(3, 9, "Host", "");
		File cover = new File(data.getRoot(), "img.example/face/1.png");
		List<String> first = new ArrayList<>(), second = new ArrayList<>();
		UploadTvMgr.getInstance().uploadtv("My Room", "Films at eight", cover.getPath(), heard(first));
		// This call comes while the first is running: only a toast is shown, and its delegate
		// hears nothing.
		UploadTvMgr.getInstance().uploadtv("Other Room", "Films at nine", cover.getPath(), heard(second));
		assertEquals("正在上传文件,请稍后再试", ShadowToast.getTextOfLatestToast());

		// The first caller still gets "start" and a true finish.
		await(() -> first.size() == 2);
		assertEquals(Arrays.asList("start", "finish true"), first);
		assertEquals(Collections.emptyList(), second);
	}

	/** The owner's room once it lists the channel's two videos. */
	private MyTvFragment ownersRoom() throws Exception {
		// User 3 owns channel 601 with two videos; the helper waits for both rows.
		MyTvFragment room = myRoom(3);
		ListView videos = room.getView().findViewById(R.id.videolist);
		await(() -> videos.getAdapter().getCount() == 2);
		return room;
	}

	/** A video picked from the local videos is uploaded to the channel. */
	@Test
	public void ownerAddsALocalVideo() throws Exception {
		// A 4096-byte clip; the form must report that size and the mp4 type.
		File video = data.newFile("clip.mp4");
		Files.write(video.toPath(), new byte[4096]);
		new File(KwDirs.getDir(6)).mkdirs();
		// A thumbnail named after the hashCode of the clip's path plus ".jpg", placed in directory
		// 6 before the picker reads it.
		Files.copy(new File("stubs/server/data/img.example/face/1.png").toPath(),
				new File(KwDirs.getDir(6) + video.getPath().hashCode() + ".jpg").toPath());
		// The video query returns one row: the clip's path and a duration of 90000 ms.
		MatrixCursor media = new MatrixCursor(new String[] {"_data", "duration"});
		media.addRow(new Object[] {video.getPath(), 90000});
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new MediaStoreRows(media));
		ownersRoom().getView().findViewById(R.id.addvideo).performClick();
		View add = top();
		add.findViewById(R.id.addanim).performClick();
		XListView scanned = top().findViewById(R.id.waterfall_list);
		await(() -> scanned.getItemAtPosition(1) != null);
		FragmentControl.getInstance().closeFragment(); // and again: the picker lists the clips it keeps
		add.findViewById(R.id.addanim).performClick();
		XListView local = top().findViewById(R.id.waterfall_list);
		await(() -> local.getItemAtPosition(1) != null);
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		// Picks the clip at position 1.
		click.invoke(local, local, 1, 1L);
		ShadowLooper.idleMainLooper();
		assertEquals(View.INVISIBLE, add.findViewById(R.id.addanim).getVisibility()); // the picked clip is shown in its place
		((TextView) add.findViewById(R.id.contentedit)).setText("Episode 3");
		add.findViewById(R.id.tv_Right).performClick();

		String form = posted("uploadtvdata");
		// duration=90 is the 90000 ms row in seconds, and uid=3 is the owner.
		assertFields(form, "tvid=601", "des=Episode 3", "uid=3", "filesize=4096", "filetype=mp4", "duration=90");
		// The token from the form names the stored upload, which must equal the clip.
		String token = form.replaceFirst("(?s).*&token=([^&]*)&.*", "$1");
		assertTrue(Arrays.equals(Files.readAllBytes(video.toPath()),
				Files.readAllBytes(new File(data.getRoot(), "upload.host.example/tmp/tvfile/" + token + ".mp4").toPath())));
	}

	/** The owner edits the notice, moves the first video down and deletes one. */
	@Test
	public void ownerEditsTheNoticeReordersAndDeletes() throws Exception {
		// The reorder answer is registered for the order 702 then 701, which is the order after
		// the first video moves down.
		reply(TVSERVER + "adjusvideoseq&rids=702,701&tid=601", "{\"success\":\"ok\"}");
		MyTvFragment room = ownersRoom();
		room.getView().findViewById(R.id.modifyinfo).performClick();
		View notice = top();
		((TextView) notice.findViewById(R.id.desview)).setText("New times");
		notice.findViewById(R.id.tv_Right).performClick();
		assertFields(posted("updatetvinfo"), "tid=601", "des=New times");

		View page = room.getView();
		page.findViewById(R.id.sortvideo).performClick();
		ListView videos = page.findViewById(R.id.videolist);
		// Row 0 holds 701 at first; its down button moves it below 702.
		videos.getAdapter().getView(0, null, videos).findViewById(R.id.downbtn).performClick();
		page.findViewById(R.id.sortok).performClick();
		MyTvDataAdapter rows = (MyTvDataAdapter) videos.getAdapter();
		// Confirming leaves edit mode once the answer comes, and row 0 is then 702.
		await(() -> !rows.isEdit());
		assertFalse(rows.isEdit());
		assertEquals(702, rows.getArrList().get(0).id);

		// Row 1 is now 701; confirming the dialog posts rid=701, and the list then drops to one
		// row.
		videos.getAdapter().getView(1, null, videos).findViewById(R.id.deleteview).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertFields(posted("deletetvvideo"), "tid=601", "rid=701");
		await(() -> videos.getAdapter().getCount() == 1);
		assertEquals(1, videos.getAdapter().getCount());
	}

	/** The system's media store with the rows given: the videos LocalAnimFragment lists. */
	private static final class MediaStoreRows extends ContentProvider {
		/**
		 * The cursor returned for every video query.
		 */
		private final Cursor rows;

		MediaStoreRows(Cursor rows) {
			this.rows = rows;
		}

		@Override public boolean onCreate() { return true; }
		/**
		 * Any URI containing "video" gets the rows and all others get null; the other operations
		 * change nothing.
		 */
		@Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return uri.toString().contains("video") ? rows : null; }
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues v) { return null; }
		@Override public int delete(Uri uri, String s, String[] a) { return 0; }
		@Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}
}
