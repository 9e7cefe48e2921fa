/*
 * The share server (<wburl>sharing/): accesstoken binds a microblog account of data/weibo.txt
 * (provider, username, password) and hands out a token and secret for it; update publishes a
 * status (with an optional picture part pic) for the accounts whose tokens it is given. The
 * answers are the XML that WeiBoDB reads: <weibo code="200" .../>, or code 400 with a msg.
 */
package localserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShareEndpoint implements Endpoint {
	/** token|secret -> provider|name; the statuses published: provider|name|status|lat|long|poi_id|picture size */
	private static final Map<String, String> tokens = new HashMap<String, String>();
	public static final List<String> published = new ArrayList<String>();

	public void answer(Call call) throws Exception {
		String xml;
		synchronized (tokens) {
			if (call.path().endsWith("/accesstoken")) {
				String provider = call.param("provider");
				if (Accounts.weibo(provider, call.param("username"), call.param("password")) == null) {
					xml = error("用户名或密码错误");
				} else {
					String token = UUID.randomUUID().toString().replace("-", "");
					String secret = UUID.randomUUID().toString().replace("-", "");
					tokens.put(token + "|" + secret, provider + "|" + call.param("username"));
					xml = "<weibo code=\"200\" provider=\"" + provider + "\" token=\"" + token + "\" secret=\"" + secret + "\"/>";
				}
			} else {
				String account = tokens.get(call.param("accecss_token[]") + "|" + call.param("accecss_token_secret[]"));
				String status = call.param("status");
				if (account == null || !account.startsWith(call.param("provider[]") + "|")) {
					xml = error("授权已失效,请重新绑定");
				} else if (status == null || status.trim().length() == 0) {
					xml = error("内容不能为空");
				} else {
					byte[] pic = call.file("pic");
					published.add(account + "|" + status + "|" + call.param("lat") + "|" + call.param("long") + "|"
							+ call.param("poi_id") + "|" + (pic == null ? 0 : pic.length));
					xml = "<weibo code=\"200\"/>";
				}
			}
		}
		call.send(200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml).getBytes("UTF-8"));
	}

	private static String error(String msg) {
		return "<weibo code=\"400\" msg=\"" + msg + "\"/>";
	}
}
