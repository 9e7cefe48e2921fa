package com.autonavi.minimap.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.autonavi.amap.R;
import com.autonavi.minimap.group.cache.Friend;
import com.autonavi.minimap.group.cache.FriendsList;
import com.autonavi.minimap.sns.setting.SnsUtil;
import com.autonavi.minimap.util.DES;

import java.util.concurrent.LinkedBlockingQueue;

import localserver.Accounts;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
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
		for (int i = 0; i < 500 && told.isEmpty(); i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(20);
		}
		return told.poll();
	}

	@Test
	public void anInvitedFriendIsListedPendingUntilSheAgrees() throws Exception {
		String token = Accounts.login("xiaoming", "123456");
		GroupDataProvider mine = new GroupDataProvider(activity, "1001", token, "13800000001", new FriendsList(), callback);
		String hers = DES.getInstance(activity.getString(R.string.sso_key)).encrypt("13800000002");
		mine.addFriends("小明", 221010326, 101713397,
				new JSONArray().put(new JSONObject().put("name", "小红").put("mobile2", hers)));
		assertEquals("succ", outcome());
		mine.getFriends();
		assertEquals("succ", outcome());
		Friend friend = mine.getFriendsList().mFriendsMap.get("13800000002");
		assertEquals("小红", friend.mName);
		assertEquals(0, friend.mIsValid);

		// she opens the invitation link and agrees
		new GroupDataProvider(activity, callback).agreeSharing("1001", "小明", "13800000001", "13800000002", "1002");
		assertEquals("succ", outcome());
		mine.getFriends();
		assertEquals("succ", outcome());
		assertEquals(1, mine.getFriendsList().mFriendsMap.get("13800000002").mIsValid);

		// from then on he sees where she last was
		FriendsList herList = new FriendsList();
		GroupDataProvider her = new GroupDataProvider(activity, "1002", Accounts.login("xiaohong", "654321"), "13800000002", herList, callback);
		her.getFriends();
		assertEquals("succ", outcome());
		her.switchSharing("13800000001", 1, 221020434, 101713364, "小红");
		assertEquals("succ", outcome());
		mine.getLocation("1002", "13800000001", "13800000002");
		assertEquals("succ", outcome());
		assertEquals(221020434, mine.getFriendsList().mFriendsMap.get("13800000002").mPoint.x);
		assertEquals(101713364, mine.getFriendsList().mFriendsMap.get("13800000002").mPoint.y);
	}

	@Test
	public void aStaleTokenIsAnErrorTheShareViewEndsOn() throws Exception {
		new GroupDataProvider(activity, "1001", "stale", "13800000001", new FriendsList(), callback).getFriends();
		String outcome = outcome();
		assertTrue(outcome, outcome.startsWith("error "));
		assertTrue(SnsUtil.containsError(Integer.parseInt(outcome.substring(6))));
	}
}
