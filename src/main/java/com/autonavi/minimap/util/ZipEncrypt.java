package com.autonavi.minimap.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipEncrypt {
	/** Unpacks every entry of the zip file into the directory. */
	public static void unZip(String dir, String zipPath) {
		byte[] buf = new byte[8192];
		try {
			ZipInputStream zis = new ZipInputStream(new FileInputStream(zipPath));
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
			zis.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
