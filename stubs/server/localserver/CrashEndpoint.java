/*
 * Crash upload (ASS t=crashlog&e=errorpost, POST of the raw zip): the server keeps each upload and
 * answers 200, the only thing CrashHandler reads.
 */
package localserver;

import java.util.ArrayList;
import java.util.List;

public class CrashEndpoint implements Endpoint {
	public static final List<byte[]> uploads = new ArrayList<byte[]>();

	public void answer(Call call) throws Exception {
		byte[] zip = call.body();
		if (!"POST".equals(call.method()) || zip.length == 0) {
			call.send(400, "text/plain", new byte[0]);
			return;
		}
		synchronized (uploads) {
			uploads.add(zip);
		}
		call.send(200, "text/plain", "ok".getBytes("UTF-8"));
	}
}
