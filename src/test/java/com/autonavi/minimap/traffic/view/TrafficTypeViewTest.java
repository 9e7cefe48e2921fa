/*
 * Starts a jam report while logged out. The app sends the user to the login screen first, and
 * after logging in returns to the same map. Choosing the report type again and using the quick
 * button then reaches the server, which is shown by the publish_update toast. The GPS fix comes
 * first so the report has a position.
 */
package com.autonavi.minimap.traffic.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.sso.v3.GaoDeLoginActivity;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TrafficTypeViewTest {

	@Test
	public void aReportAsksForALoginFirstThenReachesTheServer() throws Exception {
		final MapActivity map = MapScreen.open();
		MapScreen.gpsFix(39.908692, 116.397477);
		// the report button shows with the traffic interaction layer
		MapScreen.tap(R.id.btn_layer);
		MapScreen.tap("交通互动图层");
		MapScreen.tap(R.id.reportButton);
		MapScreen.tap(map.getString(R.string.traffic_jam));
		// Picking a report type without a login opens the login screen instead of sending
		// anything.
		assertTrue(AppHost.current() instanceof GaoDeLoginActivity);
		((EditText) AppHost.screen().findViewById(R.id.accout)).setText("xiaohong");
		((EditText) AppHost.screen().findViewById(R.id.psw)).setText("654321");
		MapScreen.tap(R.id.phonelogin);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() == map;
			}
		}));
		// The uid shows the map's PersonInfo took the login just made.
		assertEquals("1002", map.mPersonInfo.getUid());
		// The report type is chosen a second time because the first choice was interrupted by the
		// login.
		MapScreen.tap(map.getString(R.string.traffic_jam));
		MapScreen.tap(R.id.quickBtn);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return map.getString(R.string.publish_update).equals(AppHost.toast());
			}
		}));
	}
}
