/*
 * Checks the alert that DialogUtil.resultError shows: its title and message, a single confirm
 * button with the right-hand one hidden, and that confirming dismisses the dialog. The caller's
 * listener reads isShowing when it is called, to record whether the dialog was still up at that
 * moment.
 */
package com.autonavi.minimap.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.util.DialogUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CustomDialogTest {
	@Test
	public void confirmClosesTheAlertThenCallsItsListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// One-element arrays let the anonymous listener write a result and read the dialog, which
		// is only known after resultError has returned.
		final boolean[] shownWhenCalled = new boolean[1];
		final Dialog[] dialog = new Dialog[1];
		DialogUtil.resultError(activity, "服务器忙", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shownWhenCalled[0] = dialog[0].isShowing();
			}
		});
		// getLatestDialog is the dialog resultError just showed, since nothing else in this test
		// shows one.
		dialog[0] = ShadowDialog.getLatestDialog();
		assertTrue(dialog[0].isShowing());
		assertEquals(activity.getString(R.string.alert_tip), ((TextView) dialog[0].findViewById(R.id.title)).getText().toString());
		assertEquals("服务器忙", ((TextView) dialog[0].findViewById(R.id.msg)).getText().toString());
		Button confirm = (Button) dialog[0].findViewById(R.id.btn_left);
		assertEquals(activity.getString(R.string.alert_button_confirm), confirm.getText().toString());
		assertEquals(View.GONE, dialog[0].findViewById(R.id.btn_right).getVisibility());

		confirm.performClick();
		assertFalse(dialog[0].isShowing());
		assertFalse(shownWhenCalled[0]);
	}
}
