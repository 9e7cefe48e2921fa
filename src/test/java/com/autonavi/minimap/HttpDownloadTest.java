package com.autonavi.minimap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import localserver.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloadTest {

	@Test
	public void updateIsDownloadedWholeAndHandedToTheInstaller() throws Exception {
		LocalServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		String url = LocalServer.base() + "/download/amap_update.apk";
		String file = HttpDownload.getSDPath() + "/" + HttpDownload.getFileName(url);
		assertTrue(file, file.startsWith("/"));
		// 6: the file is complete (the installer is opened), 7: the request is over
		final boolean[] seen = new boolean[8];
		new HttpDownload(activity).SendUrl(url, new HttpObserver() {
			public void httpObserverType(int type, long current, long max, String name) {
				if (type >= 0) {
					seen[type] = true;
				}
			}
		}, file);
		for (int i = 0; i < 200 && !(seen[6] && seen[7]); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}

		assertTrue(seen[6]);
		assertArrayEquals(Files.readAllBytes(new File(LocalServer.DATA, "download/amap_update.apk").toPath()),
				Files.readAllBytes(new File(file).toPath()));
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
