/*
 * Parses the voice-file reply into url and size, and persists the whole object by Java
 * serialization as TTSDown.dat, so that currentSize survives a restart. ReadTTSDownFile and
 * SaveTTSDownFile find that file through the same Tts.GetFilePath directory.
 */
package com.autonavi.minimap.protocol.ass;

import android.content.Context;

import com.autonavi.minimap.protocol.ASSResponsor;
import com.iflytek.tts.TtsService.Tts;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.json.JSONObject;

/**
 * 语音数据文件应答: where the voice data file lies and its size. Kept beside the voice file as the
 * download record, with the bytes fetched so far, so that a download goes on where it stopped and
 * Tts can tell a whole file from a part.
 */
public class AssTTSFile_Responsor extends ASSResponsor {
	private static final long serialVersionUID = 1L;
	private static final String RECORD_NAME = "TTSDown.dat";
	public String url;
	public int size;
	public int currentSize;

	@Override
	public void parseData(JSONObject root) {
		url = root.optString("url", null);
		// optInt leaves size 0 when the key is missing. Parsing never touches currentSize, so it
		// keeps whatever the caller stored.
		size = root.optInt("size");
	}

	/**
	 * 读取下载记录, null when there is none or it cannot be read.
	 */
	public static AssTTSFile_Responsor ReadTTSDownFile(Context aContext) {
		File f = new File(Tts.GetFilePath(aContext), RECORD_NAME);
		if (!f.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(f));
			try {
				// Any read or cast failure, such as a record of an incompatible class, is
				// swallowed and returns null, the same as a missing file.
				return (AssTTSFile_Responsor) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * 保存下载记录
	 */
	public void SaveTTSDownFile(Context aContext) throws Exception {
		File path = new File(Tts.GetFilePath(aContext));
		// The directory is created first so the stream can be opened on a first save. Errors from
		// opening or writing go to the caller.
		path.mkdirs();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(path, RECORD_NAME)));
		try {
			out.writeObject(this);
		} finally {
			out.close();
		}
	}
}
