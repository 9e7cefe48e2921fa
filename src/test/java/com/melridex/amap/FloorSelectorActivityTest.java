package com.melridex.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.R;

import java.util.concurrent.Executor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FloorSelectorActivityTest {

	/**
	 * Started as POI detail starts it. The indoor server is not reachable (the device is offline,
	 * so nothing leaves this machine) and nothing is cached: the request ends in the failure message.
	 */
	@Test
	public void floorListRequestWithoutServerShowsFailure() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable command) {
				command.run();
			}
		});
		Intent intent = new Intent(app, FloorSelectorActivity.class);
		intent.putExtra("mallId", "B000A7BM4H");
		intent.putExtra("mallName", "Sun Mall");
		intent.putExtra("cityCode", "010");

		FloorSelectorActivity activity = Robolectric.buildActivity(FloorSelectorActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("Sun Mall", ((TextView) activity.findViewById(R.id.titlebar_text)).getText().toString());
		assertEquals("获取数据失败！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, activity.findViewById(R.id.floor_selector_layout_progress_bar).getVisibility());
		assertNull(((ListView) activity.findViewById(R.id.floor_list)).getAdapter());
	}
}
