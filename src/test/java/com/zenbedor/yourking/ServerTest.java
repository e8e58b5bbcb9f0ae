/*
 * Runs starts against LocalServer, which records each request for later lookup by method and URL,
 * or by path. Each test begins from a fresh process. The first test checks a start's IP look-ups
 * and their effect on the next start; the second checks the realtime log post.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TabHost;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.log.LogDef;
import com.zenbedor.base.log.LogMgr;
import com.zenbedor.base.utils.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;

/**
 * The plain-http requests of the start and of the realtime log, answered by a local server. The
 * Config (a package with no classes) gives them a sandbox of their own: network threads that the other
 * starts have not used.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenbedor.yourking.sandbox.server")
public class ServerTest {
	@Before
	public void newProcess() {
		AppStart.newProcess();
	}

	@Test
	public void startAsksForTheClientIpAndAForbiddenIpTurnsOnTheCensoredTabs() throws Exception {
		// The client IP reply holds two lines, a status and the address. The forbidden-IP reply 1
		// marks that address as forbidden.
		try (LocalServer server = new LocalServer().answer("/clientip", "ok\n192.0.2.7".getBytes(StandardCharsets.UTF_8))
				.answer("/apiphp/server.php", "1".getBytes(StandardCharsets.UTF_8))) {
			AppStart.launchAgreed();
			// The replies land on network threads, so the main looper is idled until both globals
			// are set.
			assertTrue(AppStart.idleUntil(() -> "1".equals(AppInfo.ISFORTIP) && "192.0.2.7".equals(AppInfo.CLIENT_IP)));
			assertNotNull(server.request("GET http://ip.appserver.example/clientip?plat=ar&ver=1.0&did="));
			assertNotNull(server.request("GET http://api.appserver.example/apiphp/server.php?act=isforbip&"));
		}
		// The forbidden flag is still kept in config after the server closes, and the next start
		// reads it.
		assertEquals(1, ConfMgr.getIntValue("appconfig", "forb_ip", -1));

		// No server runs for this start, so only the kept flag can change the tab set and the
		// search hint.
		MainActivity main = AppStart.launchAgreed().get(); // the next start
		TabHost tabs = main.findViewById(R.id.myTabHost);
		assertTrue(AppStart.hasTab(tabs, "tab3"));
		assertFalse(AppStart.hasTab(tabs, "tab4"));
		assertNull(((EditText) main.findViewById(R.id.search_bar_et)).getHint());
	}

	@Test
	public void realtimeLogIsPostedToTheLogServer() throws Exception {
		try (LocalServer server = new LocalServer().answer("/uplog", "ok".getBytes(StandardCharsets.UTF_8))) {
			AppStart.launchAgreed();
			LogMgr.logRealMsg(LogDef.LogType.COMIC_OPEN, "comic 12 opened");

			assertTrue(AppStart.idleUntil(() -> server.request("/uplog") != null));
			String post = server.request("/uplog");
			// The request must carry the version query and the app name, so the log reached the
			// expected upload address.
			assertTrue(post, post.startsWith("POST http://uplog.logs.example/uplog?ver=") && post.contains("&app=FuCiYuan ("));
			// The last parenthesised value must not be 0.
			assertTrue(post, !post.endsWith("(0)"));
		}
	}
}
