/*
 * Drives the message client against the local server's AMC endpoint under Robolectric, advancing
 * the main looper a second at a time so the client's timed sends and retries happen within the
 * test. setUp first ends any client left from an earlier test, then creates a fresh one pointed at
 * the configured AMC URL; tearDown quits it. One test sends a log file through LogUtil and checks
 * that the server got it zipped and that the local copies are gone. The other sends a file the
 * server refuses and checks that the status handler hears of it after the allowed tries.
 */
package com.autonavi.amessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.worker.AMStatusHandler;
import com.autonavi.minimap.log.log.LogHead;
import com.autonavi.minimap.log.util.LogUtil;
import com.autonavi.minimap.util.ConfigerHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipInputStream;

import localserver.AmcEndpoint;
import localserver.LocalServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AMClientTest {
	private Application app;
	private AMClient client;
	/** what the status handler was told: "succeed|ttl|nomodule|trytoomuch tag response-or-file" */
	private final List<String> told = Collections.synchronizedList(new ArrayList<String>());

	private interface Condition {
		boolean holds();
	}

	@Before
	public void setUp() {
		LocalServer.start();
		app = RuntimeEnvironment.getApplication();
		// a client that an earlier test's application made is ended first
		AMClient.createClient(app).Quit();
		// as GpsController starts the channel
		client = AMClient.createClient(app);
		// The URL comes from the app's configuration under the AMC URL key, the same key the app
		// itself reads.
		client.setServerURL(ConfigerHelper.getInstance(app).getKeyValue(ConfigerHelper.Amc_Url_Key));
	}

	@After
	public void tearDown() {
		client.Quit();
	}

	/**
	 * Installs a status handler for the given tags whose callbacks each record one line into told.
	 * The too-many-tries line names the file by its bare name, so assertions don't depend on the
	 * files directory path.
	 */
	private void handle(String... tags) {
		client.setStatusHandler(new AMStatusHandler(tags) {
			public void onSendingSucceed(IAMessage msg) {
				told.add("succeed " + msg.tag());
			}

			public void onTtlPassed(IAMessage msg) {
				told.add("ttl " + msg.tag());
			}

			public void onProcessingModuleNotExist(IAMessage msg) {
				told.add("nomodule " + msg.tag());
			}

			public void onTryTooMuchTime(IAMessage msg) {
				told.add("trytoomuch " + msg.tag() + " " + new File(msg.FileName()).getName());
			}
		});
	}

	/** moves the clock on a second at a time, with time for the sending threads, until it holds */
	private void await(Condition condition) throws Exception {
		// At most 600 steps, so up to ten minutes of looper time. The 20 ms sleep gives the real
		// sending threads a chance to act between ticks, and the final assert fails the test if
		// the condition never held.
		for (int i = 0; i < 600 && !condition.holds(); i++) {
			ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
			Thread.sleep(20);
		}
		assertTrue(condition.holds());
	}

	/** the settings the server sent at init are stored */
	private void awaitInit() throws Exception {
		await(new Condition() {
			public boolean holds() {
				// The amc_setting file in the cache directory is taken as the sign that the
				// settings sent at init are stored.
				return new File(app.getCacheDir(), "amc_setting").exists();
			}
		});
	}

	@Test
	public void logFileGoesUpZippedAndIsDeletedOnceTheServerHasIt() throws Exception {
		// AmcEndpoint.files is static and keeps uploads from earlier tests, so the count taken
		// before this test marks where the new upload will sit.
		final int before = AmcEndpoint.files.containsKey("log") ? AmcEndpoint.files.get("log").size() : 0;
		File log = new File(app.getFilesDir(), "1.log");
		LogHead head = new LogHead();
		head.setImei("860000000000001");
		head.setVersion("6.0");
		head.writeToFile(log, app);
		// The header bytes as written, to compare with what the server gets after unzipping.
		final byte[] written = new byte[(int) log.length()];
		new FileInputStream(log).read(written);
		// as MapStatic and LogRecorder use it
		LogUtil.getInstance().setContext(app);
		LogUtil.getInstance().initAMClient(app, "amap");
		LogUtil.getInstance().addFile(log, "log");

		await(new Condition() {
			public boolean holds() {
				// Done when a new log upload exists and neither 1.log nor any UUID-named zip is
				// left in the files directory, so both the original and its zip have been deleted.
				return AmcEndpoint.files.containsKey("log") && AmcEndpoint.files.get("log").size() > before
						&& app.getFilesDir().list(new FilenameFilter() {
							public boolean accept(File dir, String name) {
								// LogUtil names its zips by UUID
								return name.equals("1.log") || name.matches("[0-9a-f-]{36}\\.zip");
							}
						}).length == 0;
			}
		});
		// The new upload is at index before, the first one past the earlier count; its first entry
		// must carry the original file name and the same content.
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(AmcEndpoint.files.get("log").get(before)));
		assertEquals("1.log", zip.getNextEntry().getName());
		byte[] data = new byte[64];
		assertEquals(new String(written, "UTF-8"), new String(data, 0, zip.read(data), "UTF-8"));
	}

	@Test
	public void refusedFileIsReportedAfterTheTriesTheServerAllows() throws Exception {
		// Only the pos tag is handled, and init is awaited so the server's settings are stored
		// before the file goes out.
		handle("pos");
		awaitInit();
		File track = new File(app.getFilesDir(), "track.txt");
		FileOutputStream out = new FileOutputStream(track);
		out.write("not a zip".getBytes("UTF-8"));
		out.close();
		// A true result only means the client took the file; the outcome arrives later through the
		// handler.
		assertTrue(client.sendFile("", "pos", track.getPath()));

		await(new Condition() {
			public boolean holds() {
				return told.contains("trytoomuch pos track.txt");
			}
		});
		// data/amc_tags.txt allows "pos" two tries
		assertEquals(2, Collections.frequency(AmcEndpoint.refused, "track.txt"));
		// No success may be reported for a file the server refused.
		assertFalse(told.contains("succeed pos"));
	}
}
