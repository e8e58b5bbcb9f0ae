/*
 * Checks how ConfMgr answers a key when both the cached server config and a local value exist. The
 * server value wins, and a key missing from the server text falls back to the local value.
 */
package com.zenbedor.base.config;

import static org.junit.Assert.assertEquals;

import com.zenbedor.base.cache.CacheMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * ConfMgr reads the server config once a process, at its first use. Robolectric keeps the app's
 * statics for all tests that share a sandbox, so this Config (which no other test has) gives the
 * test a sandbox of its own: a fresh process where the first use of ConfMgr is in this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenbedor.base.config")
public class ConfMgrTest {

	@Test
	public void cachedServerConfigShadowsLocalValuesAndMissingKeysFallBack() {
		// the server config as the last update left it; ConfMgr reads it at its first use
		CacheMgr.getInstance().cache(ConfMgrImpl.CACHE_CAT_CONFIG, 3600, 2, "app_config_server",
				"[appconfig]\nserver_upload_max = 30  # MB\nserver_vip_comic = 1\nserver_updateaddr = http://s.example/a.apk\n");
		// The local values are set after the cache is written, so the server values win even
		// though they are not the latest write.
		ConfMgr.setIntValue("appconfig", "server_upload_max", 10, false);
		ConfMgr.setBoolValue("appconfig", "server_vip_comic", false, false);
		ConfMgr.setIntValue("appconfig", "musictiptimes", 4, false);

		// The server line has 30 followed by a hash comment, and the comment is dropped when the
		// number is parsed.
		assertEquals(30, ConfMgr.getIntValue("appconfig", "server_upload_max", 0));
		assertEquals(true, ConfMgr.getBoolValue("appconfig", "server_vip_comic", false));
		assertEquals("http://s.example/a.apk", ConfMgr.getStringValue("appconfig", "server_updateaddr", ""));
		assertEquals(4, ConfMgr.getIntValue("appconfig", "musictiptimes", 0));
	}
}
