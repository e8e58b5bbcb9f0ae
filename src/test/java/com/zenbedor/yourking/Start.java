package com.zenbedor.yourking;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;

/**
 * The start (not a test: README's test command leaves it out). Does the host's part: starts the server
 * stand-in (stubs/server) on 127.0.0.1 ports 80 and 443 with a copy of the shipped data in
 * target/stub-server/data, sets the app's fallback server address to this machine, launches the launcher
 * activity that the manifest names, lets the main looper run, prints the activity on top, saves a screenshot
 * of it to target/start.png and stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		File run = new File("target/stub-server");
		Path data = new File(run, "data").toPath();
		if (Files.exists(data)) {
			try (Stream<Path> old = Files.walk(data)) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Path shipped = new File("stubs/server/data").toPath();
		try (Stream<Path> files = Files.walk(shipped)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Path to = data.resolve(shipped.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(to);
				} else {
					Files.copy(p, to);
				}
			}
		}
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		server = new StubServer(data.toFile());
		server.listen(new InetSocketAddress(loopback, 80));
		server.listenTls(new InetSocketAddress(loopback, 443),
				StubServer.makeKeystores(run, StubServer.hosts(new File("stubs/server/hosts"))));
	}

	@AfterClass
	public static void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	@Test
	public void start() throws Exception {
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		// Real time for the app's requests to the stand-in, the main looper idled for their callbacks.
		for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(100)) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		System.out.println("On top: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView().getRootView();
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
