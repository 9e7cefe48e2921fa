package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.autonavi.amap.R;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void theVersionCheckOffersTheServersNewVersionAndTheRowsReachSmsAndPhone() {
		MapScreen.open();
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("设置");
		MapScreen.tap(R.id.about);
		final AboutActivity about = (AboutActivity) AppHost.current();
		MapScreen.tap(R.id.version_check_layout);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.texts().contains(about.getString(R.string.Update));
			}
		}));
		assertTrue(AppHost.texts().contains("新版本:离线地图下载更快,公交换乘更准"));
		MapScreen.tap(about.getString(R.string.Cancel));

		MapScreen.tap(about.getString(R.string.share_software));
		MapScreen.tap(about.getString(R.string.call_service));
		Intent sms = AppHost.toOthers.get(0);
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").contains("示例地图"));
		assertEquals("tel:4000000000", AppHost.toOthers.get(1).getDataString());
	}
}
