/*
 * Checks RequestorFactory and the RequestUtils parsers together. fetch() sends a request through
 * the StubServer and waits on the main looper for the reply string, which the matching parser then
 * reads. The other tests give the parsers hand-written replies. These pin down how each parser
 * treats a result that is not an object, mixed message types, and upper- or lower-case success
 * words.
 */
package com.zenbedor.ui.emojinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbedor.base.bean.CommentInfo;
import com.zenbedor.base.bean.MessageInfo;
import com.zenbedor.ui.emojinet.RequestorFactory.RequestType;
import com.zenbedor.ui.emojinet.base.HomePageResponse;
import com.zenbedor.ui.emojinet.base.PicLibResponse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The request types the list screens use, built by RequestorFactory and read by their parsers. */
@RunWith(RobolectricTestRunner.class)
public class RequestUtilsTest {
	@Rule
	public StandIn data = new StandIn();

	@Test
	public void eachListScreensRequestFindsItsPageAndItsParserReadsIt() throws Exception {
		// The shipped data folder holds a reply for every request below; the cache is cleared so
		// that each reply comes from the server.
		data.serve(new File("stubs/server/data"));
		RequestorFactory.cleanCache();
		HomePageResponse home = RequestUtils.parseHomePageJson(fetch(RequestType.COMIC_LIB, "comichotv"));
		// Three values checked in one assert: the size of the home page list and the sid of its
		// first two top sections.
		assertEquals(Arrays.asList(3, 1, 2), Arrays.asList(home.funnyPicList.size(), home.topSecs.get(0).sid,
				home.topSecs.get(1).sid));
		assertEquals("http://cdn.example/anim/501.mp4",
				RequestUtils.parseAnimJson(fetch(RequestType.ANIM_VIDEO, "hot")).videoList.get(0).url);
		assertEquals(401, RequestUtils.parseMusicJson(fetch(RequestType.MUSIC_LIB, "hot")).videoList.get(0).id);
		// Fans and followed users share parseUserJson; for parameter 1 the shipped pages hold two
		// fans and one followed user.
		assertEquals(2, RequestUtils.parseUserJson(fetch(RequestType.FANS_USER, "1")).arrList.size());
		assertEquals(1, RequestUtils.parseUserJson(fetch(RequestType.FOLLOW_USER, "1")).arrList.size());
		PicLibResponse pics = RequestUtils.parsePicJson(fetch(RequestType.USER_PIC, ""));
		assertEquals("http://img.example/pic/301_t.png", pics.funnyPicList.get(0).thumb);
		assertEquals("http://app-api.example/fuciyuanphp/channel/31.json",
				RequestUtils.parseChannelJson(fetch(RequestType.PIC_CHANNEL_LIB, "")).funnyPicList.get(0).picsurl);
		assertEquals(601, RequestUtils.parseTVJson(fetch(RequestType.TV_LIB, "")).dataList.get(0).id);
		assertEquals(1, RequestUtils.parseTapJson(fetch(RequestType.TAPTAP_LIB, "")).videoList.size());
	}

	@Test
	public void aResultThatIsNoObjectIsAnEmptyPage() {
		// Here result is a JSON array, not an object. Every parser must turn it into an empty list
		// rather than fail.
		String reply = "{\"success\":\"ok\",\"result\":[]}";
		// parseChannelJson is given the upper-case success word, the one the last test shows it
		// accepts. Its empty list therefore comes from the array result alone.
		List<List<?>> lists = Arrays.asList(RequestUtils.parseComicJson(reply).funnyPicList,
				RequestUtils.parseHomePageJson(reply).funnyPicList, RequestUtils.parsePicJson(reply).funnyPicList,
				RequestUtils.parseAnimJson(reply).videoList, RequestUtils.parseMusicJson(reply).videoList,
				RequestUtils.parseMessageJson(reply).msglist, RequestUtils.parseTapJson(reply).videoList,
				RequestUtils.parseAnimListJson(reply).videoList, RequestUtils.parseTVJson(reply).dataList,
				RequestUtils.parseTVDataJson(reply).dataList, RequestUtils.parseFollowFeedJson(reply).feedlist,
				RequestUtils.parseChannelJson(reply.replace("ok", "OK")).funnyPicList);
		for (List<?> list : lists) {
			assertTrue(list.isEmpty());
		}
	}

	@Test
	public void remindersKeepOnlyCommentMessages() {
		// The data field carries a comment as a JSON string inside the reply. Its quotes are
		// escaped once for the inner JSON and once more for Java.
		String comment = "{\\\"id\\\":\\\"9\\\",\\\"content\\\":\\\"nice\\\"}";
		String reply = "{\"success\":\"ok\",\"result\":{\"over\":0,\"list\":["
				+ "{\"type\":\"3\",\"msgid\":\"7\",\"data\":\"" + comment + "\"},"
				+ "{\"type\":\"1\",\"msgid\":\"8\",\"cid\":\"5\",\"data\":\"" + comment + "\"}]}}";
		// The type 3 message is dropped; only the type 1 message is kept, as a CommentInfo.
		List<MessageInfo> messages = RequestUtils.parseMessageJson(reply).msglist;
		assertEquals(1, messages.size());
		CommentInfo message = (CommentInfo) messages.get(0);
		// The numbers arrive as strings and are read as ints: type 1, msgid 8, cid 5. The content
		// is taken from the nested data string.
		assertEquals(Arrays.asList(1, 8, 5, "nice"), Arrays.asList(message.type, message.msgid, message.cid,
				message.content));
	}

	@Test
	public void theSuccessWordIsReadAsEachParserReadsIt() {
		// The shared tail of both replies: a result whose list has one entry.
		String item = "\"result\":{\"list\":[{\"id\":\"1\"}]}}";
		String upper = "{\"success\":\"OK\"," + item;
		String lower = "{\"success\":\"ok\"," + item;
		// The comic and pic parsers accept "OK" and read one entry, while the anim and music
		// parsers find none with it. The channel parser finds none with lower-case "ok".
		assertEquals(Arrays.asList(1, 1, 0, 0, 0), Arrays.asList(RequestUtils.parseComicJson(upper).funnyPicList.size(),
				RequestUtils.parsePicJson(upper).funnyPicList.size(), RequestUtils.parseAnimJson(upper).videoList.size(),
				RequestUtils.parseMusicJson(upper).videoList.size(),
				RequestUtils.parseChannelJson(lower).funnyPicList.size()));
	}

	/**
	 * Sends one request of this type and parameter, started by refresh(false), and waits up to 10
	 * s for the reply that the callback stores. It returns null if no reply came in that time.
	 */
	private static String fetch(RequestType type, String para) throws InterruptedException {
		AtomicReference<String> reply = new AtomicReference<>();
		RequestorFactory.createRequest(type, para, reply::set).refresh(false);
		StandIn.await(() -> reply.get() != null);
		return reply.get();
	}
}
