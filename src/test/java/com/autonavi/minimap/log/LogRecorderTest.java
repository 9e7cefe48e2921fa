/*
 * Presses the map's zoom-in and zoom-out buttons 70 times each, running the host 50 after each
 * pair. It then waits up to 40000 for a new "log" upload at AmcEndpoint and checks that the
 * upload's first zip entry is a .log file longer than 2048 bytes.
 */
package com.autonavi.minimap.log;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;
import localserver.AmcEndpoint;

import java.io.ByteArrayInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogRecorderTest {

	@Test
	public void theMapsButtonActionsGoUpAsALogOnceTwoKilobytesAreWritten() throws Exception {
		MapActivity map = MapScreen.open();
		// The count of earlier log uploads is also the index of the first upload that arrives
		// after the presses; a missing key counts as zero.
		final int before = AmcEndpoint.files.containsKey("log") ? AmcEndpoint.files.get("log").size() : 0;
		View in = map.findViewById(R.id.MapZoomIn);
		View out = map.findViewById(R.id.MapZoomOut);
		for (int i = 0; i < 70; i++) {
			MapScreen.press(in);
			MapScreen.press(out);
			AppHost.run(50);
		}
		assertTrue(AppHost.runUntil(40000, new AppHost.Condition() {
			public boolean holds() {
				return AmcEndpoint.files.containsKey("log") && AmcEndpoint.files.get("log").size() > before;
			}
		}));
		ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(AmcEndpoint.files.get("log").get(before)));
		ZipEntry log = zip.getNextEntry();
		assertTrue(log.getName().endsWith(".log"));
		long length = 0;
		byte[] b = new byte[4096];
		for (int n; (n = zip.read(b)) > 0; ) {
			length += n;
		}
		assertTrue(length > 2048);
	}
}
