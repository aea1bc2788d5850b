/*
 * Checks how CrashInfo captures an exception chain and how SaveCrashTask falls back to writing the
 * record into an Exception file under VendorSdk/Client on external storage. It also checks that an
 * oversized file is rotated. setUp marks storage as mounted and computes the directory before each
 * test.
 */
package com.alsario.sdk.crashcaught;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

/** The SDK's crash record and the file it falls back to when the upload fails. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CrashCaughtTest {

	private File dir;

	@Before
	public void setUp() {
		// Mounted state is set first, so external storage reports as available when the crash file
		// is written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		dir = new File(Environment.getExternalStorageDirectory(), "VendorSdk/Client");
	}

	@Test
	public void crashRecordIsAppendedToTheExceptionFile() throws Exception {
		CrashInfo info = new CrashInfo("testClient");
		info.captureException(new RuntimeException("top", new IOException("disk")));
		// exceptionType is taken from the innermost cause, the IOException, not from the
		// RuntimeException that was thrown.
		assertEquals("java.io.IOException: disk", info.exceptionType);
		assertTrue(info.exceptionMessage.startsWith("top\nat "));
		// The message starts with the top message followed by "at " stack lines, and carries a
		// "Caused by:" section for the chained exception.
		assertTrue(info.exceptionMessage.contains("Caused by: java.io.IOException: disk\n"));

		// the upload's fallback (the upload host itself is served by the portal replacement)
		assertEquals(0, new SaveCrashTask().saveCrash(info));
		String saved = new String(Files.readAllBytes(new File(dir, "Exception").toPath()), "UTF-8");
		// The record begins with the client name, platform, OS version, manufacturer and date
		// joined by "|", and ends with a blank line that separates records.
		assertTrue(saved.startsWith("testClient|Android|" + info.osVersion + "|" + info.manufacturer + "|" + info.date));
		assertTrue(saved.endsWith("\n\n"));
	}

	@Test
	public void fullExceptionFileIsRotated() throws Exception {
		dir.mkdirs();
		try (RandomAccessFile full = new RandomAccessFile(new File(dir, "Exception"), "rw")) {
			// setLength makes a 5242881-byte file without writing its contents, large enough that
			// the next save rotates it.
			full.setLength(5242881);
		}
		CrashInfo info = new CrashInfo("testClient");
		info.captureException(new IllegalStateException("again"));
		assertEquals(0, new SaveCrashTask().saveCrash(info));
		// The old file is renamed to Exception_1 at full length, and a fresh Exception file holds
		// only the new record.
		assertEquals(5242881, new File(dir, "Exception_1").length());
		assertTrue(new File(dir, "Exception").length() < 10000);
	}
}
