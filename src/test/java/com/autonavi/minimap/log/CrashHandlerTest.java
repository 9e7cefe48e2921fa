/*
 * Drives CrashHandler through a crash and three later starts to check that the crash log is
 * uploaded as a zip once the server is reachable. The default uncaught-exception handler is
 * cleared for the run and restored in finally. The upload count taken beforehand means only
 * uploads made during this test are inspected. The first new upload must hold an
 * autonavi_error_log.txt entry that contains the crash message.
 */
package com.autonavi.minimap.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.ZipInputStream;

import localserver.CrashEndpoint;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void aCrashLogReachesTheServer() throws Exception {
		LocalServer.start();
		Application app = RuntimeEnvironment.getApplication();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		int uploaded = CrashEndpoint.uploads.size();
		try {
			// as in a new process, where MapStatic's init is the first handler
			Thread.setDefaultUncaughtExceptionHandler(null);
			CrashHandler.getInstance().init(app);
			// that start's upload finds no log and ends
			Thread.sleep(1000);
			CrashHandler.getInstance().uncaughtException(Thread.currentThread(), new IllegalStateException("crash under test"));
			// a start that finds the server down keeps the log
			LocalServer.stop();
			try {
				CrashHandler.getInstance().init(app);
				Thread.sleep(1000);
			} finally {
				LocalServer.start();
			}
			// the next start sends what the crash left
			CrashHandler.getInstance().init(app);
			// Polls up to 200 times at 50 ms, about ten seconds, until a new upload appears; the
			// assertion after the block turns a timeout into a failure.
			for (int i = 0; i < 200 && CrashEndpoint.uploads.size() == uploaded; i++) {
				Thread.sleep(50);
			}
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}

		assertTrue(CrashEndpoint.uploads.size() > uploaded);
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(CrashEndpoint.uploads.get(uploaded)));
		assertEquals("autonavi_error_log.txt", zip.getNextEntry().getName());
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads until read returns a non-positive count, collecting the whole entry before
		// decoding it as UTF-8.
		for (int n; (n = zip.read(buffer)) > 0; ) {
			log.write(buffer, 0, n);
		}
		assertTrue(log.toString("UTF-8").contains("crash under test"));
	}
}
