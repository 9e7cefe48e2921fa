/*
 * Holds one city's offline map download. It keeps DownCity's fields plus the local and remote byte
 * counts, the schedule value and the offered newVersion. saveJSONObjectToFile writes all of these
 * as one JSON object into a .dt file next to the package path from getFileName.
 * readFileToJSONObject reads the same keys back into an item, so the pair round-trips a task
 * between runs. IsNewVersion compares the stored version with an offered one.
 */
package com.autonavi.minimap.update;

import android.os.Environment;

import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.util.Log;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;

/**
 * 地图下载任务: one city's offline map package. mState is 0 loading, 1 unzipping, 2 waiting, 3 paused,
 * 4 done. The package downloads to getFileName() (<code>.zip.tmp in the map directory); the task
 * itself is kept beside it in getFileName() + ".dt" as JSON, so that UpdateActivity finds it again.
 */
public class UpdateItem extends DownCity {
	/**
	 * Bytes of the package already on disk. getDownloadedSize and setDownloadedSize read and write
	 * this field.
	 */
	public long lLocalLength = 0;
	public long lRemoteLength = 0;
	public long Schedule = 0;
	public String newVersion = "";
	private int index = 0;

	public UpdateItem() {
		// Every DownCity field starts as null, for an item that readFileToJSONObject fills from a
		// saved task.
		super(null, null, null, null, null, null, null, null);
	}

	public UpdateItem(DownCity city) {
		super(city);
		jianpin = city.jianpin;
	}

	public String getTitle() {
		return getCity();
	}

	public String getUrl() {
		return durl;
	}

	public long getSize() {
		return size;
	}

	public long getDownloadedSize() {
		return lLocalLength;
	}

	public void setDownloadedSize(long size) {
		lLocalLength = size;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/** In the map directory of MapDownloadManager.GetDIR(): VMAP3D for the 3D map, else VMAP. */
	public String getFileName() {
		// The directory depends on the map mode at the moment of the call: GL mode uses
		// /autonavi/VMAP3D/, any other mode /autonavi/VMAP/. A city with code C gives
		// .../autonavi/VMAP/C.zip.tmp.
		String dir = Environment.getExternalStorageDirectory() + (MapContainer.mMode == MapContainer.MODE_GLMAP ? "/autonavi/VMAP3D/" : "/autonavi/VMAP/");
		return dir + getCode() + ".zip.tmp";
	}

	/** Versions are dates (yyyyMMdd...), so the later one is the greater text. */
	public boolean IsNewVersion(String v) {
		// Compares the strings character by character, and a null on either side means not newer.
		// For equal-length digit strings the larger number wins, for example 120 over 119, but 9
		// also ranks above 10.
		return v != null && version != null && v.compareTo(version) > 0;
	}

	public boolean IsNewVersion() {
		return IsNewVersion(newVersion);
	}

	public void saveToFile() {
		saveJSONObjectToFile();
	}

	public void saveJSONObjectToFile() {
		try {
			JSONObject jo = new JSONObject();
			jo.put("province", getProvince());
			jo.put("name", getCity());
			jo.put("code", getCode());
			jo.put("cx", getCx());
			jo.put("cy", getCy());
			jo.put("level", getLevel());
			jo.put("initial", getInitial());
			jo.put("pinyin", getPinyin());
			jo.put("durl", durl);
			jo.put("size", size);
			jo.put("version", version);
			jo.put("newVersion", newVersion);
			jo.put("jianpin", jianpin);
			jo.put("state", mState);
			jo.put("local", lLocalLength);
			jo.put("remote", lRemoteLength);
			jo.put("schedule", Schedule);
			// The task file is the package path plus .dt. mkdirs creates the map directory on
			// first save. Any failure is only logged, so the caller is not told when a save is
			// lost.
			File f = new File(getFileName() + ".dt");
			f.getParentFile().mkdirs();
			FileOutputStream out = new FileOutputStream(f);
			out.write(jo.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.e("UpdateItem", "save " + getCode() + ": " + e);
		}
	}

	/** Text that is not a saved task leaves the item empty (getCode() null). */
	public void readFileToJSONObject(String json) {
		try {
			JSONObject jo = new JSONObject(json);
			// code, name, durl, size, version, state, local, remote and schedule are required, and
			// the read stops at the first one missing. For example, a missing durl leaves code,
			// name and the optional fields set but size, version and state unchanged.
			code = jo.getString("code");
			city = jo.getString("name");
			province = jo.optString("province");
			cx = jo.optString("cx");
			cy = jo.optString("cy");
			level = jo.optString("level");
			initial = jo.optString("initial");
			pinyin = jo.optString("pinyin");
			durl = jo.getString("durl");
			size = jo.getLong("size");
			version = jo.getString("version");
			newVersion = jo.optString("newVersion");
			jianpin = jo.optString("jianpin");
			mState = jo.getInt("state");
			lLocalLength = jo.getLong("local");
			lRemoteLength = jo.getLong("remote");
			Schedule = jo.getLong("schedule");
		} catch (Exception e) {
			Log.e("UpdateItem", "read: " + e);
		}
	}
}
