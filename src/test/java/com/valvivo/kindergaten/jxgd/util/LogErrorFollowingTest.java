/*
 * Tests LogErrorFollowing, which appends timestamped lines to one errorlog file and uploads that
 * file through update(). The first test checks the line format, checks that a small log is kept,
 * and checks that a log of over 2 KB reaches the test backend and is then deleted. The second test
 * checks that a 2 MiB log is deleted without being uploaded.
 */
package com.valvivo.kindergaten.jxgd.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valvivo.kindergaten.jxgd.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import backend.Backend;

@RunWith(RobolectricTestRunner.class)
public class LogErrorFollowingTest {

	/**
	 * The file both tests write to and inspect, under the class's default log folder.
	 */
	private final File log = new File(LogErrorFollowing.DEFAULT_LOG_FILE_DIR, "errorlog");

	@Test
	public void appendsLinesThenUploadsTheLogAndDeletesIt() throws Exception {
		Backend b = Backend.start();
		// Removed first so the line count covers only this test's lines.
		log.delete();
		LogErrorFollowing.e("Home", "first");
		LogErrorFollowing.w("Home", "second");
		List<String> lines = Files.readAllLines(log.toPath());
		assertEquals(2, lines.size());
		assertTrue(lines.get(0), lines.get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d: e: Home: first"));
		assertTrue(lines.get(1).endsWith(": e: Home: second"));
		LogErrorFollowing.update(); // under 2 KB: kept for later
		assertTrue(log.exists());
		// Forty lines of about 50 bytes take the file past 2 KB, so the next update() uploads it.
		for (int i = 0; i < 40; i++) {
			LogErrorFollowing.e("Home", "line " + i + " of a log that grows past two kilobytes");
		}
		// Read before update() because the file is deleted once the upload succeeds.
		byte[] content = Files.readAllBytes(log.toPath());
		LogErrorFollowing.update();
		TestSupport.waitFor(() -> !log.exists());
		assertTrue(b.files.values().stream().anyMatch(f -> Arrays.equals(f, content)));
	}

	@Test
	public void deletesALogTooLargeToUpload() throws Exception {
		Backend b = Backend.start();
		LogErrorFollowing.e("Home", "start");
		RandomAccessFile file = new RandomAccessFile(log, "rw");
		// Extends the log to 2 MiB; update() deletes it, and the backend's file count shows it was
		// not uploaded.
		file.setLength(2 * 1024 * 1024);
		file.close();
		int stored = b.files.size();
		LogErrorFollowing.update();
		assertFalse(log.exists());
		assertEquals(stored, b.files.size());
	}
}
