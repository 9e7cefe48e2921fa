package com.autonavi.minimap.log.pos;

import android.content.Context;
import android.location.Location;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Records the GPS track: while recording, each GPS fix is appended to pos.log in the app's files
 * as one line "time,longitude,latitude,speed,bearing,accuracy". Network fixes (null) are not
 * recorded.
 */
public class PosRecorder {
	private static PosRecorder instance = null;
	private static boolean recording = false;

	private File mFile;

	public static synchronized PosRecorder getInstance(Context context) {
		if (instance == null) {
			instance = new PosRecorder(context);
		}
		return instance;
	}

	private PosRecorder(Context context) {
		mFile = new File(context.getFilesDir(), "pos.log");
	}

	public void startRecord() {
		recording = true;
	}

	public static void stopRecord() {
		recording = false;
	}

	public synchronized void setLocation(Location location) {
		if (!recording || location == null) {
			return;
		}
		try {
			FileWriter out = new FileWriter(mFile, true);
			out.write(location.getTime() + "," + location.getLongitude() + ","
					+ location.getLatitude() + "," + location.getSpeed() + ","
					+ location.getBearing() + "," + location.getAccuracy() + "\n");
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Zips file into file's path plus ".zip" beside it and returns that path.
	 */
	public static String fileZip(File file) throws IOException {
		String zipPath = file.getPath() + ".zip";
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath));
		zos.putNextEntry(new ZipEntry(file.getName()));
		FileInputStream fis = new FileInputStream(file);
		byte[] buffer = new byte[2048];
		int len;
		while ((len = fis.read(buffer)) != -1) {
			zos.write(buffer, 0, len);
		}
		fis.close();
		zos.close();
		return zipPath;
	}
}
