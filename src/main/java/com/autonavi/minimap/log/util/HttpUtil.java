/*
 * Downloads the whole response of a URL into a byte array, in one of two ways: a plain read, or
 * writing a request body first and then reading the reply. Both paths end in getStreamData, which
 * drains the stream to its end and closes it. Each call first sets the process-wide sun.net
 * default connect and read timeout properties: 10 s for the plain read and 60 s for the
 * request-body path. Whichever call ran last decides the values seen by later connections.
 */
package com.autonavi.minimap.log.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class HttpUtil {
	/**
	 * 把一个流里的数据转成byte数组
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private static byte[] getStreamData(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bufferByte = new byte[256];
		byte[] btemp = null;
		int downloadSize = 0;
		while (true) {
			// read returns -1 only at end of stream, so the loop keeps going through any short
			// reads.
			int readCount = is.read(bufferByte);
			if (readCount > -1) {
				downloadSize += readCount;
				out.write(bufferByte, 0, readCount);
				out.flush();
			} else {
				break;
			}
		}
		btemp = out.toByteArray();
		out.close();
		// The caller's stream is closed here too, so it cannot be read again after this returns.
		is.close();
		return btemp;
	}
	
	/**
	 * 从指定的url下载数据
	 * 
	 * @param url
	 * @return
	 * @throws IOException
	 */
	public static byte[] getURLData(String url) throws IOException {
		byte[] btemp = null;
		// Values are in milliseconds (10000 = 10 s) and are set as system properties for the whole
		// process, not on this one connection.
		System.setProperty("sun.net.client.defaultConnectTimeout", "10000");
		System.setProperty("sun.net.client.defaultReadTimeout", "10000");
		URL imageURL = new URL(url);
		URLConnection c = imageURL.openConnection();
		btemp = getStreamData(c.getInputStream());
		return btemp;
	}
	
	public static byte[] getURLData(String url, String request)
			throws IOException {
		// getBytes() encodes the string with the platform default charset.
		return getURLData(url, request.getBytes());
	}

	public static byte[] getURLData(String url, byte[] request)
			throws IOException {
		byte[] btemp = null;
		InputStream is = getInputStream(url, request);
		btemp = getStreamData(is);
		return btemp;
	}

	private static InputStream getInputStream(String url, byte[] request)
			throws IOException {

		// 60000 ms = 60 s; this replaces the 10 s values set by the one-argument getURLData for
		// any connection opened afterwards.
		System.setProperty("sun.net.client.defaultConnectTimeout", "60000");
		System.setProperty("sun.net.client.defaultReadTimeout", "60000");
		URL imageURL = new URL(url);
		URLConnection conn = imageURL.openConnection();
		// Output must be enabled before getOutputStream is called; on an HTTP URL this also turns
		// the request into a POST.
		conn.setDoOutput(true);
		conn.setDoInput(true);
		OutputStream os = conn.getOutputStream();
		os.write(request);
		os.flush();

		// Asking for the input stream after the body is written completes the exchange and returns
		// the response body for getStreamData to drain.
		return conn.getInputStream();
	}

}
