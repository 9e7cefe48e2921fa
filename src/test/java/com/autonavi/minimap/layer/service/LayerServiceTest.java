/*
 * Opens the map screen and checks that its first start stores the server's layer list and tag map
 * in the cache directory, together with their icons. The test waits until the shared preference
 * "layerupdatetime" is non-empty, treating that as the sign the download finished. It then
 * deserializes the two cache files with read and checks a few entries.
 */
package com.autonavi.minimap.layer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.MapScreen;
import com.autonavi.minimap.layer.cache.LayerItemList;
import com.autonavi.minimap.layer.cache.TagItemMap;
import com.autonavi.minimap.util.AsynImageLoader;

import java.io.FileInputStream;
import java.io.ObjectInputStream;

import host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LayerServiceTest {

	/**
	 * Deserializes one object from a file. The stream is closed in finally even when readObject
	 * throws, and any failure propagates and fails the test.
	 */
	private static Object read(String file) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return in.readObject();
		} finally {
			in.close();
		}
	}

	@Test
	public void theFirstStartKeepsTheServersLayersAndTheirTags() throws Exception {
		MapActivity map = MapScreen.open();
		final SharedPreferences prefs = map.getSharedPreferences("SharedPreferences", 0);
		// runUntil returning false at the 5000 limit fails assertTrue here, before the reads below
		// can hit files that were never written.
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return prefs.getString("layerupdatetime", "").length() > 0;
			}
		}));
		String cache = map.getCacheDir().getAbsolutePath();
		LayerItemList layers = (LayerItemList) read(cache + "\\layer");
		assertEquals(3, layers.mLayerItemList.size());
		assertEquals("美食", layers.mLayerItemList.get(0).mTitle);
		TagItemMap tags = (TagItemMap) read(cache + "\\layertag");
		assertEquals("购物", tags.mTagItemMap.get(2).mName);
		// and their icons, at hand in the picture caches
		assertNotNull(new AsynImageLoader(map).loadBitmap(layers.mLayerItemList.get(0).mLayerIcon));
		assertNotNull(new AsynImageLoader(map).loadBitmap(tags.mTagItemMap.get(2).mTagIcon));
	}
}
