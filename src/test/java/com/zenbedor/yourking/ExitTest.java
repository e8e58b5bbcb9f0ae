/*
 * Checks that pressing back on the main screen tells the app observers it is exiting, saves the
 * comment likes held in memory to a file, and kills the process, all once the activity has been
 * destroyed.
 */
package com.zenbedor.yourking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Process;

import com.zenbedor.base.utils.KwDirs;
import com.zenbedor.base.utils.KwFileUtils;
import com.zenbedor.core.messagemgr.MessageID;
import com.zenbedor.core.messagemgr.MessageManager;
import com.zenbedor.core.observers.ext.AppObserver;
import com.zenbedor.ui.comic.CommentLikeMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

/**
 * Leaving the app releases its modules for good (ModMgr makes none after), so this runs in a sandbox of its
 * own (the Config names a package with no classes).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.zenbedor.yourking.sandbox.exit")
public class ExitTest {
	@Test
	public void backOnTheMainScreenSavesWhatIsKeptInMemoryAndEndsTheProcess() {
		ActivityController<MainActivity> main = AppStart.launchAgreed();
		// A like that lives only in memory, so the file check below proves that it was saved on
		// exit.
		CommentLikeMgr.getInst().addPicCommentLiked("comment-7");
		final List<String> told = new ArrayList<String>();
		// Records each PrepareExitApp notification, so the check can see that it came exactly
		// once.
		MessageManager.getInstance().attachMessage(MessageID.OBSERVER_APP, new AppObserver() {
			@Override
			public void IAppObserver_PrepareExitApp() {
				told.add("exit");
			}
		});

		main.get().onBackPressed();
		// The rest of the lifecycle follows the back press, as the system would run it after
		// finish.
		main.pause().stop().destroy();

		assertEquals(List.of("exit"), told);
		// The saved likes are read from commentlike.jpg under the HOME folder.
		assertTrue(KwFileUtils.fileRead(KwDirs.getDir(KwDirs.HOME) + "commentlike.jpg").contains("comment-7"));
		// ShadowProcess records the pid given to a kill, so this proves the process was ended.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
