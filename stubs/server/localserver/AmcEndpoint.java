/*
 * Push channel (amc_url), as the app's MsgProtocal108 writes it: a POST with the form fields ver,
 * msg (a JSON array, Base64 when p ends in base64), p and t, multipart with the part "file" for a
 * file message. init hands out a token with the tag table of data/amc_tags.txt and the heartbeat
 * intervals; a heartbeat of a signed-in user gives GroupEndpoint his position and, while he shows
 * others, is answered with a push (tag "location") of the friends who share theirs with him; a
 * "log" or "pos" message keeps its zip and answers succ, and a file that is no zip is refused (400);
 * a "traffic" or "layer" message is an SNS query, answered by SnsEndpoint.
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class AmcEndpoint implements Endpoint {
	/** the files kept, by tag, and the names of those refused */
	public static final Map<String, List<byte[]>> files = new HashMap<String, List<byte[]>>();
	public static final List<String> refused = new ArrayList<String>();

	public void answer(Call call) throws Exception {
		String msg = call.param("msg");
		if (String.valueOf(call.param("p")).endsWith("base64")) {
			msg = new String(java.util.Base64.getDecoder().decode(msg), "UTF-8");
		}
		JSONArray in = new JSONArray(msg);
		JSONArray out = new JSONArray();
		for (int i = 0; i < in.length(); i++) {
			JSONObject e = in.getJSONObject(i);
			String tag = e.getString("tag");
			if (tag.equals("mc") && e.getString("ac").equals("init")) {
				out.put(init());
			} else if (tag.equals("mc") && e.getString("ac").equals("heart")) {
				heart(e.getJSONObject("param"), out);
			} else if (tag.equals("log") || tag.equals("pos")) {
				byte[] zip = call.file("file");
				synchronized (files) {
					if (zip == null || zip.length < 2 || zip[0] != 'P' || zip[1] != 'K') {
						refused.add(e.optString("file"));
						call.send(400, "text/plain", new byte[0]);
						return;
					}
					if (!files.containsKey(tag)) {
						files.put(tag, new ArrayList<byte[]>());
					}
					files.get(tag).add(zip);
				}
				out.put(reply(e, new JSONObject().put("result", "succ")));
			} else if (tag.equals("traffic") || tag.equals("layer")) {
				out.put(reply(e, SnsEndpoint.push(new JSONObject(e.getString("body")))));
			} else {
				out.put(reply(e, new JSONObject().put("result", "fail").put("desc", "no module for " + tag)));
			}
		}
		call.json(out);
	}

	private static JSONObject reply(JSONObject e, JSONObject response) throws Exception {
		return new JSONObject().put("id", e.getLong("id")).put("tag", e.getString("tag")).put("response", response);
	}

	private static JSONObject init() throws Exception {
		JSONArray tags = new JSONArray();
		for (String[] f : Data.rows("amc_tags.txt")) {
			tags.put(new JSONObject().put("name", f[0]).put("instant", f[1].equals("1"))
					.put("trycount", Integer.parseInt(f[2])).put("ttl", Integer.parseInt(f[3])));
		}
		JSONObject setting = new JSONObject().put("tag", tags)
				.put("interval", new JSONObject().put("wifi", 30).put("mobile", 60).toString());
		return new JSONObject().put("tag", "mc").put("ac", "init").put("t", UUID.randomUUID().toString())
				.put("setting", setting);
	}

	private static void heart(JSONObject p, JSONArray out) throws Exception {
		String uid = p.optString("uid");
		if (Accounts.check(uid, p.optString("token")) == null) {
			return;
		}
		JSONArray friends = GroupEndpoint.located(uid, p.optString("x"), p.optString("y"));
		if (p.optString("showothers").equals("true")) {
			JSONObject push = new JSONObject().put("tag", "location").put("errcode", 0).put("data", friends);
			out.put(new JSONObject().put("id", 0).put("tag", "location").put("response", push));
		}
	}
}
