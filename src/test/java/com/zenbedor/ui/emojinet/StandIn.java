/*
 * A TemporaryFolder rule that also runs a StubServer over the folder. serve() starts the server on
 * a free port and points the http proxy properties at it, and write() puts reply files into the
 * folder. await() pumps the main looper while the app's background requests finish. after() works
 * in a fixed order: it drains pending replies, clears the proxy, stops the server, and only then
 * deletes the folder.
 */
package com.zenbedor.ui.emojinet;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.stubserver.StubServer;

import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/**
 * The server stand-in (stubs/server) on a free loopback port, reached through the standard proxy settings, with
 * the shipped data or the rule's own data folder; the app's backup server is set to the same loopback address.
 */
class StandIn extends TemporaryFolder {
	/**
	 * Null until serve is called, which is why stop() checks for it.
	 */
	private StubServer server;

	@Override
	protected void before() throws Throwable {
		super.before();
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
	}

	@Override
	protected void after() {
		// Lets the requests still under way hand their replies to the main thread (MessageManager's
		// syncRun waits for it), so no worker of the shared pools stays blocked after the test.
		try {
			// A condition that never holds makes this idle the looper for the full second.
			await(() -> false, 1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		// Cleared so that later tests in the same JVM do not route their requests to a closed
		// port.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		stop();
		super.after();
	}

	void serve(File folder) throws Exception {
		server = new StubServer(folder);
		// Port 0 lets the system pick a free port; listen gives back the one it bound.
		int port = server.listen(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0));
		// With these proxy properties, HTTP requests to any host name arrive at this server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
	}

	/** Stops answering: the proxy port then refuses connections. */
	void stop() {
		if (server != null) {
			server.stop();
		}
	}

	void write(String name, String body) throws Exception {
		// The name is a host and path, plus the query if there is one, relative to the root.
		// Parent folders are made as needed, and an existing file is overwritten.
		File f = new File(getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	/** Idles the main looper (where the app posts its callbacks) until the condition holds, at most 10 s. */
	static void await(BooleanSupplier done) throws InterruptedException {
		await(done, 10000);
	}

	static void await(BooleanSupplier done, long millis) throws InterruptedException {
		// The condition is checked first, so one that already holds costs no wait. Between checks
		// the loop sleeps 20 ms to let worker threads progress.
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		// A final idle runs callbacks posted just before the condition turned true or time ran
		// out. A timeout throws nothing, so callers assert afterwards.
		ShadowLooper.idleMainLooper();
	}
}
