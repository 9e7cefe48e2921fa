/*
 * Asks GroupDataProvider for friends with a stale token, once with the server up and once with it
 * down. The result arrives through a callback that queues one word per outcome. outcome idles the
 * main looper between sleeps so the callback can run, then takes the first word.
 */
package com.autonavi.minimap.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.autonavi.minimap.group.cache.FriendsList;
import com.autonavi.minimap.sns.setting.SnsUtil;

import java.util.concurrent.LinkedBlockingQueue;

import localserver.LocalServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GroupDataProviderTest {
	private Activity activity;
	private final LinkedBlockingQueue<String> told = new LinkedBlockingQueue<String>();

	private final GroupDataCallBack callback = new GroupDataCallBack() {
		public void onNetDataSucc() {
			told.add("succ");
		}

		public void onNetDataError(int resultCode, String errorDesc) {
			told.add("error " + resultCode);
		}

		public void onNetCanceled() {
			told.add("cancel");
		}
	};

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** what the request ended in, once its answer has reached the main thread */
	private String outcome() throws Exception {
		// Up to 500 rounds of 20 ms, about ten seconds; poll returns null if nothing arrived, and
		// a null outcome then fails the caller's checks.
		for (int i = 0; i < 500 && told.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return told.poll();
	}

	@Test
	public void aStaleTokenIsAnErrorTheShareViewEndsOn() throws Exception {
		new GroupDataProvider(activity, "1001", "stale", "13800000001", new FriendsList(), callback).getFriends();
		String outcome = outcome();
		assertTrue(outcome, outcome.startsWith("error "));
		// The text after "error " is the result code, and SnsUtil.containsError must accept it.
		assertTrue(SnsUtil.containsError(Integer.parseInt(outcome.substring(6))));
	}

	@Test
	public void getFriendsWithTheServerDownIsAnError() throws Exception {
		// With the server stopped the provider reports -100; the server is restarted in finally so
		// later tests find it running.
		LocalServer.stop();
		String outcome;
		try {
			new GroupDataProvider(activity, "1001", "stale", "13800000001", new FriendsList(), callback).getFriends();
			outcome = outcome();
		} finally {
			LocalServer.start();
		}
		assertEquals("error -100", outcome);
	}
}
