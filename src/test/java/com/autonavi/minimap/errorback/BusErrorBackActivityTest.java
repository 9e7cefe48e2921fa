package com.autonavi.minimap.errorback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.autonavi.amap.R;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BusErrorBackActivityTest {

	private static String message() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return ((TextView) dialog.findViewById(R.id.msg)).getText().toString();
	}

	@Test
	public void aLineErrorIsSentOnceItIsDescribed() throws Exception {
		LocalServer.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), BusErrorBackActivity.class);
		intent.putExtra("CityCode", "010");
		intent.putExtra("busName", "1路(复兴门-东单)");
		BusErrorBackActivity activity = Robolectric.buildActivity(BusErrorBackActivity.class, intent).setup().get();
		assertEquals("1路(复兴门-东单)", ((EditText) activity.findViewById(R.id.txtFeedback)).getText().toString());

		activity.findViewById(R.id.feedbacksubmit).performClick();
		assertEquals(activity.getString(R.string.act_errback_emptyinput), message());

		((EditText) activity.findViewById(R.id.txtTel)).setText("末班车时间不对");
		activity.findViewById(R.id.feedbacksubmit).performClick();
		String ok = activity.getString(R.string.act_errback_submitok);
		for (int i = 0; i < 200 && !ok.equals(message()); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(ok, message());
	}
}
