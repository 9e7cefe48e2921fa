/*
 * Drives the account screen as a user already logged in. The login is set up by writing a uid and
 * a server token into PersonInfo before the map opens. PersonInfo is created anew for every check,
 * so each check reads the saved state rather than an in-memory copy. The first test changes the
 * password, then the home city, then logs out and back in. The second test binds a phone by its
 * SMS code. The changePassword helper types both passwords and waits up to 5 seconds for the given
 * sign that the server answered.
 */
package com.autonavi.minimap.sso.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.sns.data.PersonInfo;
import com.autonavi.minimap.sso.PswChangeAcitivity;

import host.AppHost;
import localserver.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class V3PersonSettingActivityTest {

	private static void changePassword(String from, String to, AppHost.Condition answered) {
		((EditText) AppHost.screen().findViewById(R.id.oldPsw)).setText(from);
		((EditText) AppHost.screen().findViewById(R.id.newPsw)).setText(to);
		MapScreen.tap(R.id.sure);
		// The answer is asynchronous, so the caller's condition is polled instead of asserted
		// right after the tap.
		assertTrue(AppHost.runUntil(5000, answered));
	}

	@Test
	public void theAccountScreenChangesThePasswordOnlyWithTheOldOne() throws Exception {
		// 老王 logged in on an earlier day
		PersonInfo me = new PersonInfo(RuntimeEnvironment.getApplication());
		// Accounts.login provides a token the local server accepts for this uid.
		me.setUT("1003", Accounts.login("laowang", "111111"));
		me.setNick("老王");
		MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("我的账户");
		assertTrue(AppHost.current() instanceof V3PersonSettingActivity);
		assertTrue(AppHost.texts().contains("老王"));
		MapScreen.tap(map.getString(R.string.sns_change_psw));
		assertTrue(AppHost.current() instanceof PswChangeAcitivity);
		// A wrong old password must be refused with a toast, leaving the screen open.
		changePassword("000000", "333333", new AppHost.Condition() {
			public boolean holds() {
				return "原密码错误".equals(AppHost.toast());
			}
		});
		// With the right old password the screen closes and the settings activity is current
		// again.
		changePassword("111111", "333333", new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof V3PersonSettingActivity;
			}
		});
		assertEquals(map.getString(R.string.sso_psw_succ), AppHost.toast());
		// a district as home city, its city's name at the next login
		MapScreen.tap(R.id.addrLayout);
		MapScreen.tap("北京");
		MapScreen.tap("东城区");
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				// The saved city is the city and district joined by a space.
				return "北京 东城区".equals(new PersonInfo(RuntimeEnvironment.getApplication()).getCityName());
			}
		}));
		MapScreen.tap(R.id.logout);
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("我的账户");
		((EditText) AppHost.screen().findViewById(R.id.accout)).setText("laowang");
		((EditText) AppHost.screen().findViewById(R.id.psw)).setText("333333");
		MapScreen.tap(R.id.phonelogin);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof MapActivity;
			}
		}));
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("我的账户");
		// After logging in again the address field shows only the city part of the saved pair.
		assertEquals("北京", ((TextView) AppHost.screen().findViewById(R.id.setting_addr)).getText().toString());
		// The server itself must now accept the new password, not just the app.
		assertNotNull(Accounts.login("laowang", "333333"));
	}

	@Test
	public void aPhoneIsBoundByItsSmsCodeFromTheAccountScreen() throws Exception {
		// 小红 logged in on an earlier day
		new PersonInfo(RuntimeEnvironment.getApplication()).setUT("1002", Accounts.login("xiaohong", "654321"));
		MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("我的账户");
		MapScreen.tap(R.id.accout_layout);
		MapScreen.tap(R.id.tel_layout);
		((EditText) AppHost.screen().findViewById(R.id.phoneNum)).setText("13900000043");
		((CheckBox) AppHost.screen().findViewById(R.id.agreepro)).setChecked(true);
		MapScreen.tap(R.id.next);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				// The code field shows only once the server has accepted the number and sent the
				// code.
				return AppHost.screen().findViewById(R.id.verifyNum).isShown();
			}
		}));
		// the code the SMS brings
		((EditText) AppHost.screen().findViewById(R.id.verifyNum)).setText(AppHost.toast());
		MapScreen.tap(R.id.proComplete);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() instanceof V3PersonSettingActivity;
			}
		}));
		// The bound number is read back from the saved PersonInfo, not from the screen.
		assertEquals("13900000043", new PersonInfo(RuntimeEnvironment.getApplication()).getBindingmobile());
	}
}
