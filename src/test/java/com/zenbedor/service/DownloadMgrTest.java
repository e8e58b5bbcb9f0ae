/*
 * Serves a 40000-byte body from a local HttpServer and runs DownloadMgr against it, recording each
 * callback's arguments and thread. A successful download must report its start, a rising series of
 * progress values and success, all on the main thread, and must write the exact bytes. A 404 must
 * finish with a network error and leave no file behind.
 */
package com.zenbedor.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadMgrTest {
	/**
	 * Filled in serve with (byte) (i * 31), so the bytes vary and a shifted or dropped chunk
	 * changes the file. At i = 9 the value 279 wraps to 23.
	 */
	private final byte[] body = new byte[40000];
	/**
	 * Written on the server's thread and read by the test thread.
	 */
	private volatile String referer;
	private HttpServer server;

	/** Records what the comic readers of a download see, on the thread they see it. */
	private static class Recorder implements DownloadDelegate {
		/**
		 * Stays -1 if Start is never called, which the 404 test relies on.
		 */
		int startTotal = -1;
		final List<int[]> progress = new ArrayList<int[]>(); // {total, current} as the readers take them
		ErrorCode finish;
		boolean offMain;

		private void onMain() {
			// Sticky: a single callback off the main thread keeps the flag true from then on.
			offMain |= Looper.myLooper() != Looper.getMainLooper();
		}

		@Override
		public void DownloadDelegate_Start(int id, String url, String path, int total, int start, DataSrc src, HttpInfo info) {
			onMain();
			startTotal = total;
		}

		@Override
		public void DownloadDelegate_Progress(int id, int total, int current, float speed) {
			onMain();
			progress.add(new int[] {total, current});
		}

		@Override
		public void DownloadDelegate_Finish(int id, ErrorCode code, String url) {
			onMain();
			finish = code;
		}
	}

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			referer = ex.getRequestHeaders().getFirst("Referer");
			boolean found = ex.getRequestURI().getPath().equals("/p1.jpg");
			// Only /p1.jpg exists. Other paths get 404 with length -1, which sends no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = ex.getResponseBody()) {
				if (found) out.write(body);
			}
		});
		server.start();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	private Recorder download(String name, File to) throws InterruptedException {
		Recorder r = new Recorder();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name;
		// The second argument is what the server sees as the Referer header, and the expected
		// total is the body's length.
		DownloadMgr.getInstance().addTask(url, "http://comic.example/1", to.getPath(), body.length,
				DownloadMgr.DownType.PartPic, r, null);
		long end = System.currentTimeMillis() + 10000;
		// Callbacks are posted to the paused main looper, so the loop idles it until Finish
		// arrives or 10 s pass.
		while (r.finish == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(1);
		}
		assertNotNull("no Finish", r.finish);
		assertFalse("callback off the main thread", r.offMain);
		return r;
	}

	@Test
	public void downloadsTheFileAndReportsStartProgressAndSuccess() throws Exception {
		File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p1.jpg");
		Recorder r = download("p1.jpg", to);

		assertEquals(DownloadDelegate.ErrorCode.SUCCESS, r.finish);
		assertEquals("http://comic.example/1", referer);
		assertEquals(body.length, r.startTotal);
		// More than one report shows progress arrived in steps, not only at the end.
		assertTrue(r.progress.size() > 1);
		int last = 0;
		for (int[] p : r.progress) {
			assertEquals(body.length, p[0]);
			// Each current value must exceed the one before it, and the last must equal the whole
			// length.
			assertTrue(p[1] > last);
			last = p[1];
		}
		assertEquals(body.length, last);
		assertArrayEquals(body, Files.readAllBytes(to.toPath()));
	}

	@Test
	public void missingFileFinishesWithANetErrorAndLeavesNoFile() throws Exception {
		File to = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
		Recorder r = download("gone.jpg", to);

		assertEquals(DownloadDelegate.ErrorCode.NET_ERROR, r.finish);
		assertEquals(-1, r.startTotal);
		assertFalse(to.exists());
		// Neither the target nor a .tmp file beside it may survive the failed download.
		assertFalse(new File(to.getPath() + ".tmp").exists());
	}
}
