package com.autonavi.minimap.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.module.ShortUrlModule;
import com.autonavi.minimap.protocol.ass.AssShortURLResponsor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import com.autonavi.minimap.protocol.MNAssDataProviderTest.Replies;

import localserver.Data;
import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MessageSharedTest {
	private Activity activity;

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private Intent awaitStarted() throws Exception {
		for (int i = 0; i < 200; i++) {
			Intent intent = shadowOf(activity).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return null;
	}

	/**
	 * J38: sharing a POI by SMS opens the composer with a short link and the POI's name; the short
	 * link resolves back to the long link that carries the POI.
	 */
	@Test
	public void sharesAPoiAsAShortLink() throws Exception {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
		POI poi = new POI();
		poi.mId = "B0002";
		poi.setmName("故宫博物院", true);
		poi.setmAddr("东城区景山前街4号", true);
		poi.mPoint.x = Data.px(116.403414);
		poi.mPoint.y = Data.py(39.924091);
		new MessageShared(activity).sharePOI(poi, "一起去");
		Intent sms = awaitStarted();
		String body = sms.getStringExtra("sms_body");
		String shortUrl = body.substring(0, body.indexOf('\n'));
		assertTrue(shortUrl, shortUrl.startsWith(LocalServer.base() + "/s/"));
		assertTrue(body.endsWith("故宫博物院\n一起去\n"));

		ShortUrlModule module = new ShortUrlModule(activity);
		module.setLongToShortFlag(false);
		module.setParamUrl(shortUrl);
		Replies replies = new Replies();
		module.setHandler(replies);
		module.startRequest();
		Message msg = replies.await();
		assertEquals(1001, msg.what);
		String longUrl = ((AssShortURLResponsor) msg.obj).getResultUrl();
		assertTrue(longUrl, longUrl.contains("?p=B0002,"));
		assertTrue(longUrl, longUrl.endsWith(",故宫博物院,东城区景山前街4号"));
	}

	/** Without a SIM card nothing is shortened or sent. */
	@Test
	public void noSimCardSendsNothing() throws Exception {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		POI poi = new POI();
		poi.mId = "B0002";
		poi.setmName("故宫博物院", true);
		new MessageShared(activity).sharePOI(poi, "");
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
