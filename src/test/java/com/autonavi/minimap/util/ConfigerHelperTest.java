package com.autonavi.minimap.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigerHelperTest {

	@Test
	public void settingsAssetPointsEveryServerAtThisMachine() {
		ConfigerHelper helper = ConfigerHelper.getInstance(RuntimeEnvironment.getApplication());
		assertTrue(helper.getKeyValue(ConfigerHelper.Ass_Url_Key).startsWith("http://127.0.0.1:"));
		assertTrue(helper.getUserInfoUrl().startsWith("http://127.0.0.1:"));
		assertTrue(helper.getUserInfoUrl().endsWith("/api/api.php"));
		assertEquals("", helper.getKeyValue("no_such_key"));
		assertTrue(helper.getPoiUrl().contains("/ver/1.0/poi/"));
	}
}
