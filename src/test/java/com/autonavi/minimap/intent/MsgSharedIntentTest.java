/*
 * Opens the map from links, as if they were tapped in a message: a shortened place link, and a
 * location-sharing invitation link. shorten asks the local server's ASS endpoint with t=shorturl
 * and returns the url field of the JSON answer. The invitation test plays both phones. It posts
 * the invitation as the inviter, then stores the invitee's login and opens the map with the link
 * cut from the SMS text. After she agrees, it checks on the server that the inviter's friend list
 * holds her as valid.
 */
package com.autonavi.minimap.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.util.DES;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import host.AppHost;
import localserver.Accounts;
import localserver.LocalServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MsgSharedIntentTest {

	/** The short link the sender's phone made of a long one. */
	private static String shorten(String link) throws Exception {
		// The long link is URL-encoded as a single query value, so its commas and its own query
		// cannot split the outer query.
		InputStream in = new URL(LocalServer.base() + "/ASS?t=shorturl&flag=1&url=" + URLEncoder.encode(link, "UTF-8")).openStream();
		// The \A delimiter makes Scanner return the whole stream as one token.
		return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getString("url");
	}

	@Test
	public void aSharedPlaceTappedInAMessageOpensOnTheMapAfterTheDisclaimer() throws Exception {
		LocalServer.start();
		// The p parameter packs id, latitude, longitude, name and address, separated by commas.
		String link = shorten(LocalServer.base() + "/wb/?p=B0002,39.924091,116.403414,故宫博物院,东城区景山前街4号");
		MapScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
		// The place name must show on screen within 5000, once the disclaimer has been passed.
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.texts().contains("故宫博物院");
			}
		}));
		assertTrue(AppHost.texts().contains("东城区景山前街4号"));
		// its tip opens the place's detail
		MapScreen.tap(R.id.tip_content);
		assertTrue(AppHost.texts().containsAll(Arrays.asList("故宫博物院", "周边", "路线")));
	}

	@Test
	public void anInvitationTappedInTheSmsIsAgreedToAndBothShare() throws Exception {
		LocalServer.start();
		Context app = RuntimeEnvironment.getApplication();
		DES des = DES.getInstance(app.getString(R.string.sso_key));
		// Both numbers are encrypted under sso_key, in the form the app sends them.
		String his = des.encrypt("13800000001"), hers = des.encrypt("13800000002");
		String token = Accounts.login("xiaoming", "123456");
		// 小明's phone invites 小红; the server writes the SMS
		JSONObject invited = LocalServer.post("/sns/api/location.php", "body", new JSONObject().put("ac", "addmobilev3")
				.put("uid", "1001").put("token", token).put("mobile1", his).put("nick", "小明").put("x", 221010326).put("y", 101713397)
				.put("data", new JSONArray().put(new JSONObject().put("name", "小红").put("mobile2", hers))));
		// The server's answer holds the SMS text for each invited person; the first one is taken.
		String sms = invited.getJSONArray("data").getJSONObject(0).getString("content");
		// 小红, logged in on her phone, taps its link
		PersonInfo her = new PersonInfo(app);
		her.setUT("1002", Accounts.login("xiaohong", "654321"));
		her.setuName("13800000002");
		// The link is the SMS text from its first http onward.
		MapScreen.open(new Intent(Intent.ACTION_VIEW, Uri.parse(sms.substring(sms.indexOf("http")))));
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.find("同意") != null;
			}
		}));
		assertTrue(AppHost.texts().contains("您的好友小明向您发起位置邀请,是否同意位置邀请？"));
		MapScreen.tap("同意");
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				// bLocationLayer turning true marks that the map's location sharing has been
				// switched on.
				return MapActivity.bLocationLayer;
			}
		}));
		// Reading the inviter's list back from the server shows whether the invitation was
		// accepted.
		JSONObject friend = LocalServer.post("/sns/api/location.php", "body", new JSONObject().put("ac", "getmobilelistv3")
				.put("uid", "1001").put("token", token).put("mobile1", his)).getJSONArray("data").getJSONObject(0);
		assertEquals("小红", friend.getString("name"));
		// isvalid 1 marks the invited friend as accepted.
		assertEquals(1, friend.getInt("isvalid"));
	}
}
