package com.autonavi.minimap.errorback;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.log.log.LogRecorder;

import localserver.Data;
import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PosErrorBackActivityTest {

	@Test
	public void aPoiErrorReportCarriesTheChosenErrorType() throws Exception {
		LocalServer.start();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// a device with an IMEI, and the usage log MapStatic starts
		shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		LogRecorder.getInstance().setContext(activity.getApplication());
		Data.Poi p = Data.pois.get(0);
		POI poi = new POI();
		poi.setmName(p.name, true);
		poi.mId = p.id;
		poi.mCityCode = p.code;
		// as the POI detail's error button does
		Intent intent = new Intent();
		intent.putExtra("errbacktype", "pos");
		intent.putExtra("atmenu", "posdetail");
		intent.putExtra("POI", poi);
		new PosErrorBackActivity(intent, activity);

		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals(8, types.getCount());
		shadowOf(types).performItemClick(3);
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		TextView told = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.msg);
		assertEquals(activity.getString(R.string.act_errback_submitok), told.getText().toString());
	}
}
