/*
 * Drives the search screen end to end under Robolectric. setUp clears the in-memory search history
 * and registers JSON answers for a "cat" query of pictures, animations and music. Each test then
 * builds MainActivity on a chosen tab, taps the search bar so a SearchOtherFragment lands on top
 * of FragmentControl, types a word, and waits for a result list to fill. The helpers share the
 * main field, so mainScreen must run before tapSearchBar. Item taps go through PLA_AdapterView's
 * non-public performItemClick and are checked through the intents they start.
 */
package com.zenbedor.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.bean.MusicItem;
import com.zenbedor.base.bean.NovelInfoItem;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.mod.comiclib.SearchHistory;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.ui.comic.IndicatorFragment;
import com.zenbedor.ui.cp.PicPreviewActivity;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.ui.music.MusicPlayActivity;
import com.zenbedor.ui.music.service.MusicControl;
import com.zenbedor.ui.video.PlayAnimActivity;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** The search screen as the main screen's search bar and a picture's tag open it, against the server stand-in. */
public class SearchJobsTest extends ServerCase {
	/**
	 * Request templates for the three result kinds; setUp fills %s with String.format so the key
	 * matches the one the screen sends.
	 */
	private static final String PICS = "app-api.example/fuciyuanphp/search.php?act=search&key=%s&pagenum=1&type=pic";
	private static final String ANIMS = "api.host.example/php/search.php?act=search&key=%s&pagenum=1&type=anim";
	private static final String MUSIC = "app-api.example/fuciyuanphp/search.php?act=search&key=%s&pagenum=1&type=music";
	/**
	 * Set by mainScreen and read by tapSearchBar; a test that skips mainScreen leaves it null.
	 */
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Both run before any activity is built in a test.
		AppInfo.init();
		((App) RuntimeEnvironment.getApplication()).preInit();
		// Without this, words saved by an earlier test would stay in the singleton's memory.
		forgetHistory();
		// One picture with id 901, which the picture test expects back at position 1.
		reply(String.format(PICS, "cat"), "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":1,\"picbase\":\"http://img.example/\","
				+ "\"list\":[{\"id\":\"901\",\"thumb\":\"pic/901_t.png\",\"url\":\"pic/901.png\",\"w\":\"40\",\"h\":\"40\","
				+ "\"uid\":\"1\",\"user\":\"User 1\",\"pubtime\":\"2024-01-01 10:00:00\",\"tags\":\"cat\",\"prefer\":\"0\",\"childnum\":\"0\",\"cnum\":\"0\"}]}}");
		// One animation with id 902, read by both the word test and the tag test.
		reply(String.format(ANIMS, "cat"), "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":1,"
				+ "\"list\":[{\"id\":\"902\",\"url\":\"http://img.example/anim/902.mp4\",\"thumb\":\"http://img.example/anim/902.png\","
				+ "\"tw\":\"40\",\"th\":\"40\",\"w\":\"40\",\"h\":\"40\",\"des\":\"A cat\",\"pubtime\":\"2024-01-01 10:00:00\",\"uid\":\"1\",\"uname\":\"User 1\","
				+ "\"prefer\":\"0\",\"commentnum\":\"0\",\"tags\":\"cat\"}]}}");
		// One song with id 903, which MusicControl is expected to hold once the song is tapped.
		reply(String.format(MUSIC, "cat"), "{\"success\":\"ok\",\"result\":{\"pages\":1,\"total\":1,"
				+ "\"list\":[{\"id\":\"903\",\"artist\":\"Band C\",\"title\":\"Cat Song\",\"uid\":\"1\",\"uname\":\"User 1\","
				+ "\"thumb\":\"http://img.example/music/401.png\",\"url\":\"http://cdn.example/music/401.wav\",\"des\":\"A cat\","
				+ "\"pubtime\":\"2024-01-01\",\"tw\":\"30\",\"th\":\"30\",\"dur\":\"1\",\"prefer\":\"0\",\"commentnum\":\"0\",\"new\":\"0\"}]}}");
	}

	/** A new process: the history as the cache keeps it, not as this one holds it. */
	private static void forgetHistory() throws Exception {
		// getHistory is still called after this, so the singleton has to rebuild its list from a
		// null field.
		Field history = SearchHistory.class.getDeclaredField("history");
		history.setAccessible(true);
		history.set(SearchHistory.getInstance(), null);
	}

	/** The main screen of a returning user (the consent stored), its tab chosen. */
	private void mainScreen(int tab) throws Exception {
		// Stores the privacy consent as already given before the activity is set up.
		ConfMgr.setBoolValue("appconfig", "showprivate", true, false);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTab(tab);
		await(() -> true);
	}

	/** A tap on the main screen's search bar; the search screen it opens on top. */
	private SearchOtherFragment tapSearchBar() throws Exception {
		View bar = main.findViewById(R.id.search_bar_et);
		// A down and then an up at (5, 5), the up ten milliseconds later, form a tap that the
		// bar's touch handling sees.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
		// Waits for the search fragment and its view, since type and results read that view.
		await(() -> FragmentControl.getInstance().getTopFragment() instanceof SearchOtherFragment
				&& FragmentControl.getInstance().getTopFragment().getView() != null);
		return (SearchOtherFragment) FragmentControl.getInstance().getTopFragment();
	}

	/**
	 * Counts SearchOtherFragment instances among the activity's fragments; a search screen opened
	 * twice would give 2 instead of the expected 1.
	 */
	private static int searchScreens(MainActivity main) {
		int n = 0;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			n += f instanceof SearchOtherFragment ? 1 : 0;
		}
		return n;
	}

	/**
	 * Sets the field's text, then clicks the search button; an empty word goes through the same
	 * click.
	 */
	private static void type(SearchOtherFragment search, String word) {
		((EditText) search.getView().findViewById(R.id.searchbar)).setText(word);
		search.getView().findViewById(R.id.search_bar_btn_search).performClick();
	}

	/**
	 * Reaches the tab's waterfall list through mTabs; this throws NullPointerException if that
	 * tab's fragment or view is not yet made.
	 */
	private static PLA_AdapterView<?> results(SearchOtherFragment search, int tab) {
		return (PLA_AdapterView<?>) search.mTabs.get(tab).fragment.getView().findViewById(R.id.waterfall_list);
	}

	private Intent tap(PLA_AdapterView<?> list, int position) throws Exception {
		// performItemClick is not public, so it is called reflectively with the list as the view
		// and the position as both position and id.
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		click.invoke(list, list, position, position);
		// Takes the next started intent from the application shadow, or null if nothing was
		// started.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void theSearchBarOpensOneSearchScreenOnTheCurrentTab() throws Exception {
		// Main tab 1 is expected to open the search screen on its VIDEO_TAB page.
		mainScreen(1);
		SearchOtherFragment search = tapSearchBar();
		assertEquals(1, searchScreens(main));
		assertEquals(SearchOtherFragment.VIDEO_TAB, ((ViewPager) search.getView().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void onTheFourthTabTheSearchBarFindsComics() throws Exception {
		// An answer for the word Dee with one comic, id 201.
		reply("api.host.example/php/search.php?act=search&key=Dee&pagenum=1&type=comic",
				"{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":[{\"id\":\"201\",\"title\":\"Paper Moon\",\"author\":\"Dee\"}]}}");
		mainScreen(3);
		SearchOtherFragment search = tapSearchBar();
		assertEquals(SearchOtherFragment.COMIC_TAB, ((ViewPager) search.getView().findViewById(R.id.pager)).getCurrentItem());
		type(search, "Dee");
		PLA_AdapterView<?> comics = results(search, SearchOtherFragment.COMIC_TAB);
		// Polls until position 1 holds an item, because the results arrive after the click
		// returns.
		await(() -> comics.getItemAtPosition(1) != null);
		assertEquals("201", ((ComicInfoBase) comics.getItemAtPosition(1)).rid);
	}

	@Test
	public void aWordFindsPicturesThenVideosAndMusicOnTheNextTabsAndTheyOpenTheirScreens() throws Exception {
		mainScreen(0);
		SearchOtherFragment search = tapSearchBar();
		type(search, "cat");
		PLA_AdapterView<?> pictures = results(search, 0);
		await(() -> pictures.getItemAtPosition(1) != null);
		// Once results show, searchcat is hidden; the refused-word and empty-word tests expect it
		// to stay visible.
		assertEquals(View.INVISIBLE, search.getView().findViewById(R.id.searchcat).getVisibility());
		assertEquals(901, ((PicItem) pictures.getItemAtPosition(1)).id);
		// Clears the earlier started intents, so tap returns the preview's intent and not one
		// queued during setup.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		Intent preview = tap(pictures, 1);
		assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
		// The picture is handed over in a "pic" bundle whose source is "search".
		assertEquals("search", preview.getBundleExtra("pic").getString("source"));

		((ViewPager) search.getView().findViewById(R.id.pager)).setCurrentItem(1);
		PLA_AdapterView<?> videos = results(search, 1);
		await(() -> videos.getItemAtPosition(1) != null);
		assertEquals(902, ((VideoItem) videos.getItemAtPosition(1)).id);
		Intent player = tap(videos, 1);
		assertEquals(PlayAnimActivity.class.getName(), player.getComponent().getClassName());
		// The player gets the animation list under "animarr"; one result gives a size of 1.
		assertEquals(1, ((java.util.List<?>) player.getBundleExtra("anim").getSerializable("animarr")).size());

		((ViewPager) search.getView().findViewById(R.id.pager)).setCurrentItem(2);
		PLA_AdapterView<?> songs = results(search, 2);
		await(() -> songs.getItemAtPosition(1) != null);
		assertEquals(903, ((MusicItem) songs.getItemAtPosition(1)).id);
		assertEquals(MusicPlayActivity.class.getName(), tap(songs, 1).getComponent().getClassName());
		// Tapping a song also makes it MusicControl's current track, id 903.
		assertEquals(903, MusicControl.getInstance().getPlayMusic().id);
	}

	@Test
	public void aNovelResultsPageListsTheNovelsFound() throws Exception {
		reply("app-api.example/fuciyuanphp/search.php?act=search&key=Dee&pagenum=1&type=novel",
				"{\"success\":\"ok\",\"result\":{\"pages\":1,\"list\":[{\"id\":\"701\",\"title\":\"Night Train\",\"author\":\"Dee\"}]}}");
		mainScreen(0);
		// Builds the novel results page directly from a TabInfo with the "novel" key and shows it
		// without going through the search screen.
		SearchResultFragment page = (SearchResultFragment) new IndicatorFragment.TabInfo(0, "小说", "novel",
				SearchResultFragment.class).createFragment();
		FragmentControl.getInstance().showMainFrag(page, SearchResultFragment.Tag);
		await(() -> page.getView() != null);
		// Searching on the page itself sends the novel request answered above.
		page.search("Dee");
		PLA_AdapterView<?> novels = (PLA_AdapterView<?>) page.getView().findViewById(R.id.waterfall_list);
		// Waits on the item's type rather than on non-null, so any other item at position 1 keeps
		// the wait going.
		await(() -> novels.getItemAtPosition(1) instanceof NovelInfoItem);
		assertTrue("the novel found is listed", novels.getItemAtPosition(1) instanceof NovelInfoItem);
		assertEquals("Night Train", ((NovelInfoItem) novels.getItemAtPosition(1)).title);
	}

	@Test
	public void aPicturesTagSearchesItsWordOnItsTab() throws Exception {
		// The extras a picture's tag passes: the word "cat", tab 1, and a "return" value of 1.
		Bundle para = new Bundle();
		para.putString("key", "cat");
		para.putInt("tab", 1);
		para.putInt("return", 1);
		// Made visible so that the fragment's pager lays out its pages.
		SearchActivity activity = Robolectric.buildActivity(SearchActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SearchActivity.class).putExtra("para", para)).setup().visible().get();
		SearchOtherFragment search = (SearchOtherFragment) activity.getSupportFragmentManager().getFragments().get(0);
		// No tap happens here, so the test waits until tab 1's page, its view and a result all
		// exist.
		await(() -> search.mTabs.size() > 1 && search.mTabs.get(1).fragment != null && search.mTabs.get(1).fragment.getView() != null
				&& results(search, 1).getItemAtPosition(1) != null);
		assertEquals(902, ((VideoItem) results(search, 1).getItemAtPosition(1)).id);
	}

	@Test
	public void theHistoryShowsTheWordAfterARestartAndClears() throws Exception {
		mainScreen(0);
		// Searching "cat" saves the word to the history.
		type(tapSearchBar(), "cat");
		// Dropping the held history and finishing the activity act as a restart, so the chip must
		// come from the stored history.
		forgetHistory();
		main.finish();
		mainScreen(0);
		SearchOtherFragment search = tapSearchBar();
		ViewGroup chips = (ViewGroup) search.getView().findViewById(R.id.search_tip_list);
		assertEquals(View.VISIBLE, search.getView().findViewById(R.id.search_history).getVisibility());
		assertEquals("cat", ((TextView) chips.getChildAt(0)).getText().toString());
		// The last child is clicked as the clear control; afterwards no chips remain.
		chips.getChildAt(chips.getChildCount() - 1).performClick();
		assertEquals(0, chips.getChildCount());

		// Forgetting again forces a reload, which shows that the clear also reached storage.
		forgetHistory();
		assertTrue(SearchHistory.getInstance().getHistory().isEmpty());
	}

	@Test
	public void aForbiddenWordIsRefused() throws Exception {
		// The comma-separated forbidden list holds "cat", so the search is refused with a toast,
		// searchcat stays visible and the word is not saved.
		ConfMgr.setStringValue("appconfig", "server_forbid_search", "dog,cat", false);
		mainScreen(0);
		SearchOtherFragment search = tapSearchBar();
		type(search, "cat");
		assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.getView().findViewById(R.id.searchcat).getVisibility());
		assertFalse(SearchHistory.getInstance().getHistory().contains("cat"));
	}

	@Test
	public void anEmptyWordDoesNothing() throws Exception {
		mainScreen(0);
		SearchOtherFragment search = tapSearchBar();
		// An empty word only shows a toast; "" must not enter the history.
		type(search, "");
		assertEquals("请输入搜索词", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, search.getView().findViewById(R.id.searchcat).getVisibility());
		assertFalse(SearchHistory.getInstance().getHistory().contains(""));
	}
}
