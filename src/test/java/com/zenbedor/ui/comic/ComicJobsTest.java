/*
 * Drives the comic screens of a Robolectric-built MainActivity against a StubServer that answers
 * each request from a file written under a temporary folder, reached through the HTTP proxy system
 * properties. setUp writes the list, details, page-list, image and comment replies for comic 201,
 * then starts the server and the activity. Each test writes any further replies, opens screens
 * through FragmentControl and polls with await, which idles the main looper so the app's posted
 * callbacks run until a condition holds. Helpers read a view tree's texts, find chapter cells by
 * their ComicPart tag, and treat a page as decoded when its drawable is 30 pixels wide.
 * restarted() saves the lists and loads a fresh ListMgrImpl, so tests can check what survives a
 * new start.
 */
package com.zenbedor.ui.comic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.ComicPart;
import com.zenbedor.base.bean.ComicPicItem;
import com.zenbedor.base.bean.LocalPartTask;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.base.utils.KwThreadPool;
import com.zenbedor.base.utils.Md5Helper;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.mod.comiclib.FavoriteMgr;
import com.zenbedor.mod.list.ComicList;
import com.zenbedor.mod.list.IListMgr;
import com.zenbedor.mod.list.ListMgrImpl;
import com.zenbedor.mod.list.ListType;
import com.zenbedor.stubserver.StubServer;
import com.zenbedor.ui.common.ReportMgr;
import com.zenbedor.ui.cp.CPIndicatorFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.setting.DownPartFragment;
import com.zenbedor.ui.setting.HistoryFragment;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The comic jobs from their screens against the server stand-in (stubs/server) with a small comic written here:
 * comic 201 with chapter 201-1 (four pages, of which a non-VIP reader sees three) and chapter 201-2.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicJobsTest {
	/**
	 * Three chapters, 201-1 with four pages, 201-2 and 201-3, and no page list is written for
	 * 201-3. Tests make other comics with replace("201", ...), which rewrites every occurrence:
	 * replace("201", "208") yields id 208, chapter 208-1 and page list 208-1.json.
	 */
	static final String COMIC = "{\"id\":\"201\",\"title\":\"Paper Moon\",\"img\":\"http://img.example/c/201.png\",\"author\":\"Dee\","
			+ "\"describe\":\"Two friends.\",\"updatetime\":\"2024-05-01\",\"recentsection\":\"Chapter 2\",\"score\":\"8\",\"scorenum\":\"3\","
			+ "\"piclisturlbase\":\"http://data.host.example/app/v1/pics/\",\"sections\":[{\"id\":\"201-1\",\"type\":\"0\",\"picnum\":\"4\","
			+ "\"title\":\"Chapter 1\",\"piclisturl\":\"201-1.json\"},{\"id\":\"201-2\",\"type\":\"0\",\"picnum\":\"1\",\"title\":\"Chapter 2\","
			+ "\"piclisturl\":\"201-2.json\"},{\"id\":\"201-3\",\"type\":\"0\",\"picnum\":\"1\",\"title\":\"Chapter 3\",\"piclisturl\":\"201-3.json\"}]}";
	/**
	 * The server is built on this folder's root, and tests that write replies after start still
	 * get them answered.
	 */
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	StubServer server;
	MainActivity activity;

	@Before
	public void setUp() throws Exception {
		AppInfo.init(); // start-up's part: the values of the URL suffix and the POST form
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
		ConfMgr.setBoolValue("appconfig", "vert_read_comic", true, false); // the reader's default mode, kept by the app
		// The same comic is both in the hot list and in the "Strips" section, and the home test
		// looks for both texts.
		write("api.host.example/php/getcomiclist.php?act=comichotv&pagenum=1", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":["
				+ COMIC + "],\"toplist\":[{\"sid\":2,\"title\":\"Strips\",\"list\":[" + COMIC + "]}]}}");
		// The library list renames the comic to "Long Road", so its page can be told apart from
		// the home page.
		write("api.host.example/php/getcomiclist.php?act=comicline&pagenum=1", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":["
				+ COMIC.replace("Paper Moon", "Long Road") + "]}}");
		write("data.host.example/app/v1/sections/201.json", "{\"success\":\"OK\",\"result\":" + COMIC + "}");
		// Builds four page entries 201-1-0 to 201-1-3. The comma is skipped for i == 0 to keep the
		// JSON array valid; i = 2 gives {"id":"201-1-2","url":".../201-1/2.png",...}.
		StringBuilder pages = new StringBuilder();
		for (int i = 0; i < 4; i++) {
			pages.append(i == 0 ? "" : ",").append("{\"id\":\"201-1-").append(i).append("\",\"url\":\"http://img.example/c/201-1/")
					.append(i).append(".png\",\"url1\":\"http://img.example/c/201-1/").append(i).append(".png\",\"refer\":\"None\"}");
			// page() places a real PNG at each page URL so the reader has something to decode.
			page("img.example/c/201-1/" + i + ".png");
		}
		write("data.host.example/app/v1/pics/201-1.json", "{\"success\":\"OK\",\"result\":[" + pages + "]}");
		// chapter 2's page is missing on url and there on url1
		write("data.host.example/app/v1/pics/201-2.json", "{\"success\":\"OK\",\"result\":[{\"id\":\"201-2-0\","
				+ "\"url\":\"http://img.example/c/gone.png\",\"url1\":\"http://img.example/c/201-1/0.png\"}]}");
		page("img.example/c/201.png");
		// One comment with total 1, which the details test expects in the comment count.
		write("comment.host.example/commentlist?pagenum=1&pagesize=30&type=0&work=201", "{\"success\":\"ok\",\"result\":{\"total\":1,"
				+ "\"pages\":1,\"over\":1,\"list\":[{\"id\":\"9\",\"uid\":\"5\",\"user\":\"Kay\",\"content\":\"Lovely art\",\"prefer\":\"0\"}]}}");
		server = new StubServer(data.getRoot());
		// Port 0 lets the system pick a free loopback port, and listen returns the one chosen.
		int port = server.listen(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0));
		// The JDK's HTTP client reads these properties, so requests to the example hosts reach the
		// stub server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// Built only after the proxy is set, so the activity's start-up requests are answered.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void tearDown() {
		ConfMgr.setBoolValue("appconfig", "showprivate", false, false); // the other tests' start: the privacy dialog
		// Cleared so a later test does not send its requests to this test's stopped port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void homePageListsTheSectionsAndItsTitleOpensTheLibraryList() throws Exception {
		ConfMgr.setBoolValue("appconfig", "showprivate", true, false); // a returning user's start: the main screen's tabs
		// The activity is built again after the flag is set, so its start sees the flag.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		CPIndicatorFragment.getInstance().navigate(6, false); // the picture tab's comic page
		View home = CPIndicatorFragment.getInstance().getFragmentById(6).fragment.getView();
		// Waits until the page's text holds the section heading, shown once the lists have loaded.
		await(() -> text(home).contains("大家都在看"));
		String shown = text(home);
		assertTrue(shown, shown.contains("Strips") && shown.contains("Paper Moon"));

		// find returns only a shown view with that id, so a hidden copy elsewhere in the tree is
		// not clicked.
		find(home, R.id.homepanel).performClick();
		Fragment lib = top();
		assertTrue(lib instanceof ComicSubFragment);
		await(() -> text(lib.getView()).contains("Long Road"));

		// Written while the server runs; the library's latest page should then show "New Leaf".
		write("api.host.example/php/getcomiclist.php?act=recent&pagenum=1", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":["
				+ COMIC.replace("Paper Moon", "New Leaf") + "]}}");
		ComicIndicatorFragment.getInstance().navigate(2, false); // the comic tabs' library page, 最新
		await(() -> text(ComicIndicatorFragment.getInstance().getFragmentById(2).fragment.getView()).contains("New Leaf"));
	}

	@Test
	public void detailsShowTheChaptersAndTheComments() throws Exception {
		ComicInfoFragment details = openDetails();
		ListAdapter rows = ((ListView) details.getView().findViewById(R.id.comicinfo_list)).getAdapter();
		// More than four rows is taken as the sign that both the chapters and the comment rows
		// have arrived.
		await(() -> rows.getCount() > 4);
		String shown = "";
		// getView with a null convertView builds each row afresh, so rows outside the screen are
		// read as well.
		for (int i = 0; i < rows.getCount(); i++) shown += text(rows.getView(i, null, new ListView(activity)));
		assertTrue(shown, shown.contains("Chapter 1") && shown.contains("Chapter 2"));
		// The count in parentheses matches the reply's single comment.
		assertTrue(shown, shown.contains("最新评论(1)") && shown.contains("Kay") && shown.contains("Lovely art"));
	}


	@Test
	public void readerShowsPageOneThenPageTwoInBothModesAndKeepsThePosition() throws Exception {
		ComicInfoFragment details = openDetails();
		details.getView().findViewById(R.id.info_comic_resume).performClick();
		Fragment reader = top();
		assertTrue(reader instanceof ReadComicFragment);
		ViewPager pager = reader.getView().findViewById(R.id.comic_viewpager);
		await(() -> pageShown(reader, 0));
		pager.setCurrentItem(1);
		TextView progress = reader.getView().findViewById(R.id.textprogress);
		// The total is 3, not the chapter's 4, because a non-VIP reader sees only three pages.
		await(() -> "2 | 3".contentEquals(progress.getText()) && pageShown(reader, 1));

		reader.getView().findViewById(R.id.vertMode).performClick(); // to horizontal: the page list
		ListView list = reader.getView().findViewById(R.id.comic_piclist);
		assertEquals(View.VISIBLE, list.getVisibility());
		// Row 1 of the list is the second page, so its text must hold "2".
		await(() -> list.getAdapter().getCount() >= 3 && text(list.getAdapter().getView(1, null, list)).contains("2"));

		reader.getView().findViewById(R.id.btnback).performClick();
		// Leaving the reader stores the position; after page two of the first chapter the string
		// must contain "201-0-1".
		assertTrue(ConfMgr.getStringValue("readpart", "comic_read_part", ""), ConfMgr.getStringValue("readpart", "comic_read_part", "").contains("201-0-1"));
	}

	@Test
	public void aSplitPagesHalfIsDrawnAgainAfterItsBitmapLeftTheCache() throws Exception {
		// comic 208's chapter: a portrait page, then a landscape one (60x40) that the reader splits into two 30x40 halves
		write("data.host.example/app/v1/sections/208.json", "{\"success\":\"OK\",\"result\":" + COMIC.replace("201", "208") + "}");
		// Two pages: the first reuses chapter 201-1's portrait picture, the second is the wide one
		// written next.
		write("data.host.example/app/v1/pics/208-1.json", "{\"success\":\"OK\",\"result\":[{\"id\":\"208-1-0\","
				+ "\"url\":\"http://img.example/c/201-1/0.png\"},{\"id\":\"208-1-1\",\"url\":\"http://img.example/c/208-wide.png\"}]}");
		File wide = new File(data.getRoot(), "img.example/c/208-wide.png");
		// A 60x40 image whose halves are 30 wide, the width pageShown and listPageShown check for.
		ImageIO.write(new BufferedImage(60, 40, BufferedImage.TYPE_INT_RGB), "png", wide);
		ComicInfoFragment details = openDetails("208");
		cell(details, "208-1").performClick();
		Fragment reader = top();
		ViewPager pager = reader.getView().findViewById(R.id.comic_viewpager);
		// Two pages become three pager items once the wide page is split.
		await(() -> pager.getAdapter().getCount() == 3 && pageShown(reader, 1)); // the right half

		ImageCache.getInst().clearCache(); // the halves leave the memory cache
		pager.setCurrentItem(2); // on to the left half
		// With the cache cleared, this only passes if the left half is decoded from its file
		// again.
		await(() -> pageShown(reader, 2));

		reader.getView().findViewById(R.id.vertMode).performClick(); // to horizontal: the page list splits it again
		ListView list = reader.getView().findViewById(R.id.comic_piclist);
		await(() -> list.getAdapter().getCount() == 4 && listPageShown(list, 2)); // three pages and the footer
		ImageCache.getInst().clearCache(); // and leave it again
		list.setSelection(1); // back to the right half
		await(() -> listPageShown(list, 1));
	}

	@Test
	public void aNonVipReaderIsStoppedAtTheVipChapterAndAtTheTrialsLastPage() throws Exception {
		// The VIP list names 201-3 as the only VIP chapter.
		write("server.example/api/getlist.php?act=getvipsection", "{\"date\":\"2024-05-01\",\"list\":[\"201-3\"]}");
		// Adding this fragment makes the app fetch the VIP list, which the next await waits for.
		activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ComicIndicatorFragment()).commit();
		await(() -> FavoriteMgr.getInstance().isVipSec("201-3"));
		ComicInfoFragment details = openDetails();
		cell(details, "201-3").performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("VIP"));
		// The details stay on top, so no reader was opened for the VIP chapter.
		assertTrue(top() == details);

		cell(details, "201-1").performClick();
		Fragment reader = top();
		// -1 accepts any pager child, so this waits for the first decoded page whatever its
		// number.
		await(() -> pageShown(reader, -1));
		((ViewPager) reader.getView().findViewById(R.id.comic_viewpager)).setCurrentItem(2);
		TextView progress = reader.getView().findViewById(R.id.textprogress);
		// Reaching the third and last trial page is what brings up the dialog checked below.
		await(() -> "3 | 3".contentEquals(progress.getText()));
		AlertDialog wall = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("试看结束", shadowOf(wall).getTitle().toString());
		// The message quotes the chapter's full count of four pages.
		assertTrue(shadowOf(wall).getMessage().toString().contains("共有4页"));
	}

	@Test
	public void aDownloadedChapterPausesContinuesAndReadsWithoutTheServerThenIsDeleted() throws Exception {
		ComicInfoFragment details = openDetails();
		View download = details.getView().findViewById(R.id.tv_Right);
		assertTrue(download.isShown());
		download.performClick();
		// The first tap shows a dialog; the chapter cells can be selected after it.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("会员"));
		cell(details, "201-1").performClick();
		details.getView().findViewById(R.id.btnstartdown).performClick();
		// Index 0 is this comic only if the download list was empty; the other download tests
		// delete theirs at their end.
		ComicInfoBase comic = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD).get(0);
		LocalPartTask part = comic.localPartList.get(0);

		ModMgr.getLocalComicMgr().pauseAll(comic); // as the download screen's "pause all", before the pages come
		assertEquals(LocalPartTask.LocalStatus.Status_Pause, part.status);
		DownPart parts = new DownPart(comic);
		parts.click(R.id.btnstartall);
		await(() -> part.status == LocalPartTask.LocalStatus.Status_DownFinish);
		// The chapter folder holds three files, the pages a non-VIP reader may have, not the
		// chapter's four.
		assertEquals(3, new File(part.path).list().length);

		// With the server down, the reader can only show the downloaded files.
		server.stop();
		parts.list.performItemClick(null, 0, 0);
		Fragment reader = top();
		assertTrue(reader instanceof ReadComicFragment);
		await(() -> pageShown(reader, -1));
		FragmentControl.getInstance().closeFragment();

		parts.click(R.id.btndeleteall);
		// Delete-all asks first; the positive button confirms and the looper is idled so the
		// deletion runs.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(new File(part.path).exists());
	}

	@Test
	public void pausingAWaitingChapterLeavesTheDownloadingOneRunning() throws Exception {
		ComicInfoFragment details = openDetails();
		details.getView().findViewById(R.id.tv_Right).performClick();
		cell(details, "201-1").performClick();
		cell(details, "201-2").performClick();
		details.getView().findViewById(R.id.btnstartdown).performClick();
		ComicInfoBase comic = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD).get(0);
		LocalPartTask active = null, waiting = null;
		for (LocalPartTask part : comic.localPartList) {
			// Downloads run one at a time, so after the start one chapter is downloading and the
			// other waits.
			if (part.status == LocalPartTask.LocalStatus.Status_Downing) active = part;
			if (part.status == LocalPartTask.LocalStatus.Status_Waiting) waiting = part;
		}

		ModMgr.getLocalComicMgr().pauseDownPart(comic, comic.localPartList.indexOf(waiting)); // as a tap on its row
		// A lambda needs an effectively final variable, and active is assigned in the loop.
		LocalPartTask downloading = active;
		await(() -> downloading.status == LocalPartTask.LocalStatus.Status_DownFinish);
		// The waiting chapter, paused before its turn, stays paused after the other finishes.
		assertEquals(LocalPartTask.LocalStatus.Status_Pause, waiting.status);
	}

	@Test
	public void aChapterWhosePageListFailsIsMarkedFailedAndTheNextOneStillDownloads() throws Exception {
		ComicInfoFragment details = openDetails();
		details.getView().findViewById(R.id.tv_Right).performClick();
		cell(details, "201-3").performClick(); // its page list is not on the server
		// Started separately, so the failing 201-3 is task 0 and 201-1 task 1.
		details.getView().findViewById(R.id.btnstartdown).performClick();
		details.getView().findViewById(R.id.tv_Right).performClick();
		cell(details, "201-1").performClick();
		details.getView().findViewById(R.id.btnstartdown).performClick();
		ComicInfoBase comic = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD).get(0);
		LocalPartTask failing = comic.localPartList.get(0), next = comic.localPartList.get(1);

		await(() -> next.status == LocalPartTask.LocalStatus.Status_DownFinish);
		// The missing page list marks its chapter failed without stopping the next one.
		assertEquals(LocalPartTask.LocalStatus.Status_DownFailed, failing.status);
		ModMgr.getLocalComicMgr().deleteAll(comic); // as "delete all" does: the other download cases start empty
	}

	@Test
	public void startingAllChaptersWhileOneIsQueuedQueuesTheOthersToo() throws Exception {
		ComicInfoFragment details = openDetails();
		details.getView().findViewById(R.id.tv_Right).performClick();
		cell(details, "201-1").performClick();
		details.getView().findViewById(R.id.btnstartdown).performClick();
		details.getView().findViewById(R.id.tv_Right).performClick();
		// Select-all also takes 201-1, which is already queued.
		details.getView().findViewById(R.id.btnselectall).performClick();
		details.getView().findViewById(R.id.btnstartdown).performClick();
		ComicInfoBase comic = ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD).get(0);

		// Three tasks, one per chapter, so the queued 201-1 was not added twice.
		assertEquals(3, comic.localPartList.size());
		await(() -> !ModMgr.getLocalComicMgr().isDowning(comic));
		ModMgr.getLocalComicMgr().deleteAll(comic); // as "delete all" does: the other download cases start empty
	}

	@Test
	public void aNonVipReaderDownloadsAtMostFiveComicsADay() throws Exception {
		// Comic 205 is the sixth comic of the day, the one the limit refuses.
		write("data.host.example/app/v1/sections/205.json", "{\"success\":\"OK\",\"result\":" + COMIC.replace("201", "205") + "}");
		for (int i = 1; i < 6; i++) // five comics (201 among them) downloaded today, each asked for as the download button does
			if (DownLimitMgr.getInst().isCouldDown(i + "01")) DownLimitMgr.getInst().addDownBook(i + "01");
		ComicInfoFragment details = openDetails("205");
		details.getView().findViewById(R.id.tv_Right).performClick();
		cell(details, "205-1").performClick();
		// Starting the download is refused with a toast naming the limit of 5.
		details.getView().findViewById(R.id.btnstartdown).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ShadowToast.showedToast("每天最多下载5本漫画"));
		// The refused comic is not added to the download list.
		assertEquals(-1, ModMgr.getListMgr().getList(ListType.LIST_DOWNLOAD).indexOfEx(comic("205")));
		assertTrue(DownLimitMgr.getInst().isCouldDown("201")); // one of today's stays allowed
	}

	@Test
	public void aFavouriteSyncsWithTheServerSurvivesARestartIsCheckedForNewChaptersAndIsRemoved() throws Exception {
		// Keyed by the md parameter the app sends, here the MD5 of "201"; the server lists
		// favourites 201 and 204.
		write("server.example/api/getlist.php?act=getcomicfavoritelist&md=" + Md5Helper.toMD5("201"),
				"{\"success\":\"ok\",\"result\":[\"201\",\"204\"]}");
		// Comic 204, known only to the server, is fetched by id and renamed "Far Shore".
		write("server.example/api/getlist.php?act=getcomicinfofromids&rids=204", "{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":["
				+ COMIC.replace("201", "204").replace("Paper Moon", "Far Shore") + "]}}");
		// The update check reports "Chapter 3" for 201, newer than the "Chapter 2" its data gives,
		// so 201 is marked as updated.
		write("comment.host.example/checkupdate?works=201,204", "{\"success\":\"ok\",\"result\":{\"total\":1,\"list\":[{\"id\":\"201\","
				+ "\"recent\":\"Chapter 3\"}]}}");
		write("server.example/api/getlist.php?act=delcomicfavorite&rids=201", "ok");
		ModMgr.getUserMgr().onSuccess(3, 7, "Ann", ""); // what the login screen calls
		// The finally makes sure the user is logged out even if an assertion fails, so later tests
		// do not start logged in.
		try {
			ComicInfoBase moon = comic("201"); // as a list on the home page holds it
			ComicInfoFragment details = openDetails(moon);
			TextView store = details.getView().findViewById(R.id.info_comic_store);
			store.performClick();
			// After the tap the button shows the remove label.
			assertEquals("取消收藏", store.getText().toString());
			FavoriteMgr.getInstance().updateFavoriteComic(); // as the main screen does after login
			ComicList favourites = ModMgr.getListMgr().getList(ListType.LIST_RESTORE);
			// Two favourites: 201 stored here and 204 merged from the server's list.
			await(() -> favourites.size() == 2);
			assertEquals(2, restarted().getList(ListType.LIST_RESTORE).size());

			activity.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, new ComicIndicatorFragment()).commit();
			// Adding the tabs starts the update check that sets bUpdate on 201.
			await(() -> favourites.get(favourites.indexOfEx(comic("201"))).bUpdate);
			assertTrue(ConfMgr.getBoolValue("appconfig", "new_comic_tag", false));
			FragmentControl.getInstance().showMainFrag(new MyComicFragment(), "MyComicFragment");
			String shown = text(top().getView());
			// The count shows two comics, with the updated 201 listed before 204.
			assertTrue(shown, shown.contains("(2部)") && shown.indexOf("Paper Moon") < shown.indexOf("Far Shore"));
			FragmentControl.getInstance().closeFragment();

			ComicInfoFragment mine = openDetails(comic("201")); // removed from 我的漫画, which holds its own copy
			mine.getView().findViewById(R.id.info_comic_store).performClick();
			// Removal from the list's own copy still takes 201 out of the favourites.
			await(() -> favourites.indexOfEx(comic("201")) == -1);

			openDetails(moon).getView().findViewById(R.id.info_comic_store).performClick(); // again from the home page
			// Adding it again from the home page's object puts it back.
			assertTrue(favourites.indexOfEx(comic("201")) != -1);
		} finally {
			ModMgr.getUserMgr().logout();
		}
	}

	@Test
	public void historyListsTheLastReadComicAlsoAfterARestart() throws Exception {
		ComicInfoFragment details = openDetails();
		details.getView().findViewById(R.id.info_comic_resume).performClick();
		// Opening the reader and going back is what records the comic in the history.
		top().getView().findViewById(R.id.btnback).performClick();
		FragmentControl.getInstance().showMainFrag(new HistoryFragment(), "HistoryFragment");
		ListView history = top().getView().findViewById(R.id.result_list);
		assertTrue(text(history.getAdapter().getView(0, null, history)).contains("Paper Moon"));
		assertTrue(restarted().getList(ListType.LIST_RECENT).indexOfEx(comic("201")) != -1);
	}

	@Test
	public void aRatingAndACommentArriveAtTheServer() throws Exception {
		// Four stars send score 8, the query this reply answers.
		write("server.example/php/server.php?act=comicmark&cid=201&score=8", "ok");
		write("mobile.example/commentpublish", "{\"success\":\"ok\"}");
		ComicInfoFragment details = openDetails();
		details.getView().findViewById(R.id.info_comic_pic).performClick();
		Fragment mark = top();
		mark.getView().findViewById(R.id.star4).performClick();
		mark.getView().findViewById(R.id.sendbtn).performClick();
		await(() -> top() == details);
		// The stored rating survives a restart, with delta 0 for an exact match.
		assertEquals(8, restarted().getList(ListType.LIST_SCORE).get(0).score, 0);

		TextView bar = details.getView().findViewById(R.id.commentbar);
		bar.setText("Great pages");
		details.getView().findViewById(R.id.commentbtn).performClick();
		// An emptied comment bar shows the post went through.
		await(() -> bar.getText().length() == 0);
		// The stub server records each POST body under posted/ with a running number, so 0001 is
		// the first post.
		assertTrue(new File(data.getRoot(), "posted/mobile.example/commentpublish/0001").exists());
	}

	@Test
	public void aCommentAnswerWithoutSuccessIsToldAsAFailure() throws Exception {
		// A reply without a success field must be treated as a failure.
		write("mobile.example/commentpublish", "{\"result\":\"\"}");
		ComicInfoFragment details = openDetails();
		((TextView) details.getView().findViewById(R.id.commentbar)).setText("Great pages");
		details.getView().findViewById(R.id.commentbtn).performClick();
		await(() -> ShadowToast.showedToast("发送评论失败，请稍后再试"));
		// The comment was still posted; only the reply decides the failure toast.
		assertTrue(new File(data.getRoot(), "posted/mobile.example/commentpublish/0001").exists());
		assertTrue(ShadowToast.showedToast("发送评论失败，请稍后再试"));
	}

	@Test
	public void aReportedComicIsKeptAndItsDetailsClose() throws Exception {
		// another comic: the report stays for the run and the lists leave the reported comic out
		write("data.host.example/app/v1/sections/203.json", "{\"success\":\"OK\",\"result\":" + COMIC.replace("201", "203") + "}");
		ComicInfoFragment details = openDetails("203");
		details.getView().findViewById(R.id.info_comic_report).performClick();
		// The positive button confirms the report; afterwards the details must close.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(top() != details);
		assertTrue(ReportMgr.getInst().isComicReport(comic("203")));
	}

	@Test
	public void aFailedPageComesFromUrl1AndAnEmptyChapterListOpensNoReader() throws Exception {
		ComicInfoFragment details = openDetails();
		cell(details, "201-2").performClick();
		Fragment reader = top();
		ComicPicItem page = new ComicPicItem();
		page.id = "201-2-0";
		// The page's url has no file, so a non-empty picture file means it was fetched from url1.
		await(() -> new File(ComicPicRequest.getPicPath(page)).length() > 0 && pageShown(reader, 0));
		FragmentControl.getInstance().closeFragment();

		// The greedy pattern runs from "sections":[ to the last ], which closes the section list
		// because COMIC ends with }]}, leaving an empty chapter list.
		write("data.host.example/app/v1/sections/202.json", "{\"success\":\"OK\",\"result\":" + COMIC.replace("201", "202")
				.replaceAll("\"sections\":\\[.*\\]", "\"sections\":[]") + "}");
		ComicInfoFragment empty = openDetails("202");
		empty.getView().findViewById(R.id.info_comic_resume).performClick();
		// With no chapters, resume opens nothing and the details stay on top.
		assertTrue(top() == empty);
	}

	@Test
	public void aChapterListTheServerRefusesIsToldInTheReader() throws Exception {
		// A page list with success FAIL; the reader opens anyway and reports the error in a toast.
		write("data.host.example/app/v1/pics/201-2.json", "{\"success\":\"FAIL\"}");
		ComicInfoFragment details = openDetails();
		cell(details, "201-2").performClick();
		assertTrue(top() instanceof ReadComicFragment);
		await(() -> ShadowToast.showedToast("网络有问题，取图片列表失败，请返回重新进入"));
		assertTrue(ShadowToast.showedToast("网络有问题，取图片列表失败，请返回重新进入"));
	}

	// helpers

	static ComicInfoBase comic(String rid) {
		// Only rid and name are set; name is "Paper Moon" for every rid, and the lists find comics
		// by rid with indexOfEx.
		ComicInfoBase comic = new ComicInfoBase();
		comic.rid = rid;
		comic.name = "Paper Moon";
		return comic;
	}

	/** The lists as the next start loads them, once the pending saves are written. */
	static IListMgr restarted() throws Exception {
		((ListMgrImpl) ModMgr.getListMgr()).save();
		CountDownLatch saved = new CountDownLatch(1);
		// A job queued on the pool after save(); the helper expects it to run only once the save's
		// work is done, and waits up to 10 s.
		KwThreadPool.runThread(KwThreadPool.JobType.NORMAL, saved::countDown);
		assertTrue(saved.await(10, TimeUnit.SECONDS));
		// A new instance reads the lists from storage, as a new start would.
		ListMgrImpl lists = new ListMgrImpl();
		lists.init();
		return lists;
	}

	ComicInfoFragment openDetails() throws Exception {
		return openDetails("201");
	}

	/** The details as a list opens them, once the comic's chapters are in. */
	ComicInfoFragment openDetails(String rid) throws Exception {
		return openDetails(comic(rid));
	}

	ComicInfoFragment openDetails(ComicInfoBase comic) throws Exception {
		ComicInfoFragment details = ComicInfoFragment.newInstance(comic, "test");
		FragmentControl.getInstance().showMainFrag(details, "ComicInfoFragment");
		// The id field shows "fv" plus the rid once the comic's details are loaded.
		await(() -> ("fv" + comic.rid).equals(((TextView) details.getView().findViewById(R.id.info_id)).getText().toString()));
		return details;
	}

	/** The chapter cell of the part in the details' list. */
	static View cell(ComicInfoFragment details, String partId) {
		ListView lv = details.getView().findViewById(R.id.comicinfo_list);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// Each row is built with a null convertView and searched down its whole tree for the
			// tag.
			View c = withTag(lv.getAdapter().getView(i, null, lv), partId);
			if (c != null) return c;
		}
		// Fails the test when no row carries the chapter.
		throw new AssertionError("no cell " + partId);
	}

	static View withTag(View v, String partId) {
		// Matches a view whose tag is the ComicPart with this id.
		if (v.getTag() instanceof ComicPart && partId.equals(((ComicPart) v.getTag()).id)) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = withTag(((ViewGroup) v).getChildAt(i), partId);
			if (r != null) return r;
		}
		return null;
	}

	/** The page's image in the vertical pager has been decoded from its file (30 pixels wide; the failure picture is not). */
	static boolean pageShown(Fragment reader, int page) {
		ViewPager pager = reader.getView().findViewById(R.id.comic_viewpager);
		// Only the pager's current children are searched; pages it has not created are never
		// found.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View p = pager.getChildAt(i);
			// The number shown on a page is its index plus one, so page 0 shows "1".
			if (page < 0 || String.valueOf(page + 1).contentEquals(((TextView) p.findViewById(R.id.pagenum)).getText()))
				if (((ImageView) p.findViewById(R.id.comicimage)).getDrawable().getIntrinsicWidth() == 30) return true;
		}
		return false;
	}

	/** The image at the position in the horizontal page list has been decoded from its file (30 pixels wide). */
	static boolean listPageShown(ListView list, int position) {
		// Positions are offset by the first visible one; a position off screen gives a null child,
		// and await treats the resulting exception as not yet.
		View p = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((ImageView) p.findViewById(R.id.comicimage)).getDrawable().getIntrinsicWidth() == 30;
	}

	/** The download screen of a comic, as the download list opens it. */
	class DownPart {
		final Fragment screen;
		final ListView list;

		DownPart(ComicInfoBase comic) throws Exception {
			screen = DownPartFragment.newInstance(comic);
			FragmentControl.getInstance().showMainFrag(screen, "DwonPartFragment");
			// Idled so the fragment's view exists before the list is looked up.
			ShadowLooper.idleMainLooper();
			list = screen.getView().findViewById(R.id.downpart_list);
		}

		void click(int id) {
			screen.getView().findViewById(id).performClick();
			ShadowLooper.idleMainLooper();
		}
	}

	static Fragment top() {
		// Idling first applies pending fragment transactions, so the top fragment is current.
		ShadowLooper.idleMainLooper();
		return FragmentControl.getInstance().getTopFragment();
	}

	void write(String name, String body) throws Exception {
		File f = new File(data.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	void page(String name) throws Exception {
		File f = new File(data.getRoot(), name);
		f.getParentFile().mkdirs();
		// Copies a PNG from the shipped data, so every page decodes the same picture.
		Files.copy(new File("stubs/server/data/img.example/comic/101.png").toPath(), f.toPath());
	}

	/** Idles the main looper (where the app posts its callbacks) until the condition holds, at most 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		// Sleeps 20 ms after each failed check; after 10 s the test fails with "timed out".
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			ShadowLooper.idleMainLooper();
			try {
				// An exception from the condition, such as a missing view, counts as not yet.
				if (done.getAsBoolean()) return;
			} catch (RuntimeException notYet) {
				// a view not there yet
			}
		}
		throw new AssertionError("timed out");
	}


	/** The texts of the visible views under v. */
	static String text(View v) {
		// Hidden subtrees add nothing, and each text ends with "|" so neighbouring texts stay
		// apart.
		if (v == null || v.getVisibility() != View.VISIBLE) return "";
		String s = v instanceof TextView ? ((TextView) v).getText() + "|" : "";
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) s += text(((ViewGroup) v).getChildAt(i));
		return s;
	}

	static View find(View v, int id) {
		// Matches only a shown view, searching the tree depth first.
		if (v.getId() == id && v.isShown()) return v;
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View r = find(((ViewGroup) v).getChildAt(i), id);
			if (r != null) return r;
		}
		return null;
	}
}
