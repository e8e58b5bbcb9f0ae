package com.zenbedor.yourking;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.mod.user.ServerCase;
import com.zenbedor.stubserver.ChatServer;
import com.zenbedor.stubserver.StubServer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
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
 * target/stub-server/data and the chat stand-in on port 7272, sets the app's fallback server address and the
 * TV chat's address to this machine, launches the launcher
 * activity that the manifest names, lets the main looper run, agrees to the privacy policy as the user would
 * (a first start asks), starts each activity the app asks for (the splash) and lets it run its course, prints
 * the activity on top, saves a screenshot of it to target/start.png and stops the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	/**
	 * Static so the class-level set-up and tear-down share them; they are still null if set-up
	 * threw first.
	 */
	private static StubServer server;
	private static ChatServer chat;

	@BeforeClass
	public static void startServer() throws Exception {
		File run = new File("target/stub-server");
		Path data = new File(run, "data").toPath();
		if (Files.exists(data)) {
			try (Stream<Path> old = Files.walk(data)) {
				// Sorting deepest paths first empties each folder before the folder itself is
				// deleted.
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		ServerCase.copyShippedData(data);
		InetAddress loopback = InetAddress.getByAddress(new byte[] {127, 0, 0, 1});
		server = new StubServer(data.toFile());
		server.listen(new InetSocketAddress(loopback, 80));
		server.listenTls(new InetSocketAddress(loopback, 443),
				StubServer.makeKeystores(run, StubServer.hosts(new File("stubs/server/hosts"))));
		chat = ChatServer.start(new InetSocketAddress(loopback, 7272), server);
	}

	@AfterClass
	public static void stopServer() throws InterruptedException {
		// Each field is checked for null, since set-up may have thrown before creating it.
		if (server != null) {
			server.stop();
		}
		if (chat != null) {
			chat.close();
		}
	}

	@Test
	public void start() throws Exception {
		// Config is written before launch, so the app's first requests already go to this machine.
		ConfMgr.setStringValue("appconfig", "serverip", "127.0.0.1", false);
		ConfMgr.setStringValue("appconfig", "tvchaturl", "127.0.0.1", false);
		ConfMgr.setStringValue("appconfig", "tvchatport", "7272", false);
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
		Activity activity = Robolectric.buildActivity(activityClass(launch), launch).setup().get();
		idle(3000);
		Dialog consent = ShadowDialog.getLatestDialog();
		// Only a showing AlertDialog counts as the consent prompt; a start that has already agreed
		// shows none and skips this.
		if (consent instanceof AlertDialog && consent.isShowing()) {
			System.out.println("Privacy dialog: agreed");
			((AlertDialog) consent).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			idle(3000);
		}
		// Each started activity is itself built and may start more, so the queue is drained until
		// empty.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			Activity started = Robolectric.buildActivity(activityClass(next), next).setup().get();
			idle(10000);
			System.out.println("Started: " + started.getClass().getName() + (started.isFinishing() ? ", finished" : ""));
		}
		System.out.println("On top: " + activity.getClass().getName());
		View root = activity.getWindow().getDecorView().getRootView();
		// A root not yet laid out has zero size; at least 1x1 keeps createBitmap from rejecting
		// it.
		Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Real time for the app's requests to the stand-in, the main looper idled for their callbacks. */
	private static void idle(long millis) throws InterruptedException {
		// Each step idles the main looper for 100 ms of looper time, then sleeps 100 ms of real
		// time, so 3000 gives about thirty steps.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
	}

	private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
		// asSubclass throws ClassCastException if the intent names a class that is not an
		// activity.
		return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
	}
}
