/*
 * Drives the tap story screens end to end under Robolectric: the video tab's tap list opens
 * TapReadActivity, and the upload button opens MakeTapActivity. In the reader the tests check
 * lines, parts, comments, flowers and part deletion; in the editor they check the draft and
 * publishing. Each test first sets server answers with reply, sets the user through the user
 * manager when the screen depends on who is reading, and then drives the UI. It waits with await
 * for asynchronous answers to land. Forms the app posts are read back from files under data's root
 * and decoded before their fields are checked.
 */
package com.zenbedor.ui.taptap.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.photoselector.model.PhotoModel;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.ui.social.PickImageControl;
import com.zenbedor.ui.taptap.data.RoleItem;
import com.zenbedor.ui.taptap.data.TaptapItem;
import com.zenbedor.ui.taptap.mod.UploadTapMgr;
import com.zenbedor.ui.video.AnimIndicatorFragment;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import me.maxwin.view.XListView;

/** The tap story jobs from the video tab's tap list, the reader and the editor, against the server stand-in. */
public class TapJobsTest extends ServerCase {
	/**
	 * Request path prefixes; each test appends the act and its query, so reply keys and recorded
	 * post folders are built from them.
	 */
	private static final String LIST = "api.tapserver.example/appphp/taptap/gettaplist.php?act=";
	private static final String UPTAP = "tapserver.example/tapphp/taptap/uploadtap.php?act=";
	private static final String UPLOAD = "upload.example/api/taptap/uploadtap.php?act=";
	/**
	 * Roles carried by every part answer: a line whose r is 2 is spoken by Lefty on the left, r 3
	 * by Righty on the right, and the first line's r 1 matches no role.
	 */
	private static final String ROLES = "\"role\":[{\"id\":\"2\",\"name\":\"Lefty\",\"thumb\":\"http://img.example/tap/l.png\"},"
			+ "{\"id\":\"3\",\"name\":\"Righty\",\"thumb\":\"http://img.example/tap/r.png\"}]";
	/**
	 * Set by videoTab and read by openStory and openEditor to collect the intents the activity
	 * started.
	 */
	private MainActivity main;

	@BeforeClass
	public static void trustStore() throws Exception {
		makeTrustStore();
	}

	/**
	 * Runs before each test: prepares the application, then answers the story list, story 901's
	 * first part (pid 911), the part list with parts 911 and 912, and part 912's contents.
	 */
	@Before
	public void story() throws Exception {
		((App) RuntimeEnvironment.getApplication()).preInit();
		reply(LIST + "gettaplist&pagenum=1", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":[{\"id\":\"901\",\"uid\":\"7\","
				+ "\"uname\":\"Author\",\"title\":\"Left and Right\",\"des\":\"A test story.\",\"pubtime\":\"2024-01-01 10:00:00\",\"pnum\":\"2\"}]}}");
		reply(LIST + "gettapinfo&pagenum=1&tid=901", part(911, 0, "{\"r\":1,\"t\":\"Night falls.\"},{\"r\":2,\"t\":\"Who is there?\"},"
				+ "{\"r\":3,\"t\":\"Only me.\"}"));
		reply(LIST + "gettappart&pagenum=1&tid=901", "{\"success\":\"ok\",\"list\":[{\"id\":\"911\",\"part\":\"0\"},{\"id\":\"912\",\"part\":\"1\"}]}");
		reply(LIST + "gettappartinfo&pagenum=1&pid=912", part(912, 1, "{\"r\":2,\"t\":\"Part two begins.\"}"));
	}

	/**
	 * Builds a part answer; total is the count of pieces from splitting on open braces, one more
	 * than the lines because the split keeps the empty text before the first brace: three lines
	 * give 4, one line gives 2.
	 */
	private static String part(int pid, int index, String lines) {
		return "{\"success\":\"ok\",\"result\":{\"total\":" + lines.split("\\{").length + ",\"part\":" + index + ",\"pid\":" + pid
				+ ",\"cnum\":1," + ROLES + ",\"list\":[" + lines + "]}}";
	}

	@After
	public void idle() throws InterruptedException {
		// Lets requests still under way hand their replies to the main thread, so no shared worker stays blocked.
		for (int i = 0; i < 50; i++) {
			// Each pass runs main-thread work due within 20 ms and yields to other threads; 50
			// passes give roughly one second in all.
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.yield();
		}
	}

