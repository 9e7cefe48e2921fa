/*
 * Writes a record with one field of each type to a DBLite store in a user's folder. It then saves
 * a second store under the same name in the cache folder and merges that file into the first.
 * Every check runs on a fresh DBLite over the same folder and name, so only what reached the disk
 * is tested. The merged file comes after the existing records, and deleteData empties the store on
 * disk.
 */
package com.autonavi.minimap.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

@RunWith(RobolectricTestRunner.class)
public class DBLiteTest {

	@Test
	public void favouriteRecordsKeepEveryFieldAndOldFilesAreMergedIn() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		String userDir = new UserDataUtil(context).getUserDir("u1");
		// Written the way PoiSaveFileCookie stores a favourite: newest at index 0.
		DBLite store = new DBLite(context, userDir, "saveCookie");
		// The store is loaded before inserting, so the insert adds to what is already on disk
		// rather than replacing it.
		store.loadData();
		DBRecordItem poi = new DBRecordItem();
		poi.setIntValue("x", 221010326);
		poi.setIntValue("y", -5);
		poi.setStringValue("name", "天安门");
		poi.setStringValue("note", null);
		poi.setDoubleValue("d", 2.5);
		poi.setByteValue("b", new byte[] { 1, -2 });
		// Index 0 puts the record first; the merged one below ends up after it.
		store.insertRecord(poi, 0);
		store.saveToDisk();

		File old = new File(context.getCacheDir(), "saveCookie");
		// This store is never loaded, so it holds only the one record written here.
		DBLite oldStore = new DBLite(context, context.getCacheDir().getPath(), "saveCookie");
		DBRecordItem oldPoi = new DBRecordItem();
		oldPoi.setStringValue("name", "old");
		oldStore.insertRecord(oldPoi, 0);
		oldStore.saveToDisk();

		DBLite reopened = new DBLite(context, userDir, "saveCookie");
		reopened.loadData();
		// appendData writes the merge to disk itself, since the next instance already sees two
		// records.
		reopened.appendData(old);
		DBLite after = new DBLite(context, userDir, "saveCookie");
		after.loadData();
		assertEquals(2, after.getRecordSize());
		DBRecordItem r = after.getRecord(0);
		assertEquals(221010326, r.getIntValue("x", 0));
		assertEquals(-5, r.getIntValue("y", 0));
		assertEquals("天安门", r.getStringValue("name", null));
		// A null string field comes back as an empty string, not as the default passed in.
		assertEquals("", r.getStringValue("note", null));
		assertEquals(2.5, r.getDoubleValue("d", 0), 0);
		assertArrayEquals(new byte[] { 1, -2 }, r.getByteValue("b", null));
		assertEquals("old", after.getRecord(1).getStringValue("name", null));

		after.deleteData();
		DBLite gone = new DBLite(context, userDir, "saveCookie");
		gone.loadData();
		assertEquals(0, gone.getRecordSize());
	}
}
