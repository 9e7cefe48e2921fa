/*
 * Runs the version check through VersionUpdateModule against the local server. After the module's
 * 1001 message with arg1 1, it reads a description, a direct download address under the server's
 * base, and an indirect address equal to the direct one.
 */
package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateModuleTest {

	/** The MPS version check offers the newer version to the manifest's 1.0, with its download. */
	@Test
	public void offersTheNewVersionInTheMpsFrame() throws Exception {
		LocalServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		VersionUpdateModule module = new VersionUpdateModule(activity);
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startVersionUpdate();
		Message msg = replies.await();

		assertEquals(1001, msg.what);
		assertEquals(1, msg.arg1);
		assertTrue(module.getDesc().startsWith("新版本"));
		// The expected address is built from LocalServer.base(), so it matches the running
		// server's address.
		assertEquals(LocalServer.base() + "/download/amap_update.apk", module.getDirectUrl());
		assertEquals(module.getDirectUrl(), module.getIndirectUrl());
	}
}
