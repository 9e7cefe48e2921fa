/*
 * Puts floor logos into image views. downloadFloorLogo shows the placeholder first, asks
 * SingletonFloorManager for the slot's logo URL and starts an ImageLoadTask for it, keeping the
 * task in pendingTasks. downloadBitmap turns a URL into a bitmap. It looks for a saved copy at the
 * path RootDirManager gives, and otherwise fetches the URL through MapHelper and saves the data
 * there.
 */
package com.melridex.mbsmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * Loads the floor logos of the current mall into image views, keeping each one under the root
 * directory so that it is fetched only once.
 */
public class MBSImageDownloader {
	/**
	 * Created on the first download, and every started task is added to it.
	 */
	public ArrayList<ImageLoadTask> pendingTasks = null;
	public Marker marker = null;
	private int imageNo = 0;

	public MBSImageDownloader() {
	}

	/**
	 * The image shown until the logo has loaded, and when there is none.
	 */
	public void setImageNo(int resId) {
		imageNo = resId;
	}

	/**
	 * Logo slot index of the floor list: four per floor. An empty slot keeps the placeholder.
	 */
	public void downloadFloorLogo(int index, ImageView imageView) {
		// The placeholder is set before the lookup, so a slot with no URL still shows it. A value
		// of zero leaves the view untouched.
		if (imageNo != 0) {
			imageView.setImageResource(imageNo);
		}
		String url = SingletonFloorManager.getInstance().getIconURLforPostion(index);
		if (url == null) {
			return;
		}
		ImageLoadTask task = new ImageLoadTask(this, imageView);
		if (pendingTasks == null) {
			pendingTasks = new ArrayList<ImageLoadTask>();
		}
		pendingTasks.add(task);
		task.execute(new String[] {url});
	}

	/**
	 * The saved copy when there is one, else the image fetched and saved. Null on failure.
	 */
	public Bitmap downloadBitmap(String url) {
		String path = RootDirManager.getLogoPath(url);
		// A saved copy means no network use.
		if (path != null && new File(path).exists()) {
			return BitmapFactory.decodeFile(path);
		}
		RequestStatus status = new RequestStatus();
		InputStream is = MapHelper.fetchUrl(url, status);
		if (is == null) {
			return null;
		}
		// Anything but HTTP 200 counts as a failure: the stream is closed and nothing is decoded.
		if (status.httpCode != 200) {
			try {
				is.close();
			} catch (IOException e) {
			}
			return null;
		}
		if (path == null) {
			// With no place to save, the image is decoded straight from the stream, so the next
			// call fetches it again.
			return BitmapFactory.decodeStream(is);
		}
		// The image is saved first and then decoded from the file, so later calls take the
		// saved-copy branch above.
		MapHelper.saveStream(path, is);
		return BitmapFactory.decodeFile(path);
	}
}
