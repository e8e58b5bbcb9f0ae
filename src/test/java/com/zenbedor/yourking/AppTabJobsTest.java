/*
 * Drives the app tab end to end against stubbed server answers. The test lists the apps, checks
 * the row of the app already installed, then taps a download and waits for the install request the
 * app starts. The helpers reply and await come from ServerCase.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabHost;
import android.widget.TextView;

import com.zenbedor.base.config.ConfMgr;
import com.zenbedor.mod.user.ServerCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/**
 * The app tab (the app's download folder is the process's first, hence a class, and a JVM, of its own).
 */
public class AppTabJobsTest extends ServerCase {
	private static final String LIST = "you.example/apiphp/getlist.php?act=getapplist";

	@Test
	public void appTabListsAppsAndInstallsTheDownloadedOne() throws Exception {
		App app = (App) RuntimeEnvironment.getApplication();
		// The stub's file path repeats the request path under stubs/server/data, so each stub is
		// found by its URL.
		reply(LIST, new String(Files.readAllBytes(new File("stubs/server/data/" + LIST).toPath()), "utf-8"));
		reply("img.example/app/tapstory.apk", "apk");
		// Storage permissions are granted before the start so the download can be written.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ConfMgr.setStringValue("appconfig", "ad_json", "{}", false); // an ad control kept: the app tab is on
		MainActivity main = AppStart.launchAgreed().get();
		AppStart.idle(0);
		// Drops the starts the launch made, such as the splash, so the wait below only sees the
		// install intent.
		shadowOf(app).clearNextStartedActivities();

		((TabHost) main.findViewById(R.id.myTabHost)).setCurrentTabByTag("tab3");
		ViewGroup list = main.getSupportFragmentManager().findFragmentByTag("AppFragment").getView().findViewById(R.id.waterfall_list);
		// The list fills asynchronously, so the test waits until the row it needs has been laid
		// out.
		await(() -> row(list, "Tap Story") != null);
		// The app's own entry shows the installed label and not a download button.
		assertEquals("已安装", ((TextView) row(list, "YourKing").findViewById(R.id.todobtn)).getText().toString());

		row(list, "Tap Story").findViewById(R.id.todobtn).performClick();
		await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		// The install request is recognised by the standard APK MIME type.
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	/** The list's row of the app of this title. */
	private static View row(ViewGroup list, String title) {
		// Only rows that are laid out are searched. A title that has not been laid out gives null.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView name = list.getChildAt(i).findViewById(R.id.title);
			if (name != null && title.contentEquals(name.getText())) {
				return list.getChildAt(i);
			}
		}
		return null;
	}
}
