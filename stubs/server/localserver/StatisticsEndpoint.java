/*
 * Statistics from web pages (<wburl>api/rpt: url, the page's path from /web/ on, mid, the device
 * id, and type, what the page counts). A report with a type is kept; one without gets errcode 1.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StatisticsEndpoint implements Endpoint {
	public static final List<String> received = new ArrayList<String>();

	public void answer(Call call) throws Exception {
		String type = call.param("type");
		if (type == null || type.length() == 0) {
			call.json(new JSONObject().put("errcode", 1));
			return;
		}
		synchronized (received) {
			received.add(type + " " + call.param("url"));
		}
		call.json(new JSONObject().put("errcode", 0));
	}
}
