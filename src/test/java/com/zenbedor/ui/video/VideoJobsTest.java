package com.zenbedor.ui.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.utils.AppInfo;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.base.bean.VideoItem;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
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

	/** V1: the video tab's first page lists the stand-in's videos; a tap opens the pager from that video on. */
	private Intent tapSecondVideo() throws Exception {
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
		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		click.invoke(list, list, 2, 2L);
		return shadowOf(main).getNextStartedActivity();
	}

	private AnimPageFragment pager(Intent play) {
		PlayAnimActivity act = Robolectric.buildActivity(PlayAnimActivity.class, play).setup().get();
		ShadowLooper.idleMainLooper();
		return (AnimPageFragment) act.getSupportFragmentManager().findFragmentById(R.id.container);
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
		RecyclerView rv = page.getView().findViewById(R.id.recycler);
		rv.scrollToPosition(1);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		page.snapHelper.findSnapView(rv.getLayoutManager());
		assertEquals(603, page.animitem.id);
	}
}
