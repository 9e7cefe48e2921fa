/*
 * Stores traffic tiles as files under one directory; each file holds two offsets written with
 * Convert.convertInt, followed by the tile bytes. With nestedLayout 0, files are named "tl"+key in
 * that directory: init indexes existing files, saveTile trims the index against the in-memory
 * MapCache before writing, and deleteTile removes single indexed files. With nestedLayout 1, each
 * key maps to a directory chain built from its length and four-character chunks, and no index is
 * kept. nestedLayout must be set before init, since init scans only in the flat layout.
 */
package unnamed;

import com.autonavi.minimap.map.traffic.MapCache;
import com.autonavi.minimap.util.Convert;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class TrafficTileCache {
	MapCache mapCache;
	File cacheDir;
	public int nestedLayout = 0;

	Hashtable<String, File> cachedFiles = new Hashtable<String, File>();

	public void init(MapCache mapCache, File tilesDir) {
		this.mapCache = mapCache;
		cacheDir = tilesDir;
		if (nestedLayout == 0) {
			File[] files = tilesDir.listFiles();
			if (files == null || files.length <= 0)
				return;
			int i = 0;
			for (i = 0; i < files.length; i++) {
				File file = files[i];
				if (file.isFile()) {
					String name = file.getName();
					if (name.startsWith("tl")) {
						// Removes the "tl" prefix so indexed keys match what fileFor builds; for
						// example, "tl42" becomes "42".
						String key = name.substring(2, name.length());
						cachedFiles.put(key, file);
					}
				}
			}
		}
	}

	public File fileFor(String key, boolean ensurePath) {

		File result = null;

		// Example: key "abcdefgh" (8 chars) gives parts 8, abcd and efgh. Only the first two
		// become directories, so the file is 8/abcd/abcdefgh.
		if (nestedLayout == 1) {
			// Directories: key length, then four-character chunks of the key
			int keyLen = key.length();
			int partsCount = keyLen / 4;
			if (keyLen % 4 > 0)
				partsCount++;
			partsCount++;
			String[] keyParts = new String[partsCount];
			keyParts[0] = keyLen + "";
			StringBuffer buff = new StringBuffer();
			int partsIndex = 1;
			for (int i = 0; i < keyLen; i++) {
				if (buff.length() == 4) {
					keyParts[partsIndex++] = buff.toString();
					buff = new StringBuffer();
				}

				buff.append(key.charAt(i));
			}
			keyParts[partsIndex] = buff.toString();

			result = null;
			for (int i = 0; i < keyParts.length - 1; i++) {
				if (result == null)
					result = new File(cacheDir, keyParts[i]);
				else
					result = new File(result, keyParts[i]);

				// Each level is created only if missing. If a mkdir fails, null is returned and
				// saveTile writes nothing.
				if (ensurePath && !result.exists()) {
					boolean created = result.mkdir();
					if (!created) {
						return null;
					}
				}
			}

			result = new File(result, key);
		} else {
			result = new File(cacheDir, "tl" + key);
		}
		return result;
	}

	/**
	 * Works only for keys in the flat-layout index. Unknown keys, and every key in the nested
	 * layout where cachedFiles stays empty, leave the disk untouched.
	 */
	public synchronized void deleteTile(String tileKey) {
		File file = cachedFiles.get(tileKey);
		if (file != null) {
			file.delete();
			cachedFiles.remove(tileKey);
		}
	}

	// Deletes files whose tiles are not held in memory until at most 500 remain
	public synchronized void trimCache() {
		while (cachedFiles.size() > 500) {
			Enumeration<String> keys = cachedFiles.keys();
			Enumeration<File> values = cachedFiles.elements();
			while (keys.hasMoreElements()) {
				String tileKey = keys.nextElement();
				File file = values.nextElement();
				// A file is removed only when MapCache no longer holds its tile. The enumerations
				// are rebuilt after each removal because the table has changed under them.
				if (mapCache.getMapTile(tileKey) == null) {
					file.delete();
					cachedFiles.remove(tileKey);
					break;
				}
			}
		}
	}

	public synchronized void saveTile(String tileKey, byte[] tileData, int offset, int length,
                                      int leftOffset, int topOffset) {

		File cacheFile = fileFor(tileKey, true);
		if (cacheFile != null) {

			// Trimming happens before the new tile enters cachedFiles, so the file about to be
			// written is never a deletion candidate.
			if (nestedLayout == 0)
				trimCache();

			try {
				FileOutputStream out = new FileOutputStream(cacheFile);
				out.write(Convert.convertInt(leftOffset));
				out.write(Convert.convertInt(topOffset));
				out.write(tileData, offset, length);
				out.close();
			} catch (Exception ex) {
			}

			// Only the flat layout records files; the nested layout keeps no index.
			if (nestedLayout == 0)
				cachedFiles.put(tileKey, cacheFile);
		}
	}

}
