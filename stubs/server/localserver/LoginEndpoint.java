/*
 * Login and update check (ASS t=login: type check or auto), in the form AssLoginResponsor reads: a
 * new version is offered as by the MPS version check (data/version.txt against the client's div),
 * with its download link, and the layers' last change time of data/version.txt. There are no
 * themes to offer.
 */
package localserver;

import java.util.Map;

import org.json.JSONObject;

public class LoginEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		Map<String, String> v = VersionEndpoint.version();
		JSONObject root = new JSONObject();
		boolean newer = VersionEndpoint.newer(v.get("version"), call.param("div"));
		root.put("hasnewversion", newer).put("hasnewtheme", false).put("layerupdatetime", v.get("layers"));
		if (newer) {
			String url = LocalServer.base() + "/download/" + v.get("file");
			root.put("desc", v.get("desc")).put("durl", url).put("iurl", url);
		}
		call.ass(root, 0, "");
	}
}
