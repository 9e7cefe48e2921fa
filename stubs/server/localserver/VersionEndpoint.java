/*
 * Version check (MPS t=version), the payload MpsVersionCheckResponsor reads: a new version is
 * offered when data/version.txt names a higher one than the client's `div`.
 */
package localserver;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public class VersionEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		Map<String, String> v = version();
		Bin out = new Bin();
		if (newer(v.get("version"), call.param("div"))) {
			String url = LocalServer.base() + "/download/" + v.get("file");
			out.i(1).str(v.get("desc")).str(url).str(url);
		} else {
			out.i(0);
		}
		call.mps(out.pkg());
	}

	/** data/version.txt: its name and value lines. */
	static Map<String, String> version() throws Exception {
		Map<String, String> v = new HashMap<String, String>();
		for (String line : Files.readAllLines(new File(LocalServer.DATA, "version.txt").toPath())) {
			if (!line.startsWith("#")) {
				v.put(line.substring(0, line.indexOf('\t')), line.substring(line.indexOf('\t') + 1));
			}
		}
		return v;
	}

	/** Compares dotted version numbers; a client that sends none is older. */
	static boolean newer(String offered, String client) {
		if (client == null || client.length() == 0) {
			return true;
		}
		String[] a = offered.split("\\."), b = client.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int x = i < a.length ? Integer.parseInt(a[i]) : 0;
			int y = i < b.length && b[i].length() > 0 ? Integer.parseInt(b[i]) : 0;
			if (x != y) {
				return x > y;
			}
		}
		return false;
	}
}
