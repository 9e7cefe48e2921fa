/*
 * Stores map tiles as files under one directory; each file holds two offsets written with
 * Convert.convertInt, then the tile bytes. With nestedLayout 0, files sit flat as "tl"+key: init
 * indexes the ones already there, and saveTile trims that index against the in-memory MapCache
 * before each write. With nestedLayout 1, keys map to nested directories and no index is kept.
 * nestedLayout must be set before init, because init only scans in the flat layout.
 */
package unnamed;

import com.autonavi.minimap.map.traffic.MapCache;
import com.autonavi.minimap.util.Convert;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class BmapTileCache {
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
						// Strips the "tl" prefix so the key matches what fileFor builds; for
						// example, file "tl123" is indexed under "123".
						String key = name.substring(2, name.length());
						cachedFiles.put(key, file);
					}
				}
			}
		}
	}

	public File fileFor(String key, boolean ensurePath) {

		File result = null;

		// Example: key "abcdefghij" (10 chars) yields parts 10, abcd, efgh and ij. Only the first
		// three become directories, so the file is 10/abcd/efgh/abcdefghij, and the last chunk is
		// never a directory.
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

                // Directories are created one level at a time. A failed mkdir returns null, which
                // saveTile treats as nothing to write.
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

	// Deletes files whose tiles are not held in memory until at most 500 remain
	public synchronized void trimCache() {
		while (cachedFiles.size() > 500) {
			Enumeration<String> keys = cachedFiles.keys();
			Enumeration<File> values = cachedFiles.elements();
			while (keys.hasMoreElements()) {
				String tileKey = keys.nextElement();
				File file = values.nextElement();
				// A file is deleted only when MapCache no longer holds its tile. After each
				// removal the scan restarts from fresh enumerations, because the table has
				// changed.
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

			// Trimming runs before this tile is added to cachedFiles, so the new file is never a
			// deletion candidate.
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

			// Only the flat layout keeps an index; in the nested layout cachedFiles stays empty.
			if (nestedLayout == 0)
				cachedFiles.put(tileKey, cacheFile);
		}
	}

}
