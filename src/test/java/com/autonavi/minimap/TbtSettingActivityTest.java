/*
 * Drives the map screen to check two things: turning on the radio entry makes RTTapi.GetRTTType
 * report it as on, and a report spoken through the engine appears in the spoken-traffic history.
 * Before the map opens, storage is mounted and the static history list and its file path are
 * reset, because both statics outlive a single test. The history list is cleared a second time
 * just before the history screen opens, so the text asserted there was written by the earlier
 * steps.
 */
package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.CheckBox;

import com.autonavi.amap.R;
import com.autonavi.minimap.rttapi.RTTapi;
import com.autonavi.navi.AutoNaviEngine;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TbtSettingActivityTest {

	@Test
	public void theMapsRadioButtonTurnsTheRadioOnAndItsSpokenTrafficIsListed() {
		// the device has an SD card, where the history is kept
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// a new process: the spoken history and its file's path are statics
		RTTConnectoHistoryActivity.TrafficInfoArray.clear();
		// Assigned after the storage state is set to mounted, because GetSdPath is called here and
		// the path it yields is kept in a static for the rest of the process.
		RTTConnectoHistoryActivity.HISTORY_FILE = RTTConnectoHistoryActivity.GetSdPath() + "/autonavi/RTTHistory.txt";
		MapActivity map = MapScreen.open();
		// the radio button shows once the display settings ask for it
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("设置");
		MapScreen.tap(R.id.display_setting);
		MapScreen.tap(R.id.tbt_btn_setting);
		// The first back tap leaves the turn-by-turn settings and the second leaves the display
		// settings, which returns to the map where the radio entry is tapped.
		MapScreen.tap(R.id.view_back_btn);
		MapScreen.tap(R.id.view_back_btn);
		MapScreen.tap("电台");
		// GetRTTType takes the map activity and must be true once the radio entry has been chosen.
		assertTrue(RTTapi.GetRTTType(map));
		// the engine's radio speaks a report (the stand-in engine has no traffic of its own)
		AutoNaviEngine.getInstance().playNaviSound(2, "前方东长安街拥堵");
		MapScreen.tap(R.id.btn_more);
		MapScreen.tap("设置");
		MapScreen.tap(R.id.tbt_setting);
		// The TTS checkbox in the turn-by-turn settings must be checked after the radio was
		// switched on.
		assertTrue(((CheckBox) AppHost.current().findViewById(R.id.checkbox_tts)).isChecked());
		// the history is read back from the stored file
		RTTConnectoHistoryActivity.TrafficInfoArray.clear();
		MapScreen.tap(R.id.tts_his_setting);
		// Index 2 of the visible texts is where the first history entry sits, so any extra label
		// above the list shifts this index.
		assertEquals("前方东长安街拥堵", AppHost.texts().get(2));
	}
}
