/*
 * Tells whether a file is locked by trying to take and at once release an exclusive lock on it.
 */
package com.autonavi.minimap.util;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.channels.FileLock;

public class FileUtil {
	/**
	 * True when another holder has a lock on the file, so it can't be read whole now.
	 */
	public static boolean isFileLocked(String path) {
		// A missing file counts as unlocked, and is checked first because opening with rw would
		// create it.
		if (!new File(path).exists()) {
			return false;
		}
		try {
			RandomAccessFile raf = new RandomAccessFile(path, "rw");
			try {
				// tryLock returns null when another process holds an overlapping lock.
				FileLock lock = raf.getChannel().tryLock();
				if (lock == null) {
					return true;
				}
				lock.release();
				return false;
			} finally {
				raf.close();
			}
		} catch (Exception e) {
			// A lock already held in this process, or a file that cannot be opened for writing,
			// also counts as locked.
			return true;
		}
	}
}
