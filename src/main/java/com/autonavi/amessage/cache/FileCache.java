/*
 * Persists the send queue's pending messages across restarts: SaveCache writes those still
 * waiting, and LoadCache adds each saved entry back to a queue as a new message.
 */
package com.autonavi.amessage.cache;

import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.msg.FileMessage;
import com.autonavi.amessage.msg.TextMessage;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgSend;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息缓存: the messages not yet sent, kept in the file amc_queue of the cache directory
 * as [{"tag","body"} or {"tag","file"}] so that they are sent after a restart
 */
public class FileCache {
	private static final String FILE = "amc_queue";

	public static void LoadCache(MsgQueue queue, Setting setting, String dir) {
		// A missing file or bad JSON is silently ignored; entries read before a failing one stay
		// queued.
		try {
			File file = new File(dir, FILE);
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			in.read(data);
			in.close();
			JSONArray ja = new JSONArray(new String(data, "UTF-8"));
			for (int i = 0; i < ja.length(); i++) {
				JSONObject jo = ja.getJSONObject(i);
				// An entry with a file key becomes a FileMessage; any other must have tag and
				// body.
				if (jo.has("file"))
					queue.addSend(new FileMessage(jo.getString("tag"), jo.getString("file")));
				else
					queue.addSend(new TextMessage(jo.getString("tag"), jo.getString("body")));
			}
		} catch (Exception e) {
		}
	}

	public static void SaveCache(MsgQueue queue, Setting setting, String dir) {
		try {
			JSONArray ja = new JSONArray();
			Long[] ids = queue.LoadKeys();
			for (int i = 0; i < ids.length; i++) {
				MsgSend sender = queue.getMessageSend(ids[i]);
				// Skips messages already done or answered, so only those still waiting are
				// written.
				if (sender == null || sender.CanDelete() || sender.AMessage.response() != null)
					continue;
				IAMessage message = sender.AMessage;
				JSONObject jo = new JSONObject();
				jo.put("tag", message.tag());
				if (message.isText())
					jo.put("body", ((TextMessage) message).getText());
				else
					jo.put("file", message.FileName());
				ja.put(jo);
			}
			// Opened only after the array is built, so a failure while collecting leaves the
			// previous file intact; the write replaces it whole.
			FileOutputStream out = new FileOutputStream(new File(dir, FILE));
			out.write(ja.toString().getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
		}
	}
}
