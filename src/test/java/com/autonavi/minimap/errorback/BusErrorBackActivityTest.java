/*
 * Opens the error report form from a found bus line's detail and checks three things: the form is
 * prefilled with the line's full name, an empty description is refused with an alert that has to
 * be confirmed, and the form submits once a description has been typed.
 */
package com.autonavi.minimap.errorback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.busline.BuslineSearchDlgTest;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BusErrorBackActivityTest {

	@Test
	public void anErrorOfALineIsSentFromItsDetailOnceDescribed() {
		MapScreen.open();
		MapScreen.tap(R.id.menu_head);
		MapScreen.tap("公交线路");
		BuslineSearchDlgTest.search("1路");
		MapScreen.await("复兴门(公交站)--东单(公交站)");
		MapScreen.tap("复兴门(公交站)--东单(公交站)");
		MapScreen.tap("更多");
		MapScreen.tap("报错");
		BusErrorBackActivity form = (BusErrorBackActivity) AppHost.current();
		assertEquals("1路(复兴门-东单)", ((EditText) form.findViewById(R.id.txtFeedback)).getText().toString());

		MapScreen.tap("提交");
		// Submitting without a description shows the emptyinput message, which must be confirmed
		// before typing can go on.
		assertTrue(AppHost.texts().contains(form.getString(R.string.act_errback_emptyinput)));
		MapScreen.tap(form.getString(R.string.alert_button_confirm));
		((EditText) form.findViewById(R.id.txtTel)).setText("末班车时间不对");
		MapScreen.tap("提交");
		MapScreen.await(form.getString(R.string.act_errback_submitok));
	}
}
