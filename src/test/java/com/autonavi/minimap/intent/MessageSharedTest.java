/*
 * Checks MessageShared.sharePOI without a SIM card: no activity is started, and the latest toast's
 * msg view shows the absent-SIM text. setUp starts the local server and builds a plain Activity
 * before each test.
 */
package com.autonavi.minimap.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import localserver.LocalServer;

@RunWith(RobolectricTestRunner.class)
public class MessageSharedTest {
	private Activity activity;

	@Before
	public void setUp() {
		LocalServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Without a SIM card nothing is shortened or sent, and a notice tells why. */
	@Test
	public void noSimCardSendsNothing() throws Exception {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		POI poi = new POI();
		poi.mId = "B0002";
		poi.setmName("故宫博物院", true);
		new MessageShared(activity).sharePOI(poi, "");
		// Idling the main looper runs whatever was posted, so the checks below see any started
		// activity and the toast.
		ShadowLooper.idleMainLooper();
		// Nothing was started, neither an SMS screen nor anything else.
		assertNull(shadowOf(activity).getNextStartedActivity());
		// The toast uses a custom view, so its text is read from the msg TextView.
		TextView notice = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
		assertEquals(activity.getString(R.string.tel_message_absent), notice.getText().toString());
	}
}