	/** The video tab as MainController adds it, after start-up's AppInfo and ad-version calls (no delaying channel: no delay). */
	private AnimIndicatorFragment videoTab() {
		AppInfo.init();
		LocalADMgr.getInstance().requestAdVersion();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AnimIndicatorFragment tab = new AnimIndicatorFragment();
		// commitNow attaches the tab and creates its view before returning, so the caller can look
		// up its pager at once.
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview2, tab, AnimIndicatorFragment.Tag).commitNow();
		return tab;
	}

	/** The tap list tab shows the story; a tap on it opens the reader. */
	private TapReadActivity openStory() throws Exception {
		AnimIndicatorFragment tab = videoTab();
		// The tap list page must have its fragment and view before the pager is switched to it and
		// its list is looked up.
		await(() -> tab.getFragmentById(3).fragment != null && tab.getFragmentById(3).fragment.getView() != null);
		((ViewPager) tab.getView().findViewById(R.id.pager)).setCurrentItem(3);
		assertTrue(tab.getTopFragment() instanceof TapLibFragment);
		XListView list = tab.getTopFragment().getView().findViewById(R.id.waterfall_list);
		// Position 1 is where the first story appears, as this wait checks; the list is filled
		// from the list answer given in story.
		await(() -> list.getItemAtPosition(1) instanceof TaptapItem);
		assertEquals("Left and Right", ((TaptapItem) list.getItemAtPosition(1)).title);
		// The list is a PLA_AdapterView, so the item click is made through reflection on its
		// declared performItemClick, with the list as view, position 1 and id 1; setAccessible
		// lets the test call it.
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		click.invoke(list, list, 1, 1L);
		// The click only records the start request; the reader is built from that intent so it
		// gets the story's extras.
		Intent read = shadowOf(main).getNextStartedActivity();
		assertEquals(TapReadActivity.class.getName(), read.getComponent().getClassName());
		TapReadActivity reader = Robolectric.buildActivity(TapReadActivity.class, read).setup().get();
		// The reader fetches its first part asynchronously; it is returned once row 0 exists.
		await(() -> line(reader, 0) != null);
		return reader;
	}

	/** The row of the reader's list at the position, null before it is there. */
	private static View line(Activity reader, int pos) {
		ListView lines = reader.findViewById(R.id.textlist);
		// The adapter has one more row than the lines shown, so its last position is never treated
		// as a line: with a count of 2 only position 0 gives a view and position 1 gives null.
		// Each call builds a fresh row, with no recycled view.
		return pos < lines.getAdapter().getCount() - 1 ? lines.getAdapter().getView(pos, null, lines) : null;
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The reader shows the first line, then one more on each tap, each role on its side with its face. */
	@Test
	public void listOpensTheStoryAndATapShowsTheNextLineOnItsRolesSide() throws Exception {
		TapReadActivity reader = openStory();
		assertEquals("Night falls.", text(line(reader, 0), R.id.sidetext));
		assertEquals(View.GONE, line(reader, 0).findViewById(R.id.rolepanel).getVisibility());
		assertEquals(null, line(reader, 1));

		// Both tapping the shown line and tapping the interview view reveal one more line.
		line(reader, 0).performClick();
		View left = line(reader, 1);
		assertEquals(View.VISIBLE, left.findViewById(R.id.left_content_layer).getVisibility());
		assertEquals(View.GONE, left.findViewById(R.id.right_content_layer).getVisibility());
		assertEquals("Lefty", text(left, R.id.left_username));
		assertEquals("Who is there?", text(left, R.id.left_contentview));
		// The face's tag holds the RoleItem whose faceurl came from role 2's thumb.
		assertEquals("http://img.example/tap/l.png", ((RoleItem) left.findViewById(R.id.left_userpic).getTag()).faceurl);

		reader.findViewById(R.id.interview).performClick();
		View right = line(reader, 2);
		assertEquals(View.VISIBLE, right.findViewById(R.id.right_content_layer).getVisibility());
		assertEquals(View.GONE, right.findViewById(R.id.left_content_layer).getVisibility());
		assertEquals("Righty", text(right, R.id.right_username));
		assertEquals("Only me.", text(right, R.id.right_contentview));
	}

	/** The part panel lists the parts; picking part 2 shows its first line. */
	@Test
	public void partPanelJumpsToPartTwo() throws Exception {
		TapReadActivity reader = openStory();
		reader.findViewById(R.id.partbtn).performClick();
		XListView parts = reader.findViewById(R.id.part_list);
		// Position 2 is the second part, pid 912, whose contents are answered by gettappartinfo
		// with pid 912.
		await(() -> parts.getItemAtPosition(2) != null);
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		click.invoke(parts, parts, 2, 2L);
		// Part 912's only line has role 2, so it shows on the left side.
		await(() -> "Part two begins.".equals(text(line(reader, 0), R.id.left_contentview)));
		assertEquals("Part two begins.", text(line(reader, 0), R.id.left_contentview));
		// The part button's label is checked against part 2 of the two parts in the part list.
		assertEquals("第2话/共2话", text(reader, R.id.partbtn));
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The comment panel lists the part's comments, deletes the reader's own and posts one. */
	@Test
	public void commentIsListedPostedAndDeleted() throws Exception {
		// The comment list for part 911, the post and the delete are answered before the reader
		// opens; the delete answer is keyed by the encrypted rid 77 (the comment), type tappart
		// and cid 901 (the story).
		reply("app-api.example/fuciyuanphp/taptap/comment.php?act=gettappartcomment&pagenum=1&pagesize=30&tappart=911",
				"{\"success\":\"ok\",\"result\":{\"total\":1,\"pages\":1,\"list\":[{\"id\":\"77\",\"uid\":\"5\",\"user\":\"Reader\","
						+ "\"content\":\"First!\",\"pubtime\":\"2024-01-02 10:00:00\"}]}}");
		reply("comments.example/fcphp/taptap/comment.php?act=posttappartcomment", "{\"success\":\"ok\"}");
		reply("web.example/php/server.php?act=delcomment&data=" + aes("rid", "77", "type", "tappart", "cid", "901"),
				"{\"success\":\"ok\"}");
		// User 5 is the listed comment's uid and the uid the posted comment must carry.
		ModMgr.getUserMgr().onSuccess(3, 5, "Reader", "");
		TapReadActivity reader = openStory();
		reader.findViewById(R.id.commentbtn).performClick();
		ListView comments = reader.findViewById(R.id.comment_list);
		await(() -> reader.commentAdapter.getList().size() == 1);
		// Row 1 is the first comment; position 0 of this adapter is not a comment row.
		View row = comments.getAdapter().getView(1, null, comments);
		assertEquals("First!", text(row, R.id.contentview));

		// The long click opens a dialog with a delete panel, then a confirm alert; idling runs the
		// queued work so the delete request goes out.
		row.findViewById(R.id.contentpanel).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.deletepanel).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> reader.commentAdapter.getList().isEmpty());
		assertTrue(reader.commentAdapter.getList().isEmpty());

		((TextView) reader.findViewById(R.id.commentbar)).setText("Nice story");
		reader.findViewById(R.id.sendbtn).performClick();
		// The first post to that path is recorded as file 0001 under the path in data's root.
		File posted = new File(data.getRoot(), "posted/comments.example/fcphp/taptap/comment.php?act=posttappartcomment/0001");
		await(posted::exists);
		Map<String, String> sent = form(posted);
		assertEquals("5", sent.get("uid"));
		assertEquals("901", sent.get("tapid"));
		assertEquals("911", sent.get("tappart"));
		assertEquals("Nice story", sent.get("content"));
	}

	/** The JSON of a kept form's AES-encrypted data field. */
	private static Map<String, String> form(File posted) throws Exception {
		// The body is a URL-encoded form; its data field is URL-decoded, decrypted with EasyAES
		// and parsed as a JSON object.
		String body = new String(Files.readAllBytes(posted.toPath()), StandardCharsets.UTF_8);
		return JsonUtils.jsonToMap(EasyAES.decryptString(field(body, "data")));
	}

	private static String field(String body, String name) throws Exception {
		// Pairs are split on & before decoding, so an encoded & or = inside a value stays in that
		// value; the first matching field is returned, or null when the name is missing.
		for (String pair : body.split("&")) {
			if (pair.startsWith(name + "=")) {
				return URLDecoder.decode(pair.substring(name.length() + 1), "utf-8");
			}
		}
		return null;
	}

	/** Flowers reach the stand-in for the story; the label turns once the server has taken them. */
	@Test
	public void flowersArriveAndTheLabelFollowsTheAnswer() throws Exception {
		// The like answer is keyed by the encrypted story id 901, and its body is a bare success.
		reply(UPTAP + "liketap&data=" + aes("rid", "901"), "success");
		ModMgr.getUserMgr().onSuccess(3, 5, "Reader", "");
		TapReadActivity reader = openStory();
		reader.likebtn.performClick();
		// Right after the click the label is unchanged; it changes only once the answer arrives,
		// which the wait below sees.
		assertEquals("送花", reader.likebtn.getText().toString());
		await(() -> "已送花".contentEquals(reader.likebtn.getText()));
		assertEquals("已送花", reader.likebtn.getText().toString());
	}

	/** The author deletes the part being read; the stand-in gets the author, story and part. */
	@Test
	public void authorDeletesTheCurrentPart() throws Exception {
		// The delete answer is keyed by author 7, story 901 and part 911, the part being read.
		reply(UPTAP + "delTapPart&data=" + aes("uid", "7", "tid", "901", "pid", "911"), "ok");
		// User 7 is the story's uid, and for them the delete button must be visible.
		ModMgr.getUserMgr().onSuccess(3, 7, "Author", "");
		TapReadActivity reader = openStory();
		View del = reader.findViewById(R.id.delpart);
		assertEquals(View.VISIBLE, del.getVisibility());
		del.performClick();
		// Confirms the delete, then idles so the request is sent; the success toast is awaited.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		await(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	/** The editor from the video tab's upload button (storage granted, logged in). */
	private MakeTapActivity openEditor() {
		// Storage permissions are granted before the upload button is pressed.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ModMgr.getUserMgr().onSuccess(3, 5, "Writer", "");
		AnimIndicatorFragment tab = videoTab();
		// The float button opens a dialog whose uploadtap item starts MakeTapActivity; that intent
		// is then built into the editor.
		tab.getView().findViewById(R.id.floatbtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.uploadtap).performClick();
		Intent make = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(MakeTapActivity.class, make).setup().get();
	}

	/** Names the role of the role panel's row and gives it a face as the crop screen returns it. */
	private void role(MakeTapActivity maker, int row, String name) throws Exception {
		ListView roles = maker.rolefragment.getView().findViewById(R.id.rolelistview);
		View item = roles.getAdapter().getView(row, null, roles);
		((TextView) item.findViewById(R.id.nameedit)).setText(name);
		item.findViewById(R.id.userface).performClick();
		// The face file holds the role's name as its bytes, so the uploaded face can later be
		// matched to its role by content.
		File face = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg");
		Files.write(face.toPath(), name.getBytes(StandardCharsets.UTF_8));
		// Fed straight to onActivityResult as a finished crop, under the extra key that UCrop's
		// output is read from.
		maker.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
				new Intent().putExtra("com.yalantis.ucrop.OutputUri", Uri.fromFile(face)));
	}

	private static void say(MakeTapActivity maker, String line) {
		View page = maker.tapfragment.getView();
		((TextView) page.findViewById(R.id.textview)).setText(line);
		page.findViewById(R.id.sendbtn).performClick();
	}

	/** The editor with roles Ann and Bo, named and faced on the role panel, and a first line. */
	private MakeTapActivity write(String line) throws Exception {
		MakeTapActivity maker = openEditor();
		role(maker, 0, "Ann");
		role(maker, 1, "Bo");
		// The role panel's right button moves on to the line page; idling lets that page show
		// before a line is sent.
		maker.rolefragment.getView().findViewById(R.id.tv_Right).performClick();
		ShadowLooper.idleMainLooper();
		say(maker, line);
		return maker;
	}

	/** Roles and a line are written; the saved draft comes back when the editor opens again. */
	@Test
	public void draftComesBackAfterARestart() throws Exception {
		MakeTapActivity maker = write("Hello there.");
		// Back asks through an alert whether to keep the draft; after its neutral button the
		// editor finishes.
		maker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(maker.isFinishing());

		// Built without an intent, as a fresh open of the editor; it restores the draft, skips the
		// role panel and holds the one line.
		MakeTapActivity again = Robolectric.buildActivity(MakeTapActivity.class).setup().get();
		assertFalse(again.bshowrolepanel);
		ListView lines = again.tapfragment.getView().findViewById(R.id.textlist);
		assertEquals(1, lines.getAdapter().getCount());
		assertEquals("Ann", again.curtappart.rolearr.get(0).name);
		assertEquals("Hello there.", again.curtappart.textarr.get(0).text);
	}

	/** A story under the word minimum is refused; a full one uploads its cover and faces, then the records. */
	@Test
	public void storyIsRefusedUnderTheWordMinimumAndPublishedAboveIt() throws Exception {
		reply(UPLOAD + "uploadtap", "{\"success\":\"ok\",\"tid\":\"950\"}");
		reply(UPLOAD + "uploadtappart", "{\"success\":\"ok\"}");
		// Only the 10 characters of the first line are written, so publishing must be refused.
		MakeTapActivity maker = write("Too short.");
		maker.tapfragment.getView().findViewById(R.id.tv_Right).performClick();
		ShadowLooper.idleMainLooper();
		View up = maker.uptapfragment.getView();
		((TextView) up.findViewById(R.id.titleview)).setText("My Story");
		((TextView) up.findViewById(R.id.contentedit)).setText("About two.");
		((TextView) up.findViewById(R.id.tagview)).setText("drama");
		File cover = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cover.png");
		Files.write(cover.toPath(), "cover".getBytes(StandardCharsets.UTF_8));
		Intent picked = new Intent().putExtra("photos", new ArrayList<>(Arrays.asList(new PhotoModel(cover.getPath()))));
		// The cover is given as the image picker's result: a list of PhotoModel under photos.
		maker.uptapfragment.onActivityResult(PickImageControl.PICK_IMAGE_REQ_CODE, Activity.RESULT_OK, picked);
		up.findViewById(R.id.tv_Right).performClick();
		// The refusal toast shows and no posted folder exists, so nothing was sent.
		assertEquals("产粮的对话小说字数不能少于500字", ShadowToast.getTextOfLatestToast());
		assertFalse(new File(data.getRoot(), "posted").exists());

		// Returning to the line page and adding two 300-character lines brings the text, first
		// line kept, to 610 characters.
		up.findViewById(R.id.returnbtn).performClick();
		ShadowLooper.idleMainLooper();
		say(maker, new String(new char[300]).replace('\0', 'a'));
		say(maker, new String(new char[300]).replace('\0', 'b'));
		maker.tapfragment.getView().findViewById(R.id.tv_Right).performClick();
		ShadowLooper.idleMainLooper();
		// The upload page is looked up again, and title, description and cover are given again;
		// the tag is not, yet the sent record still carries it.
		up = maker.uptapfragment.getView();
		((TextView) up.findViewById(R.id.titleview)).setText("My Story");
		((TextView) up.findViewById(R.id.contentedit)).setText("About two.");
		maker.uptapfragment.onActivityResult(PickImageControl.PICK_IMAGE_REQ_CODE, Activity.RESULT_OK, picked);
		up.findViewById(R.id.tv_Right).performClick();
		ShadowLooper.idleMainLooper();
		// The editor finishes once the story and its part are sent.
		await(maker::isFinishing);
		assertTrue(maker.isFinishing());

		// The story record's fields; its token names where the cover was stored, and that file
		// must hold the cover's bytes.
		Map<String, String> tap = form(new File(data.getRoot(), "posted/" + UPLOAD + "uploadtap/0001"));
		assertEquals("My Story", tap.get("title"));
		assertEquals("About two.", tap.get("des"));
		assertEquals("drama", tap.get("tag"));
		assertEquals("5", tap.get("uid"));
		assertEquals("cover", read(new File(data.getRoot(), "upload.host.example/" + UploadTapMgr.getInstance().getcoverpathfromtoken(tap.get("token")))));
		String part = new String(Files.readAllBytes(new File(data.getRoot(), "posted/" + UPLOAD + "uploadtappart/0001").toPath()),
				StandardCharsets.UTF_8);
		// The part is sent with the story id 950 from the first answer, AES-encrypted, and its
		// texts keep the first line.
		assertEquals("950", EasyAES.decryptString(field(part, "tid")));
		assertTrue(field(part, "texts").contains("Too short."));
		// Each role's t token names its stored face, whose content must be the role's name n, as
		// role wrote it.
		for (String role : JsonUtils.jsonToList(field(part, "role"))) {
			Map<String, String> r = JsonUtils.jsonToMap(role);
			assertEquals(r.get("n"), read(new File(data.getRoot(), "upload.host.example/" + UploadTapMgr.getInstance().getrolefromtoken(r.get("t")))));
		}
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}
}
