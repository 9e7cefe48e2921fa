package com.autonavi.minimap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipEncrypt {
	/** Unpacks every entry of the zip file into the directory. */
	public static void unZip(String dir, String zipPath) throws Exception {
		ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
		byte[] buf = new byte[8192];
		try {
			for (ZipEntry e = zis.getNextEntry(); e != null; e = zis.getNextEntry()) {
				File f = new File(dir, e.getName());
				if (e.isDirectory()) {
					f.mkdirs();
					continue;
				}
				f.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(f);
				int n;
				while ((n = zis.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				out.close();
			}
		} finally {
			zis.close();
		}
	}
}
