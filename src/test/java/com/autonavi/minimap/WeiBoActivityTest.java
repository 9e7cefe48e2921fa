package com.autonavi.minimap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.autonavi.amap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import host.AppHost;
import localserver.ShareEndpoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeiBoActivityTest {

	/** The phone's gallery: one photo. */
	public static class Gallery extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query rewrites the same 7.jpg and ignores the URI, so repeated queries always
			// return the same path; the name matches the last segment of the URI the test answers
			// with.
			File photo = new File(getContext().getCacheDir(), "7.jpg");
			try {
				FileOutputStream out = new FileOutputStream(photo);
				// Compressing an 800 by 600 blank bitmap at JPEG quality 90 gives a file of real,
				// decodable image bytes.
				Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				// A write failure aborts the query instead of returning the path of a file that
				// was never written.
				throw new IllegalStateException(e);
			}
			// The columns are the caller's projection and the row carries one value, the file
			// path, so the caller must ask for exactly one column: MatrixCursor rejects a row
			// whose length differs from its column count.
			MatrixCursor c = new MatrixCursor(projection);
			c.addRow(new Object[] { photo.getPath() });
			return c;
		}

		/**
		 * Every URI is reported as a JPEG image.
		 */
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void aPlaceIsSharedToABoundMicroblogWithAPhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered before the map opens, so the later photo pick resolves through Gallery.
		Robolectric.setupContentProvider(Gallery.class, "media");
		MapActivity map = MapScreen.open();
		((EditText) map.findViewById(R.id.search_text)).setText("故宫博物");
		MapScreen.tap(R.id.search_submit);
		// Gives the search time to answer before the place's tip is tapped.
		AppHost.run(1000);
		// the one place found shows on the map; its tip opens the detail
		MapScreen.tap(R.id.tip_content);
		MapScreen.tap("分享");
		MapScreen.tap("新浪微博");
		assertTrue(AppHost.current() instanceof WeiBoActivity);
		// Records a screenshot of the binding screen under the name weibo-bind.
		AppHost.shot("weibo-bind");
		((EditText) AppHost.screen().findViewById(R.id.userid)).setText("xiaoming_wb");
		((EditText) AppHost.screen().findViewById(R.id.passwd)).setText("wb123456");
		MapScreen.tap(R.id.registerB);
		// Binding counts as done once the publish button pubB exists; runUntil waits up to 5000
		// and the assertion fails if the button never appears.
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return AppHost.screen().findViewById(R.id.pubB) != null;
			}
		}));
		AppHost.shot("weibo-edit");
		MapScreen.tap(R.id.cameraB);
		MapScreen.tap("从相册选择");
		// The pick is the last intent handed to other apps, and it must be a GET_CONTENT request.
		Intent pick = AppHost.toOthers.get(AppHost.toOthers.size() - 1);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Answering with RESULT_OK and a media URI sends the pick back through the Gallery
		// provider.
		AppHost.answer(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		assertTrue(AppHost.texts().contains("已添加图片"));
		// Declared final so the anonymous condition can read it.
		final int before = ShareEndpoint.published.size();
		MapScreen.tap(R.id.pubB);
		assertTrue(AppHost.runUntil(5000, new AppHost.Condition() {
			public boolean holds() {
				return ShareEndpoint.published.size() > before;
			}
		}));
		// The first entry added after publish was tapped.
		String shared = ShareEndpoint.published.get(before);
		// The entry is pipe-separated: service, bound account, then the message with name, phone,
		// address and a mention, then coordinates beginning with latitude 39.92; passing shared as
		// the message prints the whole entry on failure.
		assertTrue(shared, shared.startsWith("sina|xiaoming_wb|故宫博物院\r\n电话：010-85007421\r\n东城区景山前街4号\r\n@示例导航|39.92"));
		// The place id B0002 must sit between pipes, and the entry must not end in a field of 0.
		assertTrue(shared, shared.contains("|B0002|") && !shared.endsWith("|0"));
	}
}
