/*
 * Plain downloads of the local replacement server: the files under stubs/server/data/download
 * (offline map packages, the app update), whole or from a `Range: bytes=n-` offset on (206).
 */
package localserver;

import java.io.File;
import java.nio.file.Files;

public class DownloadEndpoint implements Endpoint {
	public void answer(Call call) throws Exception {
		String name = call.path().substring("/download/".length());
		File file = new File(new File(LocalServer.DATA, "download"), name);
		if (name.contains("..") || !file.isFile()) {
			call.send(404, "text/plain", new byte[0]);
			return;
		}
		byte[] data = Files.readAllBytes(file.toPath());
		String range = call.header("Range");
		int from = range == null ? 0 : Integer.parseInt(range.replaceAll("bytes=(\\d+)-.*", "$1"));
		if (from > data.length) {
			call.send(416, "application/octet-stream", new byte[0]);
			return;
		}
		byte[] part = new byte[data.length - from];
		System.arraycopy(data, from, part, 0, part.length);
		if (range != null) {
			call.exchange().getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
		}
		call.send(range == null ? 200 : 206, "application/octet-stream", part);
	}
}
