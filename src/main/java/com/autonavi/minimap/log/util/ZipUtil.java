/*
 * Zips one file inside the app's private files directory, and extracts a zip stream into a target
 * folder. fileZip opens both the zip and the source by name through the Context, and does nothing
 * when the source is not a regular file. fileUnZip writes each entry under the target folder and
 * throws on any entry whose canonical path lies outside it, using isInside for the check. unZip
 * wraps a stream and moves it onto its first entry.
 */
package com.autonavi.minimap.log.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil {

	public static void fileZip(File zipFile, File file, Context context)
			throws Exception {
		if (file.isFile()) {
			ZipEntry ze;
			// MODE_PRIVATE replaces any existing file with the same name.
			ZipOutputStream zos = new ZipOutputStream(context.openFileOutput(
					zipFile.getName(), Context.MODE_PRIVATE));
			// The entry takes the source's base name only, so the archive holds no directory part.
			ze = new ZipEntry(file.getName());
			zos.putNextEntry(ze);
			FileInputStream fis = context.openFileInput(file.getName());
			byte[] bb = new byte[2048];
			int aa = 0;
			while ((aa = fis.read(bb)) != -1) {
				zos.write(bb, 0, aa);
			}
			fis.close();
			zos.close();
		}
	}

	public static void fileUnZip(ZipInputStream zis, File file, Context context)
			throws Exception {
		for (ZipEntry zip = zis.getNextEntry(); zip != null; zip = zis
				.getNextEntry()) {
			String name = zip.getName();
			File f = new File(file.getAbsolutePath() + "/" + name);
			// Stops entries such as "../x" from resolving outside the folder; the IOException ends
			// the whole extraction.
			if (!isInside(file, f)) {
				throw new IOException("Zip entry outside target folder: " + name);
			}
			if (!zip.isDirectory()) {
				// The parent directory must already exist, for example from an earlier directory
				// entry, or createNewFile throws IOException.
				f.createNewFile();
				FileOutputStream fos = new FileOutputStream(f);
				byte[] b = new byte[2048];
				int aa = 0;
				// read returns -1 at the end of the current entry, not at the end of the archive.
				while ((aa = zis.read(b)) != -1) {
					fos.write(b, 0, aa);
				}
				fos.close();
			} else {
				f.mkdirs();
				// The recursive call reads all remaining entries from the same stream; when it
				// returns, the outer getNextEntry yields null and the loop ends.
				fileUnZip(zis, file, context);
			}
		}

	}

	private static boolean isInside(File base, File f) throws IOException {
		String basePath = base.getCanonicalPath();
		String path = f.getCanonicalPath();
		// The trailing separator keeps a sibling folder from matching: with base /a/b, the path
		// /a/bc/x fails the prefix check.
		String prefix = basePath.endsWith(File.separator) ? basePath
				: basePath + File.separator;
		// Equality accepts an entry that resolves to the target folder itself, such as "./".
		return path.equals(basePath) || path.startsWith(prefix);
	}

	public static ZipInputStream unZip(InputStream is) {
		ZipInputStream zis = new ZipInputStream(is);
		try {
			// An IOException here is only printed, and the stream is returned anyway.
			zis.getNextEntry();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return zis;
	}
}
