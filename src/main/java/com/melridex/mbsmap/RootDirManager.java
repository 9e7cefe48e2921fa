/*
 * Chooses and remembers the app's storage root, a folder named MapLogConfig.TAG under the first
 * writable location found, and builds logo paths inside it. getRootDir resolves the root lazily,
 * using a Context from the shared ConnectionManager and a folder name saved in preferences;
 * setRootDir saves a new name and resolves again.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;

import java.io.File;

public final class RootDirManager {
	
	private static RootDirManager instance = null;
	private String rootDir = null;
	
	public final static RootDirManager getInstance() {
		if(instance == null) {
			instance = new RootDirManager();
		}
		return instance;
	}
	
	public final static String getLogoPath(final String imgPath) {
		String fullPath = null;
		if(imgPath != null && imgPath.length() > 0) {
			// Keeps imgPath from its first "logo" onwards under the root and creates the parent
			// directories, so img/logo/1.png becomes root/logo/1.png. Returns null if imgPath is
			// empty or does not contain logo.
			int index = imgPath.indexOf("logo");
   			if(index >= 0) {
   				fullPath = RootDirManager.getInstance().getRootDir() + File.separator + imgPath.substring(index);
   				if (fullPath != null) {
					int dirIndex = fullPath.lastIndexOf('/');
					if (dirIndex > 0) {
						String dirPath = fullPath.substring(0, dirIndex);
						File dir = new File(dirPath);
						if(!dir.exists()) {
							dir.mkdirs();
						}
					}
				}
   			}
		}
		return fullPath;
	}
	
	
	private boolean initRootDir(Context context) {
		boolean ok = true;
		// Tries external storage when it is mounted, then /mnt/sdcard or /sdcard, then the app
		// files directory, then the data directory; the first success ends the do-while(false)
		// block.
		do {
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && setRootDirUnder(Environment.getExternalStorageDirectory())) {
				break;
			}
			
			ok = false;
			File sdcard = new File(File.separator + "mnt" + File.separator + "sdcard");
			if(!sdcard.exists()) {
				sdcard = new File(File.separator + "sdcard");
			}
			if(sdcard.exists() && sdcard.canWrite() && setRootDirUnder(sdcard)) {
				ok = true;
				break;
			}
			
			if(context.getFilesDir().exists() && context.getFilesDir().canWrite() && setRootDirUnder(context.getFilesDir())) {
				ok = true;
				break;
			}
			
			if(Environment.getDataDirectory().exists() && Environment.getDataDirectory().canWrite() && setRootDirUnder(Environment.getDataDirectory())) {
				ok = true;
				break;
			}
			
			// setRootDirUnder assigns rootDir before creating the folder, so a failed attempt can
			// still leave a path here, which is then reported as success.
			if(rootDir != null && rootDir.length() != 0) {
				ok = true;
			}
		} while(false);
		
		return ok;
	}
	
	private boolean setRootDirUnder(File rootDirPath) {
		boolean ok = true;
		if(!rootDirPath.canWrite()) {
			ok = false;
		} else {
			rootDir = rootDirPath.getAbsolutePath() + File.separator + MapLogConfig.TAG;
			File root = new File(rootDir);
			if(!root.exists()) {
				root.mkdirs();
			}
			if(!root.exists()) {
				ok = false;
			}
		}
		return ok;
	}
	
	public final String getRootDir() {
		if(rootDir == null) {
			ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
			Context context = connectionManager.getContext();
			if(context == null) {
				return null;
			}
			SharedPreferences prefer = context.getSharedPreferences("singleton_values", 0);
			// The saved folder name replaces MapLogConfig.TAG before the directory is chosen, so
			// setRootDirUnder uses it.
			String tagValue = prefer.getString("root_dir", MapLogConfig.TAG);
			MapLogConfig.TAG = tagValue;
			initRootDir(context);
		}
		// The folder is recreated on every call if it has been removed since.
		if(rootDir != null) {
			File root = new File(rootDir);
			if(!root.exists()) {
				root.mkdirs();
			}
		}
		return rootDir;
	}
	
	public final boolean setRootDir(Context context, String str) {
		if(str != null) {
			MapLogConfig.TAG = str;
			
			SharedPreferences prefer = context.getSharedPreferences("singleton_values", 0);
			Editor editor = prefer.edit();
			editor.putString("root_dir", str);
			editor.commit();
		}
		return initRootDir(context);
	}
}
