/*
 * Exercises the picture screens under native graphics against the shipped server data that
 * ServerCase copies. ServerCase also provides the data folder, the server, reply() to override an
 * answer, and aes() for encrypted query values. Tests build MainActivity, attach the picture tab
 * or a single screen, and poll adapter positions or decoded drawable widths until the app's
 * background work has landed. The feed's first item sits at position 1. The shipped images' widths
 * (20 for thumbnails, 40 for full pictures) tell a decoded file apart from a placeholder. Intents
 * are captured from the started-activity queue and replayed into screens built by hand.
 */
package com.zenbedor.ui.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.photoselector.model.PhotoModel;
import com.zenbedor.base.bean.PicChannelItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.ui.search.SearchOtherFragment;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The picture jobs through the picture tab of the main screen, against the server stand-in with the shipped data; in
 * native graphics, where the picture pipeline's decoder (into a pooled bitmap) works.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PictureJobsTest extends ServerCase {
	/**
	 * Hot feed URL prefix; the page number is appended, e.g. HOT + 1 for page 1.
	 */
	private static final String HOT = "app-api.example/fuciyuanphp/getlist.php?act=userhotpic&pagenum=";
	/**
	 * Prefix of server actions; the action name and its encrypted data follow.
	 */
	private static final String SERVER = "api.server.example/app/server.php?act=";
	private MainActivity main;
	private CPIndicatorFragment tab;

	@Before
	public void setUp() throws Exception {
		// Must run before the app starts, so every answer file is in place for the first request.
		copyShippedData();
		// What start-up does: AppInfo's values (the form of every POST), and once the user has agreed, Fresco
		// with the app's pipeline config.
		AppInfo.init();
		((App) RuntimeEnvironment.getApplication()).preInit();
	}

	@After
	public void idle() throws Exception {
		// The condition is always false, so this idles the full 200 ms and lets callbacks still
		// pending finish before the next test.
		await(() -> false, 200);
	}

	/** The picture tab's hot feed once its first picture is listed. */
	private PLA_AdapterView<?> hotFeed() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		tab = new CPIndicatorFragment();
		// commitNow attaches the tab at once, so its child pages can be polled right away.
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview1, tab, CPIndicatorFragment.Tag).commitNow();
		await(() -> tab.getTopFragment() != null && tab.getTopFragment().getView() != null);
		final PLA_AdapterView<?> list = (PLA_AdapterView<?>) tab.getTopFragment().getView().findViewById(R.id.waterfall_list);
		// Position 1 holding an item means the feed's first page has been parsed and listed.
		await(() -> list.getItemAtPosition(1) != null);
		return list;
	}

	/** Taps the feed's first picture; the intent it starts. */
	private Intent tapFirst(PLA_AdapterView<?> list) throws Exception {
		return tap(list, 1);
	}

	private Intent tap(PLA_AdapterView<?> list, int position) throws Exception {
		// performItemClick is reached through reflection with setAccessible.
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		// The list passes itself as the clicked view and the position as the id, enough for the
		// feed's click handler.
		click.invoke(list, list, position, position);
		// Returns null if the tap started no activity.
		return shadowOf(main).getNextStartedActivity();
	}

	/** The list of the picture tab's page, once it lists n items. */
	private PLA_AdapterView<?> page(int tabId, int n) throws Exception {
		// Needs hotFeed() to have run first, since tab is set only there.
		tab.navigate(tabId, false);
		View page = tab.getFragmentById(tabId).fragment.getView();
		final PLA_AdapterView<?> list = (PLA_AdapterView<?>) page.findViewById(R.id.waterfall_list);
		await(() -> list.getItemAtPosition(n) != null);
		return list;
	}

	private ViewPager preview() throws Exception {
		// Builds the preview from the very intent the first feed tap produced, carrying the list
		// in its "pic" bundle.
		Activity activity = Robolectric.buildActivity(PicPreviewActivity.class, tapFirst(hotFeed())).setup().get();
		return (ViewPager) activity.findViewById(R.id.viewpager);
	}

	/** The feed's row of the picture. */
	private static View row(PLA_AdapterView<?> list, int id) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Rows without a deleteview, which carries the item as its tag, are skipped.
			Object tag = list.getChildAt(i).findViewById(R.id.deleteview) == null ? null
					: list.getChildAt(i).findViewById(R.id.deleteview).getTag();
			if (tag instanceof PicItem && ((PicItem) tag).id == id) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** The page of the pager that holds the picture. */
	private static View page(ViewPager pager, int id) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each pager page tags its userlayer with the PicItem it shows.
			Object pic = pager.getChildAt(i).findViewById(R.id.userlayer).getTag();
			if (pic instanceof PicItem && ((PicItem) pic).id == id) {
				return pager.getChildAt(i);
			}
		}
		return null;
	}

	/**
	 * Whether the pager shows the picture decoded (40 pixels wide) in its page's list: the size of the drawee's layers
	 * (its root drawable has none of its own).
	 */
	private static boolean shows(ViewPager pager, int id) {
		View page = page(pager, id);
		if (page == null) {
			return false;
		}
		ListView list = (ListView) page.findViewById(R.id.piclist);
		// Looks for the view with id 10000 inside the page list's first row; a page with no rows
		// yet counts as not shown.
		ImageView view = list.getChildCount() > 0 ? (ImageView) list.getChildAt(0).findViewById(10000) : null;
		// The drawee's root drawable has no size of its own, so the current layer's 40-pixel width
		// is what proves the decode.
		return view != null && view.getDrawable().getCurrent().getIntrinsicWidth() == 40;
	}

	@Test
	public void hotFeedShowsPicturesAndATapOpensThePreview() throws Exception {
		PLA_AdapterView<?> list = hotFeed();
		assertTrue(list.getItemAtPosition(1) instanceof PicItem);
		// The row shows the thumbnail decoded from the file the loader fetched (20 pixels wide).
		ImageView thumb = (ImageView) row(list, 301).findViewById(R.id.picview);
		// Given 5 s, since the thumbnail is fetched and decoded in the background.
		await(() -> thumb.getDrawable().getIntrinsicWidth() == 20, 5000);
		assertEquals(20, thumb.getDrawable().getIntrinsicWidth());

		Intent preview = tapFirst(list);
		assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The preview receives the feed's pictures as a serializable extra.
		assertNotNull(preview.getBundleExtra("pic").getSerializable("picarr"));
	}

	@Test
	public void previewShowsThePictureAndSwipesOnToTheListsNextPage() throws Exception {
		String first = new String(Files.readAllBytes(new File(data.getRoot(), HOT + 1).toPath()), StandardCharsets.UTF_8);
		// Claims a second page, so reaching the last picture makes the preview ask for page 2.
		reply(HOT + 1, first.replace("\"pages\": 1", "\"pages\": 2"));
		// Page 2 is page 1 with "30" replaced by "31", so its ids differ, e.g. 301 becomes 311.
		reply(HOT + 2, first.replace("\"pages\": 1", "\"pages\": 2").replace("30", "31"));
		ViewPager pager = preview();
		await(() -> shows(pager, 301));
		assertTrue(shows(pager, 301));

		pager.setCurrentItem(1);
		await(() -> shows(pager, 302));
		assertTrue(shows(pager, 302));
		// The last picture of the list asks for the list's next page, whose pictures follow.
		pager.setCurrentItem(2);
		// Six pictures means page 2's three were appended after page 1's three.
		await(() -> pager.getAdapter().getCount() == 6);
		assertEquals(6, pager.getAdapter().getCount());
	}

	@Test
	public void aFlowerForAPictureReachesTheServer() throws Exception {
		// Answer for the like of picture 301 by user 1, with the data encrypted as the app sends
		// it.
		reply(SERVER + "likepic&data=" + aes("uid", "1", "rid", "301"), "{\"success\":\"ok\"}");
		ViewPager pager = preview();
		await(() -> page(pager, 301) != null);
		View flower = page(pager, 301).findViewById(R.id.flowerpanel);
		flower.performClick();
		// The like counts once the log records it; the item's prefer and the shown count then read
		// 1.
		await(() -> PicLikeMgr.getInst().isLogLiked(301));

		assertTrue(PicLikeMgr.getInst().isPicLiked(301));
		assertEquals(1, ((PicItem) flower.getTag()).prefer);
		assertEquals("1", ((TextView) flower.findViewById(R.id.flowernum)).getText().toString());
	}

	@Test
	public void ownPictureIsDeletedFromTheFeed() throws Exception {
		reply(SERVER + "delpic&data=" + aes("uid", "1", "rid", "301"), "ok");
		// Logging in as user 1 makes 301 the user's own picture and 302 another's.
		ModMgr.getUserMgr().onSuccess(3, 1, "User 1", "");
		PLA_AdapterView<?> list = hotFeed();
		View own = row(list, 301);
		View other = row(list, 302);
		// The delete control is only visible on the user's own rows.
		assertEquals(View.INVISIBLE, other.findViewById(R.id.deleteview).getVisibility());
		own.findViewById(R.id.deleteview).performClick();
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After the confirmed delete, 301 leaves the feed and 302 moves into the first position.
		await(() -> ((PicItem) list.getItemAtPosition(1)).id != 301);

		assertEquals(302, ((PicItem) list.getItemAtPosition(1)).id);
	}

	@Test
	public void savedPictureGoesToTheGalleryAndIsRefusedWithoutCoinsWhenNotFree() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ViewPager pager = preview();
		// The temporary file the save writes into KwDirs.getDir(18), which the app removes once
		// the copy is in the gallery.
		File saved = new File(KwDirs.getDir(18) + "301.png");
		ShadowContentResolver gallery = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
		await(() -> shows(pager, 301));
		ListView list = (ListView) page(pager, 301).findViewById(R.id.piclist);
		// Row 1 of the page's list holds the save button.
		View share = list.getAdapter().getView(1, null, list);

		// Without free saving a user without coins is offered a reward video instead.
		ConfMgr.setBoolValue("appconfig", "server_downpicfree", false, false);
		share.findViewById(R.id.savebtn).performClick();
		// Nothing entered the media store, and a dialog is showing in its place.
		assertTrue(gallery.getUpdateStatements().isEmpty());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		ConfMgr.setBoolValue("appconfig", "server_downpicfree", true, false);
		share.findViewById(R.id.savebtn).performClick();
		// Its copy went into the media store's pictures, and the file it was copied from is gone.
		ContentValues copied = gallery.getUpdateStatements().get(0).getContentValues();
		// The copy's display name is the picture id, and its type follows the file's png.
		assertEquals("301", copied.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
		assertEquals("image/png", copied.getAsString(MediaStore.Images.Media.MIME_TYPE));
		// An IS_PENDING of 0 marks the entry as finished and visible to other apps.
		assertEquals(0, (int) copied.getAsInteger(MediaStore.Images.Media.IS_PENDING));
		assertFalse(saved.exists());
	}

	@Test
	public void uploadSendsAPickedAndATextPictureWithTheirTagsAndRefusesTheSameAgain() throws Exception {
		// The upload answers with a token, which the publish request then sends.
		reply("upload.picapp.example/upload", "{\"success\":\"ok\",\"result\":[{\"token\":\"t1\"}]}");
		reply("api.picapp.example/uploadpicarr", "{\"success\":\"ok\"}");
		// Upload is refused without login; logging in as user 1 lets the publish go through.
		ModMgr.getUserMgr().onSuccess(3, 1, "User 1", "");
		File picked = new File(data.getRoot(), "img.example/pic/301.png");
		UploadPicFragment up = Robolectric.buildActivity(UploadPicFragment.class).setup().get();
		pick(up, picked);
		up.findViewById(R.id.addtextpic).performClick();
		// The text picture editor is built from the intent the upload screen started.
		Activity paint = Robolectric.buildActivity(PicPaintActivity.class, shadowOf(up).getNextStartedActivity()).setup().get();
		((TextView) paint.findViewById(R.id.contentedit)).setText("hello");
		paint.findViewById(R.id.tv_Right).performClick();
		await(paint::isFinishing);
		// Delivers the editor's result intent back to the upload screen, as the system would.
		shadowOf(up).receiveResult(new Intent(up, PicPaintActivity.class), Activity.RESULT_OK, shadowOf(paint).getResultIntent());
		// Two pictures chosen, the picked file and the text picture, out of a limit of nine.
		assertEquals("2/9", ((TextView) up.findViewById(R.id.picnum)).getText().toString());
		((TextView) up.findViewById(R.id.cpedit)).setText("sketch");
		up.findViewById(R.id.addtag).performClick();
		up.findViewById(R.id.tv_Right).performClick();
		await(up::isFinishing);

		assertEquals("发布图片成功", ShadowToast.getTextOfLatestToast());
		// One upload per file (its form and bytes, encrypted), then one list of their tokens.
		String[] files = new File(data.getRoot(), "posted/upload.picapp.example/upload").list();
		// Two upload bodies, one per picture.
		assertEquals(2, files.length);
		// The first body is longer than the picked file because it carries the form along with the
		// encrypted bytes.
		assertTrue(new File(data.getRoot(), "posted/upload.picapp.example/upload/0001").length() > picked.length());
		// A single publish request lists the tokens of both uploads.
		assertEquals(1, new File(data.getRoot(), "posted/api.picapp.example/uploadpicarr").list().length);

		UploadPicFragment again = Robolectric.buildActivity(UploadPicFragment.class).setup().get();
		pick(again, picked);
		again.findViewById(R.id.tv_Right).performClick();
		// Picking and publishing the same file again at once is refused with a toast.
		assertEquals("您刚刚发布过相同的图片哦,待会再发布吧", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadRefusesHeicAndSavedPicturesWithoutLoginAndBigGifs() throws Exception {
		// An empty file whose .heic extension alone triggers the refusal.
		File heic = data.newFile("a.heic");
		// A file in KwDirs.getDir(18) counts as a picture the app saved, which may not be uploaded
		// again.
		File saved = new File(KwDirs.getDir(18) + "9.png");
		Files.write(saved.toPath(), new byte[1]);
		File gif = data.newFile("big.gif");
		// 3 * 1024 * 1024 = 3,145,728 bytes, larger than the upload accepts, yet still accepted
		// when picked.
		Files.write(gif.toPath(), new byte[3 * 1024 * 1024]);
		UploadPicFragment up = Robolectric.buildActivity(UploadPicFragment.class).setup().get();
		pick(up, saved);
		assertEquals("从腐次元中保存的图片不能被再次上传哦", ShadowToast.getTextOfLatestToast());
		pick(up, heic);
		assertEquals("暂时不支持heif格式的图片上传哦", ShadowToast.getTextOfLatestToast());
		// Both refused files left the count at 0/9.
		assertEquals("0/9", ((TextView) up.findViewById(R.id.picnum)).getText().toString());

		pick(up, gif);
		// The big GIF is accepted at pick time; its size is only checked when publishing.
		assertEquals("1/9", ((TextView) up.findViewById(R.id.picnum)).getText().toString());
		((TextView) up.findViewById(R.id.cpedit)).setText("big");
		up.findViewById(R.id.addtag).performClick();
		up.findViewById(R.id.tv_Right).performClick();
		// The login check comes before the size check, so the size is refused only on the second
		// publish.
		assertEquals("您还没有登录", ShadowToast.getTextOfLatestToast());
		ModMgr.getUserMgr().onSuccess(3, 1, "User 1", "");
		up.findViewById(R.id.tv_Right).performClick();
		assertEquals("图片文件太大了哦", ShadowToast.getTextOfLatestToast());
		// No upload was posted by any of these refusals.
		assertFalse(new File(data.getRoot(), "posted/upload.picapp.example").exists());
	}

	/** Adds the file through the picker the screen opens, as its answer. */
	private static void pick(Activity up, File file) {
		// The add button starts the picker; its intent is taken from the started-activity queue.
		up.findViewById(R.id.addpicview).performClick();
		Intent picker = shadowOf(up).getNextStartedActivity();
		ArrayList<PhotoModel> photos = new ArrayList<>();
		photos.add(new PhotoModel(file.getPath()));
		// The picker answers with a "photos" extra of PhotoModel entries, the shape the screen
		// reads.
		shadowOf(up).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("photos", photos));
	}

	@Test
	public void shortComicOpensWithItsChildPictures() throws Exception {
		// Builds main and tab, which page() needs.
		hotFeed();
		// Tab 2 lists short comics; position 1 is the first.
		PLA_AdapterView<?> list = page(2, 1);
		Intent preview = tap(list, 1);
		assertEquals("shortcomic", preview.getBundleExtra("pic").getString("source"));
		ViewPager pager = (ViewPager) Robolectric.buildActivity(PicPreviewActivity.class, preview).setup().get()
				.findViewById(R.id.viewpager);
		// The short comic's child pictures arrive after the page is created, so the await also
		// waits for its second row.
		await(() -> page(pager, 311) != null
				&& ((ListView) page(pager, 311).findViewById(R.id.piclist)).getItemAtPosition(1) instanceof PicItem);
		ListView pictures = (ListView) page(pager, 311).findViewById(R.id.piclist);
		// The page's list starts at position 0 with the child pictures 312 and 313, not with 311.
		assertEquals(312, ((PicItem) pictures.getItemAtPosition(0)).id);
		assertEquals(313, ((PicItem) pictures.getItemAtPosition(1)).id);
	}

	@Test
	public void followedFeedShowsAPictureAndAVideoThatOpenTheirScreens() throws Exception {
		File feed = new File(data.getRoot(), "social.example/community/social.php?act=getfollowcontentv&userid=1");
		AtomicInteger asked = new AtomicInteger();
		// A route replaces the file lookup for this path, so each request is counted before the
		// file's content is returned.
		server.routes.put("social.example/community/social.php", query -> {
			asked.incrementAndGet();
			try {
				return new String(Files.readAllBytes(feed.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				// Rethrown unchecked because the route's lambda cannot throw IOException.
				throw new UncheckedIOException(e);
			}
		});
		// User 1 matches the userid=1 in the feed file's name.
		ModMgr.getUserMgr().onSuccess(3, 1, "User 1", "");
		hotFeed();
		// Tab 3 is the followed feed; position 2 holding an item means both the picture and the
		// video are in.
		PLA_AdapterView<?> list = page(3, 2);
		assertEquals(301, ((PicItem) list.getItemAtPosition(1)).id);
		assertEquals(501, ((VideoItem) list.getItemAtPosition(2)).id);
		// asked for once (its second asking starts before the first answer shows), so each item is listed once
		assertEquals(1, asked.get());
		// Nothing at position 3: each item is listed once.
		assertNull(list.getItemAtPosition(3));

		Intent picture = tap(list, 1);
		assertEquals(PicPreviewActivity.class.getName(), picture.getComponent().getClassName());
		assertEquals("feed", picture.getBundleExtra("pic").getString("source"));
		// A video item opens the player instead of the preview.
		assertEquals(PlayAnimActivity.class.getName(), tap(list, 2).getComponent().getClassName());
	}

	@Test
	public void followedFeedListsAPictureWithAZeroWidth() throws Exception {
		String name = "social.example/community/social.php?act=getfollowcontentv&userid=1";
		String feed = new String(Files.readAllBytes(new File(data.getRoot(), name).toPath()), StandardCharsets.UTF_8);
		// Only the first "w" of 40 becomes 0; the item must still be listed and not be dropped.
		reply(name, feed.replaceFirst("\"w\": \"40\"", "\"w\": \"0\""));
		ModMgr.getUserMgr().onSuccess(3, 1, "User 1", "");
		hotFeed();
		PLA_AdapterView<?> list = page(3, 2);
		assertEquals(301, ((PicItem) list.getItemAtPosition(1)).id);
	}

	@Test
	public void searchShowsTagChannelsAndHotWordsThatSearch() throws Exception {
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		SearchOtherFragment search = SearchOtherFragment.newInstance("", 0);
		// commitNow so the search screen's view exists for the lookups that follow.
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview1, search).commitNow();
		final PLA_AdapterView<?> channels = (PLA_AdapterView<?>) search.getView().findViewById(R.id.searchtippannel)
				.findViewById(R.id.waterfall_list);
		final LinearLayout words = (LinearLayout) search.getView().findViewById(R.id.hotsearch);
		// Waits for both the channel list and the hot words, which arrive on separate requests.
		await(() -> channels.getItemAtPosition(1) != null && words.getChildCount() > 0);
		assertEquals("Sketches", ((PicChannelItem) channels.getItemAtPosition(1)).name);
		// Ten of the twelve hot words, two to a row.
		assertEquals(5, words.getChildCount());

		EditText bar = (EditText) search.getView().findViewById(R.id.searchbar);
		// Tapping a hot word's view (id 1001) fills the search bar with the word.
		words.getChildAt(0).findViewById(1001).performClick();
		assertEquals("cat", bar.getText().toString());
		// Tapping a channel fills the bar with the channel's name.
		tap(channels, 1);
		assertEquals("Sketches", bar.getText().toString());
	}

	@Test
	public void aTallPictureShowsZoomableAndIsSavedFromTheMoreDialog() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// 40 by 5000 pixels, far taller than the threshold for the zoomable view.
		java.awt.image.BufferedImage tall = new java.awt.image.BufferedImage(40, 5000, java.awt.image.BufferedImage.TYPE_INT_RGB);
		javax.imageio.ImageIO.write(tall, "png", new File(data.getRoot(), "img.example/pic/tall.png"));
		String first = new String(Files.readAllBytes(new File(data.getRoot(), HOT + 1).toPath()), StandardCharsets.UTF_8);
		// Only the first "h" of 40 becomes 5000, and 301's URL now points at the tall file.
		reply(HOT + 1, first.replaceFirst("\"h\": \"40\"", "\"h\": \"5000\"").replace("pic/301.png", "pic/tall.png"));
		ViewPager pager = preview();
		// Taller than 4500: the photo view (zoomable) instead of the list.
		await(() -> page(pager, 301) != null);
		ImageView photo = (ImageView) page(pager, 301).findViewById(R.id.photoview);
		await(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
		// The expected height is 5000 / 3 = 1666 with integer division; a factor of 2 would still
		// leave 2500, over 2048.
		assertEquals(View.VISIBLE, photo.getVisibility());
		// decoded by the pipeline at a third: it keeps a bitmap's sides within 2048 pixels
		assertEquals(5000 / 3, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());

		// The share button opens the more dialog, whose save panel stores the picture in the media
		// store.
		page(pager, 301).findViewById(R.id.sharebtn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.savepanel).performClick();
		ContentValues copied = shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).getUpdateStatements()
				.get(0).getContentValues();
		assertEquals("301", copied.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
	}

	/** Idles the main looper for ms, or until done. */
	private static void await(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
		// Unlike the other file's await, this one checks before idling and never fails on timeout,
		// so the tests assert their condition again afterwards.
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
