/*
 * Fetches a bus line by id through BusLineIDModule against the local server and collects the
 * module's message with Replies. A known id answers 1001 with an AssBuslineIDSearchResponsor
 * holding the line's name, four stations and end name. An unknown id answers 1002.
 */
package com.autonavi.minimap.module;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Message;

import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;
import com.autonavi.minimap.protocol.ass.AssBuslineIDSearchResponsor;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusLineIDModuleTest {

	@Test
	public void aLineIsFetchedByItsIdAndAnUnknownIdIsAnError() throws Exception {
		LocalServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BusLineIDModule module = new BusLineIDModule(activity, "L0103");
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startQuestTask();
		Message reply = replies.await();
		assertEquals(1001, reply.what);
		Bus bus = ((AssBuslineIDSearchResponsor) reply.obj).getResults();
		assertEquals("103路(北京站-故宫)", bus.name);
		assertEquals(4, bus.stations.length);
		assertEquals("故宫(公交站)", bus.endName);

		// A fresh module and a fresh Replies are used, because await expects exactly one message
		// per handler.
		module = new BusLineIDModule(activity, "L9999");
		replies = new Replies();
		module.setHandler(replies);
		module.startQuestTask();
		assertEquals(1002, replies.await().what);
	}
}
