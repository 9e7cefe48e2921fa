/*
 * Short links (ASS t=shorturl: flag 1 with a long url makes a short one, flag 0 with a short url
 * gives the long one back), in the form AssShortURLResponsor reads. The links made are kept while
 * the server runs; an unknown short link is error 1.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ShortUrlEndpoint implements Endpoint {
	static final String PATH = "/s/";
	private static final List<String> links = new ArrayList<String>();

	/** The short link of a long one. */
	static String shorten(String url) {
		synchronized (links) {
			if (!links.contains(url)) {
				links.add(url);
			}
			return LocalServer.base() + PATH + Integer.toString(links.indexOf(url), 36);
		}
	}

	public void answer(Call call) throws Exception {
		String url = call.param("url") == null ? "" : call.param("url");
		JSONObject root = new JSONObject();
		if (call.intParam("flag", 1) == 1) {
			call.ass(root.put("url", shorten(url)), 0, "");
			return;
		}
		int at = url.lastIndexOf(PATH);
		int n = -1;
		try {
			n = Integer.parseInt(url.substring(at + PATH.length()), 36);
		} catch (Exception e) {
		}
		synchronized (links) {
			if (at < 0 || n < 0 || n >= links.size()) {
				call.ass(root, 1, "");
				return;
			}
			call.ass(root.put("url", links.get(n)), 0, "");
		}
	}
}
