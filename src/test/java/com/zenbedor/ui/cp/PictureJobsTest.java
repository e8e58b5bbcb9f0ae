package com.zenbedor.ui.cp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.huewu.pla.lib.internal.PLA_AdapterView;
import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.stubserver.StubServer;
import com.zenbedor.yourking.App;
import com.zenbedor.yourking.MainActivity;
import com.zenbedor.yourking.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.function.BooleanSupplier;

/** The picture jobs through the picture tab of the main screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PictureJobsTest {
	private StubServer server;

	@Before
	public void setUp() throws Exception {
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
		server = new StubServer(new File("stubs/server/data"));
		int port = server.listen(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		// What start-up does once the user has agreed: Fresco with the app's pipeline config.
		((App) RuntimeEnvironment.getApplication()).preInit();
	}

	@After
	public void tearDown() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	@Test
	public void hotFeedShowsPicturesAndATapOpensThePreview() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		CPIndicatorFragment tab = new CPIndicatorFragment();
		main.getSupportFragmentManager().beginTransaction().add(R.id.tabview1, tab, CPIndicatorFragment.Tag).commitNow();
		await(() -> tab.getTopFragment() != null && tab.getTopFragment().getView() != null);
		View page = tab.getTopFragment().getView();
		final PLA_AdapterView<?> list = (PLA_AdapterView<?>) page.findViewById(R.id.waterfall_list);
		await(() -> list.getItemAtPosition(1) != null);
		assertTrue(list.getItemAtPosition(1) instanceof com.zenbedor.base.bean.PicItem);

		Method click = PLA_AdapterView.class.getDeclaredMethod("performItemClick", View.class, int.class, long.class);
		click.setAccessible(true);
		click.invoke(list, list, 1, 1L);
		Intent preview = shadowOf(main).getNextStartedActivity();
		assertEquals(PicPreviewActivity.class.getName(), preview.getComponent().getClassName());
		assertNotNull(preview.getBundleExtra("pic").getSerializable("picarr"));

		PicPreviewActivity activity = Robolectric.buildActivity(PicPreviewActivity.class, preview).setup().get();
		assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
	}

	/** Idles the main looper until the condition holds, at most 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
	}
}
