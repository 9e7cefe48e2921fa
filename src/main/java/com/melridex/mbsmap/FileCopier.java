/*
 * Copies a file in 1024-byte chunks. It returns true when the copy completes and false if opening,
 * reading or writing throws. Both streams are closed in finally, and errors while closing are
 * ignored.
 */
package com.melridex.mbsmap;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one file to another path.
 */
public final class FileCopier {
	public static boolean copyFile(String source, String target) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(source);
			out = new FileOutputStream(target);
			byte[] buffer = new byte[1024];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
	}
}
