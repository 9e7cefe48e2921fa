/*
 * One request to the local replacement server: its parameters (query and form body) and the reply
 * frames the app's readers take (ASS JSON, ASS and MPS binary frames, plain JSON, raw bytes).
 */
package localserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class Call {
	private final HttpExchange exchange;
	private final Map<String, String> params = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private byte[] body;

	Call(HttpExchange exchange) {
		this.exchange = exchange;
		try {
			read(exchange.getRequestURI().getRawQuery());
			String type = exchange.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				read(new String(body(), "UTF-8"));
			} else if (type != null && type.startsWith("multipart/form-data")) {
				multipart(type.substring(type.indexOf("boundary=") + 9).split(";")[0]);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private void read(String query) throws Exception {
		if (query == null) {
			return;
		}
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** multipart/form-data: the parts with a file name are files, the others parameters */
	private void multipart(String boundary) throws Exception {
		String text = new String(body(), "ISO-8859-1");
		for (String part : text.split(Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			byte[] value = part.substring(head + 4, part.length() - 2).getBytes("ISO-8859-1");
			if (part.substring(0, head).contains("filename=")) {
				files.put(name.group(1), value);
			} else {
				params.put(name.group(1), new String(value, "UTF-8"));
			}
		}
	}

	/** A file part of a multipart request, null when absent. */
	public byte[] file(String name) {
		return files.get(name);
	}

	public String path() {
		return exchange.getRequestURI().getPath();
	}

	public String method() {
		return exchange.getRequestMethod();
	}

	public String header(String name) {
		return exchange.getRequestHeaders().getFirst(name);
	}

	/** A query or form parameter, null when absent. */
	public String param(String name) {
		return params.get(name);
	}

	public int intParam(String name, int otherwise) {
		String v = params.get(name);
		return v == null || v.length() == 0 ? otherwise : Integer.parseInt(v.trim());
	}

	/** A form field holding JSON (the SNS and SSO servers' `body` or `query`). */
	public JSONObject jsonParam(String name) throws JSONException {
		return new JSONObject(params.get(name));
	}

	public byte[] body() throws Exception {
		if (body == null) {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			body = out.toByteArray();
		}
		return body;
	}

	private boolean gzip() {
		return "gzip".equals(param("encoding"));
	}

	private static byte[] gzip(byte[] data) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream z = new GZIPOutputStream(out);
		z.write(data);
		z.close();
		return out.toByteArray();
	}

	/** ASS JSON reply: the root carries result (0 = ok) and message; gzip'd when the request asks. */
	public void ass(JSONObject root, int result, String message) throws Exception {
		root.put("result", result);
		root.put("message", message);
		byte[] data = root.toString().getBytes("UTF-8");
		send(200, "application/json; charset=utf-8", gzip() ? gzip(data) : data);
	}

	/** ASS binary reply (the car route): [int flag=0][int code][byte 0][int zipped][int unzipped][payload]. */
	public void assBinary(int code, byte[] payload) throws Exception {
		Bin out = new Bin().i(0).i(code).b(0);
		sizes(out, payload);
		send(200, "application/octet-stream", out.toByteArray());
	}

	/** MPS reply: [int flag=0][int code=0][int zipped][int unzipped][payload], as MNNetDataProvider reads it. */
	public void mps(byte[] payload) throws Exception {
		Bin out = new Bin().i(0).i(0);
		sizes(out, payload);
		send(200, "application/octet-stream", out.toByteArray());
	}

	/** MPS error reply: [int flag=0][int code>0][short n][utf8 desc]. */
	public void mpsError(int code, String desc) throws Exception {
		send(200, "application/octet-stream", new Bin().i(0).i(code).str(desc).toByteArray());
	}

	private void sizes(Bin out, byte[] payload) throws Exception {
		byte[] data = gzip() ? gzip(payload) : payload;
		out.i(data.length).i(payload.length).write(data);
	}

	/** Plain JSON reply (SNS, SSO, push channel). */
	public void json(Object root) throws Exception {
		send(200, "application/json; charset=utf-8", root.toString().getBytes("UTF-8"));
	}

	public void send(int status, String type, byte[] data) throws Exception {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		OutputStream out = exchange.getResponseBody();
		out.write(data);
		out.close();
	}

	public HttpExchange exchange() {
		return exchange;
	}

	void close() {
		exchange.close();
	}
}
