/*
 * Builds version 108 requests as a JSON array of objects. When transfer is base64, the array text
 * is UTF-8 encoded and then Base64-encoded without line breaks. Every Encode variant builds each
 * entry through element and finishes through pack. Queue encoding skips ids whose sender is no
 * longer in the queue, so the array can be shorter than ids. Decode reads the answer as a plain
 * JSON array and turns any malformed answer into an empty result.
 */
package com.autonavi.amessage.protocal;

import android.util.Base64;

import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.intf.IMsgProtocal;
import com.autonavi.amessage.msg.TextMessage;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgReceive;
import com.autonavi.amessage.queue.MsgSend;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 协议 108. The "msg" field is a JSON array, Base64 when the format says so:
 * init {"tag":"mc","ac":"init"}; heartbeat {"tag":"mc","ac":"heart","t":token,"ping":ms,"param":{..}};
 * a message {"id":id,"tag":tag,"body":text} or, for a file, {"id":id,"tag":tag,"file":name}.
 * An answer is a JSON array of {"id":id (0 for a push),"tag":tag,"response":..}; the answer to
 * init is read by HeartBeatProcessor itself.
 */
public class MsgProtocal108 implements IMsgProtocal {

	public String getVersion() {
		return "108";
	}

	/**
	 * A JSONException leaves the object partly filled rather than failing the request. A file is
	 * named only by the last part of its path, e.g. a/b/log.txt gives log.txt.
	 */
	private JSONObject element(Long id, IAMessage message) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("id", id);
			jo.put("tag", message.tag());
			if (message.isText())
				jo.put("body", ((TextMessage) message).getText());
			else
				jo.put("file", new File(message.FileName()).getName());
		} catch (JSONException e) {
		}
		return jo;
	}

	private String pack(JSONArray ja, MsgFormat format) {
		String text = ja.toString();
		if (format.transfer == MsgFormat.Transfer.base64) {
			try {
				// NO_WRAP keeps the Base64 text on one line with no newline characters.
				text = Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
			} catch (UnsupportedEncodingException e) {
			}
		}
		return text;
	}

	public String Encode(MsgQueue queue, Long[] ids, MsgFormat format) {
		JSONArray ja = new JSONArray();
		for (int i = 0; i < ids.length; i++) {
			MsgSend sender = queue.getMessageSend(ids[i]);
			if (sender != null)
				ja.put(element(ids[i], sender.AMessage));
		}
		return pack(ja, format);
	}

	public String Encode(Long id, MsgSend sender, MsgFormat format) {
		return pack(new JSONArray().put(element(id, sender.AMessage)), format);
	}

	public String Encode(IAMessage message, MsgFormat format) {
		// A message sent outside the queue carries id 0.
		return pack(new JSONArray().put(element(0L, message)), format);
	}

	public String Encode(String tag, String body, MsgFormat format) {
		// The tag and body are wrapped in a TextMessage, so they are encoded exactly like a queued
		// text with id 0.
		return pack(new JSONArray().put(element(0L, new TextMessage(tag, body))), format);
	}

	public String HeartBeat(String token, Long ping, MsgFormat format, Map<String, String> params) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("tag", "mc");
			jo.put("ac", "heart");
			jo.put("t", token);
			jo.put("ping", ping);
			jo.put("param", new JSONObject(params));
		} catch (JSONException e) {
		}
		return pack(new JSONArray().put(jo), format);
	}

	public String BuildInit(MsgFormat format) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("tag", "mc");
			jo.put("ac", "init");
		} catch (JSONException e) {
		}
		return pack(new JSONArray().put(jo), format);
	}

	public MsgReceive[] Decode(String response) {
		try {
			JSONArray ja = new JSONArray(response);
			MsgReceive[] receives = new MsgReceive[ja.length()];
			for (int i = 0; i < receives.length; i++) {
				JSONObject jo = ja.getJSONObject(i);
				// optLong fills a missing id with 0, and optString fills a missing tag or response
				// with an empty string, so an entry without an id reads as id 0.
				receives[i] = new MsgReceive(jo.optLong("id"), jo.optString("tag"), jo.optString("response"));
			}
			return receives;
		} catch (Exception e) {
			return new MsgReceive[0];
		}
	}
}
