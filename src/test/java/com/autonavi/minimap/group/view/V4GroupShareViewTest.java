/*
 * Invites a contact to location sharing and checks the invitation SMS and the waiting state.
 * Contacts serves the address book under the com.android.contacts authority, the SIM is set ready,
 * and a logged-in PersonInfo is stored before the map opens, so an account is already present when
 * the share view is reached. After the contact is picked and confirmed, the test waits for the
 * share view to come back before it reads the last SMS from the shadow SmsManager.
 */
package com.autonavi.minimap.group.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.sns.data.PersonInfo;

import host.AppHost;
import localserver.Accounts;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class V4GroupShareViewTest {

	/** The phone's address book: one person. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(projection);
			// The values fill the caller's projection by position: an id, a display name, a number
			// with country code, a null and an upper-case name; a projection of another length
			// makes addRow fail.
			c.addRow(new Object[] { 1, "小红", "+8613800000002", null, "XIAO HONG" });
			return c;
		}

		public String getType(Uri uri) {
			// No MIME type is reported for any URI.
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aContactIsInvitedBySmsAndWaitsForHerAnswer() throws Exception {
		// The local server must be running before the login and the map.
		LocalServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
		Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(TelephonyManager.SIM_STATE_READY);
		// 小明 logged in on an earlier day
		PersonInfo me = new PersonInfo(app);
		// The token comes from the local server's account login and is stored with uid 1001.
		me.setUT("1001", Accounts.login("xiaoming", "123456"));
		me.setNick("小明");
		me.setuName("13800000001");
		MapActivity map = MapScreen.open();
		MapScreen.gpsFix(39.908692, 116.397477);
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("位置共享");
		assertTrue(AppHost.dialog() instanceof V4GroupShareView);
		MapScreen.tap("在地图上显示好友");
		MapScreen.tap(R.id.add_person);
		assertTrue(AppHost.dialog() instanceof GroupContactView);
		MapScreen.tap("小红");
		MapScreen.tap(map.getString(R.string.sure));
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.dialog() instanceof V4GroupShareView;
			}
		}));
		ShadowSmsManager.TextSmsParams sms = Shadows.shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The contact's number is expected with its +86 prefix removed.
		assertEquals("13800000002", sms.getDestinationAddress());
		// The text must start with the inviter's nickname followed by the invitation phrase.
		assertTrue(sms.getText(), sms.getText().startsWith("小明邀请你共享位置"));
		assertTrue(AppHost.texts().contains(map.getString(R.string.group_wait_text)));
	}
}
