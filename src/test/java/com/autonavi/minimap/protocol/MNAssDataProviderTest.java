/*
 * Provides Replies, the handler the module tests use to wait for a module's message. It also
 * checks ShortUrlModule's two outcomes against the local server. A long-to-short request answers
 * 1001. A reverse request for an unknown URL answers 1002 with the network error text and leaves
 * no dialog showing.
 */
package com.autonavi.minimap.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.autonavi.amap.R;
import com.autonavi.minimap.module.ShortUrlModule;

import java.util.ArrayList;
import java.util.List;

import localserver.LocalServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MNAssDataProviderTest {
	@BeforeClass
	public static void server() {
		LocalServer.start();
	}

	/** Collects what a module posts to its handler; await runs the main looper until one arrives. */
	public static class Replies extends Handler {
		final List<Message> got = new ArrayList<Message>();

		public Replies() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// Message.obtain(msg) keeps a copy, since the looper recycles the original once
			// handleMessage returns.
			got.add(Message.obtain(msg));
		}

		public Message await() throws InterruptedException {
			// Waits up to 200 rounds of 25 ms, idling the main looper after each sleep, then
			// requires exactly one message, so a second reply also fails the test.
			for (int i = 0; i < 200 && got.isEmpty(); i++) {
				Thread.sleep(25);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(1, got.size());
			return got.get(0);
		}
	}

	@Test
	public void anAnswerWithAResultCodeComesBackAsAnError() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ShortUrlModule module = new ShortUrlModule(activity);
		Replies made = new Replies();
		module.setHandler(made);
		module.setParamUrl("http://127.0.0.1/poi?id=B0001");
		module.startRequest();
		assertEquals(1001, made.await().what);

		Replies replies = new Replies();
		module.setHandler(replies);
		module.setLongToShortFlag(false);
		module.setParamUrl("http://127.0.0.1/unknown");
		module.startRequest();
		Message reply = replies.await();
		assertEquals(1002, reply.what);
		assertEquals(activity.getString(R.string.ic_net_error_tipinfo), reply.obj);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
