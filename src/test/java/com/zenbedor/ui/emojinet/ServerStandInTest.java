/*
 * Checks the request path the other tests rely on. One test has a GET answered from the shipped
 * data. The others use a POST whose form the StubServer keeps under posted/ and answers from a
 * written reply. Each test waits on an AtomicReference that the app's callback fills, idling the
 * main looper meanwhile.
 */
package com.zenbedor.ui.emojinet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zenbedor.base.bean.ComicInfoBase;
import com.zenbedor.ui.emojinet.base.ComicLibResponse;
import com.zenbedor.ui.tv.up.TvDataMgr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * The app's requests against the server stand-in (stubs/server) on a free loopback port, reached through the
 * standard proxy settings, with the shipped data or a data folder the test writes.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerStandInTest {
	@Rule
	public StandIn data = new StandIn();

	@Test
	public void comicListComesFromShippedData() throws Exception {
		// COMIC_LIB with an empty parameter is answered from the shipped data, which lists three
		// comics.
		data.serve(new File("stubs/server/data"));
		AtomicReference<String> reply = new AtomicReference<>();
		RequestorFactory.createRequest(RequestorFactory.RequestType.COMIC_LIB, "", reply::set).refresh(false);
		await(reply);

		ComicLibResponse response = RequestUtils.parseComicJson(reply.get());
		assertEquals(3, response.funnyPicList.size());
		ComicInfoBase comic = response.funnyPicList.get(0);
		assertEquals("101", comic.rid);
		assertEquals("Red Kite", comic.name);
		// Each comic's parts are parsed into arrComicParts, and each part keeps its section URL.
		assertEquals("http://data.host.example/app/v1/pics/101-1.json", comic.arrComicParts.get(0).sectionurl);
	}

	@Test
	public void postedFormIsKeptAndAnswered() throws Exception {
		data.serve(data.getRoot());
		// The reply file is named by host, path and query, the same name the request is matched
		// against.
		data.write("api.tvhost.example/apiphp/tv/tvserver.php?act=updatetvinfo", "{\"success\":\"ok\"}");
		AtomicReference<Boolean> ok = new AtomicReference<>();
		TvDataMgr.getInstance().modifytvdata(601, "new words", ok::set);
		await(ok);

		assertTrue(ok.get());
		// The first form kept for a request is stored as posted/<request name>/0001.
		String kept = new String(Files.readAllBytes(new File(data.getRoot(),
				"posted/api.tvhost.example/apiphp/tv/tvserver.php?act=updatetvinfo/0001").toPath()), StandardCharsets.UTF_8);
		// The form is URL-encoded, so the space in the description arrives as a plus.
		assertTrue(kept, kept.contains("des=new+words") && kept.contains("tid=601"));
	}

	@Test
	public void missingReplyIsReportedAsFailure() throws Exception {
		data.serve(data.getRoot());
		// A reply for another act of the same script is no reply for this one.
		data.write("api.tvhost.example/apiphp/tv/tvserver.php?act=updatetvinfo", "{\"success\":\"ok\"}");
		AtomicReference<Boolean> ok = new AtomicReference<>();
		TvDataMgr.getInstance().deletetvdata(601, 701, ok::set);
		await(ok);

		// No file matches the deletetvdata request. The callback still runs, and it gets false.
		assertEquals(Boolean.FALSE, ok.get());
	}

	/**
	 * Waits until the callback has stored any value, for at most StandIn's 10 s.
	 */
	private static void await(AtomicReference<?> value) throws InterruptedException {
		StandIn.await(() -> value.get() != null);
	}
}
