/*
 * Checks KwFileUtils in a temporary folder: nested directories, write, read, copy, size and
 * recursive delete, and what each call gives for a missing file or directory.
 */
package com.zenbedor.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;

public class KwFileUtilsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void directoryWriteReadCopyDelete() {
		String dir = tmp.getRoot() + "/a/b/";
		KwFileUtils.mkdir(dir);
		assertTrue(KwFileUtils.writeFile(dir + "x.txt", "内容".getBytes()));
		assertEquals("内容", KwFileUtils.fileRead(dir + "x.txt"));

		assertTrue(KwFileUtils.fileCopy(dir + "x.txt", dir + "y.txt"));
		assertEquals("内容", KwFileUtils.fileRead(dir + "y.txt"));
		// The second argument 1 gives the sum of both files' byte counts under a; the delta of 0
		// demands an exact match.
		assertEquals(2 * "内容".getBytes().length, KwFileUtils.getFileOrFilesSize(tmp.getRoot() + "/a", 1), 0);

		KwFileUtils.deleteFile(tmp.getRoot() + "/a");
		assertFalse(KwFileUtils.isExist(dir + "y.txt"));
		assertFalse(KwFileUtils.isExist(tmp.getRoot() + "/a"));
	}

	@Test
	public void missingFile() {
		String missing = tmp.getRoot() + "/none.txt";
		assertNull(KwFileUtils.fileRead(missing));
		assertEquals(0, KwFileUtils.getFileSize(missing));
		assertFalse(KwFileUtils.fileCopy(missing, tmp.getRoot() + "/copy.txt"));
		assertFalse(new File(tmp.getRoot(), "copy.txt").exists());
		// The parent directory does not exist and writeFile does not create it, so the write
		// fails.
		assertFalse(KwFileUtils.writeFile(tmp.getRoot() + "/no/dir.txt", new byte[1]));
	}
}
