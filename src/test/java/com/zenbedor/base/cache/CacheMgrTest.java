/*
 * Tests CacheMgr's singleton through write, read, expiry and cleanup under Robolectric. An expired
 * entry reads as null and counts as out of time, yet its file stays on disk until the category is
 * cleaned.
 */
package com.zenbedor.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zenbedor.base.utils.KwFileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CacheMgrTest {

	@Test
	public void entryIsReadBackUntilItExpires() throws Exception {
		CacheMgr cache = CacheMgr.getInstance();
		String key = "http://api.example/list?a=1&b=2";
		// With these two numbers the entry goes stale within the 1.1 seconds slept below; the
		// key's query characters are accepted as they are.
		cache.cache("FOLLOW_CACHE", 1, 10, key, "[section]\nk = v");

		assertEquals("[section]\nk = v", cache.read("FOLLOW_CACHE", key));
		assertFalse(cache.isOutOfTime("FOLLOW_CACHE", key));
		// the data file holds only the raw text (the config loads it as is)
		assertEquals("[section]\nk = v", KwFileUtils.fileRead(cache.getFile("FOLLOW_CACHE", key)));

		Thread.sleep(1100);
		assertNull(cache.read("FOLLOW_CACHE", key));
		assertTrue(cache.isOutOfTime("FOLLOW_CACHE", key));
		assertTrue(cache.isExist("FOLLOW_CACHE", key));
	}

	@Test
	public void missingOrCleanedEntryIsOutOfTime() {
		CacheMgr cache = CacheMgr.getInstance();
		assertTrue(cache.isOutOfTime("SEARCH_CACHE", "none"));
		assertNull(cache.read("SEARCH_CACHE", "none"));

		cache.cache("SEARCH_CACHE", 3600, 2, "searchHistory", "x");
		// Cleaning with null here removes the SEARCH_CACHE entry, which then counts as out of
		// time, like an entry never written.
		cache.cleanCategory(null);
		assertFalse(cache.isExist("SEARCH_CACHE", "searchHistory"));
		assertTrue(cache.isOutOfTime("SEARCH_CACHE", "searchHistory"));
	}
}
