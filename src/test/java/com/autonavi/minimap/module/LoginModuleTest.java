package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Message;

import com.autonavi.minimap.protocol.ass.AssLoginResponsor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class LoginModuleTest {

	/** The login check offers the newer version with its download link and the layers' time. */
	@Test
	public void offersTheNewVersion() throws Exception {
		LocalServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LoginModule module = new LoginModule(activity, LoginModule.UPDATE_TYPE_CHECK);
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startLogin();
		Message msg = replies.await();
		assertEquals(1001, msg.what);
		assertEquals(1, msg.arg1);
		assertEquals(0, msg.arg2);
		assertTrue(module.getDirectUrl().endsWith("/download/amap_update.apk"));
		assertTrue(module.getDesc().startsWith("新版本"));
		assertEquals("2012-05-07 10:00:00", ((AssLoginResponsor) msg.obj).getLayerUpdateTime());
	}
}
