/*
 * Drives the comic list screen on Robolectric. Each test writes JSON pages into the StandIn
 * folder, which a StubServer serves through the HTTP proxy properties. It then opens a
 * ComicSubFragment through FragmentControl and touches its XListView with synthetic MotionEvents.
 * Page replies come from comics(), and cells are found by their title text. Every step idles the
 * main looper so the app's posted callbacks run before the next assertion. The list count always
 * runs two above the number of comics shown: 12 comics give 14.
 */
package com.zenbedor.ui.emojinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.ui.comic.ComicSubFragment;
import com.zenbedor.ui.fragment.FragmentControl;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import me.maxwin.view.XListView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * A comic list screen (ComicSubFragment: ComicLibWaterfall on COMIC_LIB) opened over MainActivity through
 * FragmentControl, filled from the server stand-in. List positions count the pull-to-refresh header first.
 */
@RunWith(RobolectricTestRunner.class)
public class ComicListScreenTest {
	/**
	 * Base name of the page reply files under the served folder. The page number is appended, so
	 * PAGE + 1 is the file that answers the first page request.
	 */
	private static final String PAGE = "api.host.example/php/getcomiclist.php?act=comicline&pagenum=";

	/**
	 * A fresh temporary folder for each test; StandIn.after stops the server and clears the proxy
	 * properties again.
	 */
	@Rule
	public StandIn data = new StandIn();
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// setup() creates, starts and resumes the activity, so it is ready before open() shows the
		// screen over it.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Serves the rule's own empty folder; each test writes its pages afterwards, and they
		// still answer the requests made later.
		data.serve(data.getRoot());
		// Clears RequestorFactory's reply cache, so a page cached by an earlier test cannot answer
		// this test's first request.
		RequestorFactory.cleanCache();
	}

	@Test
	public void listShowsFirstPageLoadsNextAtTheEndRefreshesOnPullAndOpensTappedComic() throws Exception {
		// Page 1 holds comics 1 to 12 and page 2 holds 13 and 14; both replies say there are 2
		// pages.
		data.write(PAGE + 1, comics(1, 12, 2));
		data.write(PAGE + 2, comics(13, 2, 2));
		XListView list = open();
		// Twelve comics plus the two extra rows.
		StandIn.await(() -> list.getCount() == 14);
		// cell throws when no shown child has this title, so this asserts that the last comic of
		// page 1 is laid out and visible.
		cell(list, "Comic 12");
		assertEquals(14, list.getCount()); // the second page waits for the end of the list

		// Drags upward from y 300 to y 0, at most ten times, until the count grows. Reaching the
		// end of the list is what loads page 2.
		for (int i = 0; i < 10 && list.getCount() < 16; i++) {
			drag(list, 300, 0);
		}
		// Fourteen comics plus the two extra rows.
		StandIn.await(() -> list.getCount() == 16);
		assertEquals(16, list.getCount());
		tap(list, cell(list, "Comic 14"));
		assertEquals("ComicInfoFragment", FragmentControl.getInstance().getTopFragmentName());
		// The tapped comic reaches the detail fragment as a serializable argument. Its rid comes
		// from the JSON id field, "14" here.
		ComicInfoBase comic = (ComicInfoBase) FragmentControl.getInstance().getTopFragment().getArguments()
				.getSerializable("comicInfo");
		assertEquals("14", comic.rid);
		// Back pops ComicInfoFragment, so the list screen is on top again for the pulls below.
		back();

		// Drags downward until the list is scrolled back to its top, at most ten times.
		for (int i = 0; i < 10 && list.getScrollY() > 0; i++) {
			drag(list, 0, 400);
		}
		// The pull from the top that refreshes the list. The refresh reloads page 1 alone, so the
		// count falls from 16 back to 14.
		drag(list, 50, 450);
		StandIn.await(() -> list.getCount() == 14);
		assertEquals(14, list.getCount());
	}

	@Test
	public void listFallsBackToItsCacheWhenTheServerIsDownAndTellsAFailureOnceTheCacheIsCleaned() throws Exception {
		// One page holding comics 1 and 2; this first open fetches the page and keeps it in the
		// cache.
		data.write(PAGE + 1, comics(1, 2, 1));
		XListView first = open();
		StandIn.await(() -> first.getCount() == 4);
		back();
		// From here the proxy port refuses connections, so only the cache can supply the page.
		data.stop();
		// Dates every file in KwDirs.getDir(4) three hours back: 3 * 3600 * 1000 ms.
		for (File f : new File(KwDirs.getDir(4)).listFiles()) {
			f.setLastModified(System.currentTimeMillis() - 3 * 3600 * 1000);
		}

		XListView list = open();
		StandIn.await(() -> list.getCount() == 4);
		cell(list, "Comic 2");
		// No toast: falling back to the cached page is silent.
		assertNull(ShadowToast.getTextOfLatestToast());
		back();

		// The cache still holds the earlier reply, so the clean below has something to remove.
		assertTrue(RequestorFactory.getCacheSize() > 0);
		RequestorFactory.cleanCache();
		// The third argument is a delta of 0, so the size must be exactly zero.
		assertEquals(0, RequestorFactory.getCacheSize(), 0);
		XListView empty = open();
		// With no server and no cache, the failure is reported as a toast.
		StandIn.await(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("搜索失败，请稍后再试", ShadowToast.getTextOfLatestToast());
		// Only the two extra rows remain, with no comic in them.
		assertEquals(2, empty.getCount());
	}

	/**
	 * Shows a new comicline list screen through FragmentControl and returns its XListView once the
	 * main looper is idle. The page request is still under way at that point, so callers await the
	 * count themselves.
	 */
	private XListView open() {
		ComicSubFragment screen = ComicSubFragment.newInstance("comicline");
		FragmentControl.getInstance().showMainFrag(screen, "ComicSubFragment");
		ShadowLooper.idleMainLooper();
		// The view is looked up after the idle, once the shown fragment has created it.
		return screen.getView().findViewById(R.id.waterfall_list);
	}

	/**
	 * Builds one list-page reply: count comics numbered from `from`, each with id i and title
	 * "Comic i", plus the total page count. For example, comics(13, 2, 2) gives ids 13 and 14 in a
	 * reply that says 2 pages.
	 */
	static String comics(int from, int count, int pages) {
		StringBuilder list = new StringBuilder();
		for (int i = from; i < from + count; i++) {
			// A comma goes before every entry except the first.
			list.append(i > from ? "," : "").append("{\"id\":\"").append(i).append("\",\"title\":\"Comic ").append(i)
					.append("\"}");
		}
		return "{\"success\":\"ok\",\"result\":{\"pages\":" + pages + ",\"list\":[" + list + "]}}";
	}

	/**
	 * Presses back on the activity and idles the looper, so the pop is finished before the next
	 * step.
	 */
	private void back() {
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowLooper.idleMainLooper();
	}

	/** The list's cell that shows this comic name. */
	private static View cell(ViewGroup list, String name) {
		// Only children the list has laid out are scanned, so a comic scrolled out of view is not
		// found.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = list.getChildAt(i).findViewById(R.id.lib_comic_name);
			// isShown also requires every ancestor of the title to be visible.
			if (title != null && name.contentEquals(title.getText()) && title.isShown()) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError("no cell shows " + name);
	}

	/**
	 * Sends a slow vertical drag at x 10: a down, then ten moves 100 ms apart in equal steps, a
	 * pause, an up, and an idle. From 300 to 0, the moves go to 270, 240 and so on down to 0.
	 */
	private static void drag(View list, float fromY, float toY) {
		// Every event shares this down time and only the event times advance, so the list sees one
		// continuous gesture.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			float y = fromY + (toY - fromY) * i / 10;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		// held still before letting go: no fling
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, 10, toY, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, 10, toY, 0));
		ShadowLooper.idleMainLooper();

	}

	/**
	 * Taps 5 px inside the cell's top-left corner, taking the list's scroll offset off the cell's
	 * top. The down and up come 50 ms apart, making a short press.
	 */
	private static void tap(View list, View cell) {
		float x = cell.getLeft() + 5;
		float y = cell.getTop() - list.getScrollY() + 5;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		ShadowLooper.idleMainLooper();
	}
}
