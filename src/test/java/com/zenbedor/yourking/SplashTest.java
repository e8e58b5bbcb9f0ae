/*
 * Starts the app through AppStart, then starts the splash the main screen asks for. It checks
 * which ad the splash shows, when the splash finishes and what analytics records. The ad SDKs are
 * placeholders whose static noAd flags make them return nothing, and MobclickAgent.recorded holds
 * the events that adEvents filters. Each test begins from a new process, because the splash
 * depends on kept ad config and on the time of the last splash.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zenbedor.base.bean.PicItem;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.TOUTFeedAD;
import com.zenbedor.base.utils.KwDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = AppStart.SANDBOX)
public class SplashTest {
	@Before
	public void newProcess() {
		AppStart.newProcess();
	}

	@Test
	public void splashShowsThePlaceholderAdWhichATapClosesAndAnalyticsHearsOfItOnce() {
		AppStart.launchAgreed();
		Activity splash = AppStart.startNext();
		AppStart.idle(0);

		View ad = lastChild(splash);
		assertEquals("AD", ((TextView) ad).getText().toString());
		assertFalse(splash.isFinishing());
		ad.performClick();
		assertTrue(splash.isFinishing());
		// Exactly these two events in order, so the tap records no second ad show.
		assertEquals(List.of("event usertype {new=1}", "event feedadshow {source=splashad}"), adEvents());
	}

	@Test
	public void houseSplashIsFetchedForTheNextStartWhichShowsItAndOpensItsPage() throws Exception {
		ConfMgr.setStringValue("appconfig", "ad_json", "{\"showlocalsplash\":\"1\",\"localsplashinfo\":"
				+ "{\"t\":\"Summer\",\"imgurl\":\"http://img.example/summer.png\",\"url\":\"http://appsite.example/summer.html\"}}", false);
		try (LocalServer server = new LocalServer().answer("/summer.png", png())) {
			AppStart.launchAgreed();
			AppStart.startNext();
			// The first start only downloads the image; the next start shows it.
			assertTrue(AppStart.idleUntil(() -> LocalADMgr.getInstance().isLocalSplashReady()));
		}

		AppStart.newProcess();
		MainActivity main = AppStart.launchAgreed().get();
		Activity splash = AppStart.startNext();
		ImageView house = splash.findViewById(R.id.localsplash);
		assertEquals(View.VISIBLE, house.getVisibility());
		house.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(LocalSplashActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://appsite.example/summer.html", page.getStringExtra("url"));
		assertEquals("Summer", page.getStringExtra("t"));
		// Idling 5000 ms of looper time lets the splash close itself after its page opens.
		AppStart.idle(5000);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aSplashComesAtMostOnceInFifteenMinutes() throws Exception {
		ActivityController<MainActivity> main = AppStart.launchAgreed();
		Activity first = AppStart.startNext();
		AppStart.idle(4000);
		assertTrue(first.isFinishing());

		main.recreate(); // a new main screen (the device turned) asks for the splash again
		// Within the interval the splash finishes as soon as it is set up.
		assertTrue(AppStart.startNext().isFinishing());

		Field last = LocalADMgr.class.getDeclaredField("m_dateLastShowPlash");
		last.setAccessible(true);
		// 15 * 60 + 1 = 901 seconds, or 901000 ms before now, which is one second past the
		// interval, so the next splash may show.
		last.set(LocalADMgr.getInstance(), new KwDate(System.currentTimeMillis() - (15 * 60 + 1) * 1000L));
		main.recreate();
		assertFalse(AppStart.startNext().isFinishing());
	}

	@Test
	public void withoutBaiduAdsTheTtAdsStandInAndWithoutThoseTheSplashCloses() {
		ConfMgr.setBoolValue("appconfig", "adnewuser", false, false); // past the new user's first half hour
		// With the Baidu placeholder giving no ad, the splash falls back to the TT ad, which
		// reports tt_onAdShow.
		com.baidu.mobads.sdk.api.Placeholder.noAd = true;
		try {
			AppStart.launchAgreed();
			Activity splash = AppStart.startNext();
			AppStart.idle(0);
			assertEquals("AD", ((TextView) lastChild(splash)).getText().toString());
			assertTrue(adEvents().contains("event splashstatus {status=tt_onAdShow}"));

			List<PicItem> pics = new ArrayList<PicItem>();
			// The first call starts a feed ad load; after idling, the second call can add the
			// loaded TT feed ad.
			LocalADMgr.getInstance().addFeedToPicList(pics, PicItem.class);
			AppStart.idle(0);
			LocalADMgr.getInstance().addFeedToPicList(pics, PicItem.class);
			assertTrue(pics.get(0).feedad instanceof TOUTFeedAD);

			com.bytedance.sdk.openadsdk.Placeholder.noAd = true;
			AppStart.newProcess();
			AppStart.launchAgreed();
			Activity none = AppStart.startNext();
			AppStart.idle(0);
			assertTrue(none.isFinishing());
		} finally {
			// The flags are static, so they are reset even when an assertion fails.
			com.baidu.mobads.sdk.api.Placeholder.noAd = false;
			com.bytedance.sdk.openadsdk.Placeholder.noAd = false;
		}
	}

	private static View lastChild(Activity splash) {
		// Takes the content frame's first child as the splash layout and returns that layout's
		// last child.
		ViewGroup root = (ViewGroup) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		return root.getChildAt(root.getChildCount() - 1);
	}

	/**
	 * Keeps only these three event kinds, so other analytics calls don't break the exact list
	 * comparisons.
	 */
	private static List<String> adEvents() {
		return MobclickAgent.recorded.stream().filter(e -> e.startsWith("event usertype")
				|| e.startsWith("event feedadshow") || e.startsWith("event splashstatus")).collect(Collectors.toList());
	}

	private static byte[] png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return out.toByteArray();
	}
}
