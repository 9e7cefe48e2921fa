/*
 * Logs in with a microblog account for the first time from the account screen. The server asks for
 * a nick, which is shown in the third_name field, and the test waits for that field before filling
 * it. Activation then returns to the same map instance, and the map's PersonInfo holds the chosen
 * nick and the microblog account name.
 */
package com.autonavi.minimap.sso.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeiboLoginActivityTest {

	@Test
	public void aFirstMicroblogLoginAsksForANickThenIsLoggedIn() {
		final MapActivity map = MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("我的账户");
		MapScreen.tap("新浪微博账号登录");
		assertTrue(AppHost.current() instanceof WeiboLoginActivity);
		((EditText) AppHost.screen().findViewById(R.id.weibo_accout)).setText("dazhuang_wb");
		((EditText) AppHost.screen().findViewById(R.id.weibo_psw)).setText("wb888888");
		MapScreen.tap(R.id.weibologin);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				// The nick field appears only for an account that has no nick yet, so its
				// appearing is the sign that the first login was accepted.
				return AppHost.screen().findViewById(R.id.third_name).isShown();
			}
		}));
		((EditText) AppHost.screen().findViewById(R.id.third_name)).setText("大壮");
		MapScreen.tap(R.id.activation);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.current() == map;
			}
		}));
		assertEquals("大壮", map.mPersonInfo.getNick());
		// The account name typed at login is kept as the user's microblog field.
		assertEquals("dazhuang_wb", map.mPersonInfo.getWeibo());
	}
}
