/*
 * Checks that FriendsList takes a group-server answer whose mobile2 holds DES text under sso_key,
 * saves it under a user id, and parses it back. After the round trip the friend is keyed by the
 * decrypted number, with name and map point intact.
 */
package com.autonavi.minimap.group.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.autonavi.amap.R;
import com.autonavi.minimap.util.DES;

@RunWith(RobolectricTestRunner.class)
public class FriendsListTest {

	@Test
	public void friendsFromTheGroupServerAreDecryptedAndSurviveTheCache() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// The group server hands back the numbers as the app sent them: DES text under sso_key.
		String sent = DES.getInstance(context.getString(R.string.sso_key)).encrypt("13800138000");
		// Confirms that encryption really changes the number, so the lookup by plain number only
		// works if parsing decrypts.
		assertNotEquals("13800138000", sent);
		JSONArray answer = new JSONArray().put(new JSONObject().put("name", "Li").put("mobile2", sent)
				.put("uid", "u7").put("x", 221010326).put("y", 101713397));

		// The list is saved under user id u1, and parse reads back the same id.
		new FriendsList(answer, context).save(context, "u1");
		Friend friend = FriendsList.parse(context, "u1").mFriendsMap.get("13800138000");

		assertEquals("Li", friend.mName);
		// The integers x and y come back unchanged as the friend's point.
		assertEquals(221010326, friend.mPoint.x);
		assertEquals(101713397, friend.mPoint.y);
	}
}
