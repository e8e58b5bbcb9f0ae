package com.zenbedor.mod.user;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.base.config.LocalADMgr;
import com.zenbedor.base.config.basic.PrefsUtils;
import com.zenbedor.base.log.UrlManagerUtils;
import com.zenbedor.base.utils.EasyAES;
import com.zenbedor.base.utils.JsonUtils;
import com.zenbedor.core.modulemgr.ModMgr;
import com.zenbedor.stubserver.StubServer;
import com.zenbedor.ui.video.upload.UploadDelegate;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * The account and VIP tests' start: the server stand-in (stubs/server) on a free loopback port with a data folder
 * the test writes, reached through the proxy settings, and a fresh user manager with ads on, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerCase {
	@Rule
	public TemporaryFolder data = new TemporaryFolder();
	protected StubServer server;

	@Before
	public void startServer() throws Exception {
		clear(PrefsUtils.class, "pref", "editor");
		clear(ModMgr.class, "userMgr");
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
		server = new StubServer(data.getRoot());
		int port = server.listen(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0));
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		UrlManagerUtils.clearLoginUid();
		LocalADMgr.getInstance().resetAllAd();
	}

	/** The run's trust store (surefire's argLine names it), made as Start makes it: the upload store's client sets up TLS at its start. */
	public static void makeTrustStore() throws Exception {
		StubServer.makeKeystores(new File("target/stub-server"), StubServer.hosts(new File("stubs/server/hosts")));
	}

	/** Copies the shipped data into this test's stand-in folder. */
	protected void copyShippedData() throws IOException {
		copyShippedData(data.getRoot().toPath());
	}

	/** Copies the shipped data (stubs/server/data) into a stand-in's folder, as bytes: the pictures are binary. */
	public static void copyShippedData(Path into) throws IOException {
		Path shipped = Paths.get("stubs/server/data");
		try (Stream<Path> files = Files.walk(shipped)) {
			for (Path p : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
				Path to = into.resolve(shipped.relativize(p).toString());
				Files.createDirectories(to.getParent());
				Files.copy(p, to);
			}
		}
	}

	/** Drops what a process caches across these tests: the preferences of an earlier test, the user manager. */
	private static void clear(Class<?> type, String... fields) throws Exception {
		for (String name : fields) {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop();
	}

	/** Stores the reply to HOST/PATH?KEY (KEY: the query without the suffix, sorted by name). */
	protected void reply(String name, String body) throws Exception {
		File f = new File(data.getRoot(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), body.getBytes(StandardCharsets.UTF_8));
	}

	/** The data parameter the app sends for these pairs: its JSON, AES-encrypted and URL-encoded. */
	protected static String aes(String... pairs) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			map.put(pairs[i], pairs[i + 1]);
		}
		return URLEncoder.encode(EasyAES.encryptString(JsonUtils.mapToJson(map)), "utf-8");
	}

	/** Idles the main looper (where the app posts its callbacks) until done, at most 10 s. */
	protected static void await(BooleanSupplier done) throws InterruptedException {
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		ShadowLooper.idleMainLooper();
	}

	/** An upload's caller that writes down its start and its end. */
	public static UploadDelegate heard(List<String> into) {
		return new UploadDelegate() {
			@Override public void onUploadStart() { into.add("start"); }
			@Override public void onUploadFinish(boolean success) { into.add("finish " + success); }
			@Override public void onUploadProgress(int percent) { }
		};
	}
}
