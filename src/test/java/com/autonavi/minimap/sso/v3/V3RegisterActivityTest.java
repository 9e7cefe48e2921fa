/*
 * Registers a new phone number through the login screen's register page in steps. Each step's
 * field is shown only after the previous step succeeds: number and agreement first, then the SMS
 * code, then the password, then the nick. The test waits for the code and password fields to
 * become visible before filling them. It ends once the map is current again, with the nick and a
 * non-empty token in the map's PersonInfo.
 */
package com.autonavi.minimap.sso.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class V3RegisterActivityTest {

	/**
	 * The cast fails if the id is not an EditText on the current screen.
	 */
	private static void type(int id, String text) {
		((EditText) AppHost.screen().findViewById(id)).setText(text);
	}

	@Test
	public void aNewPhoneNumberRegistersByItsSmsCodeAndIsLoggedIn() throws Exception {
		final MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("我的账户");
		assertTrue(AppHost.current() instanceof GaoDeLoginActivity);
		MapScreen.tap(R.id.rightLayout);
		assertTrue(AppHost.current() instanceof V3RegisterActivity);
		type(R.id.phoneNum, "13900000042");
		((CheckBox) AppHost.screen().findViewById(R.id.Agree)).setChecked(true);
		MapScreen.tap(R.id.next);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.screen().findViewById(R.id.verifyNum).isShown();
			}
		}));
		// the code the SMS brings
		type(R.id.verifyNum, AppHost.toast());
		MapScreen.tap(R.id.nextverify);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.screen().findViewById(R.id.password).isShown();
			}
		}));
		type(R.id.password, "424242");
		MapScreen.tap(R.id.nextpassword);
		type(R.id.nickName, "小新");
		MapScreen.tap(R.id.nextnickname);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				// Registration finishes by going back to the same map instance, so its own
				// PersonInfo can be checked.
				return AppHost.current() == map;
			}
		}));
		assertEquals("小新", map.mPersonInfo.getNick());
		assertTrue(map.mPersonInfo.getToken().length() > 0);
	}
}
