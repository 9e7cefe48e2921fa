/*
 * Static file helpers that build paths under the app's internal files directory or external
 * storage, read a whole file into a String, and replace a file's contents with a string.
 * DataSyncRecoder uses createFile, readStrFromFile and writeToFile for its queue and time files.
 * Failures come back as null, "" or false rather than as exceptions.
 */
package com.autonavi.minimap.save.helper;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

/** 
 * @Package: com.autonavi.minimap.save.helper 
 * @ClassName: FileOperateUtils 
 * @Description: 文件操作 
 *  
 */
public class FileOperateUtils {
	/**
	 * @categroy:在sdcard目录 下创建一个名为 childPath/fileName的文件
	 * @param context: 上下文
	 * @param childPath: 子文件路径
	 * @param fileName： 文件名字
	 * @return: 创建路径的文件
	 */
	public static File createSDCardFile(Context context, String childPath,
			String fileName) {
		// Uses the external storage root when its state is MEDIA_MOUNTED and the internal files
		// directory otherwise. Missing directories are created, but the file itself is not; any
		// exception returns null.
		File file = null;
		try {
			// 判断SDCard是否存在
			boolean sdCardExist = Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED); 
			String rootPath;
			if (sdCardExist) {
				File fExternalStorageDirectory = Environment
						.getExternalStorageDirectory();
				rootPath = fExternalStorageDirectory.getPath();
			}else{
				File fileDirectory = context.getFilesDir();
				rootPath = fileDirectory.getPath();
			}
			File dir = new File(rootPath,childPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			file = new File(dir,fileName);
		} catch (Exception e) {
		}
		return file;
	}
	/**
	 * @categroy: 在系统当前文件目录下 创建一个名为 childPath/fileName的文件
	 * @param context: 上下文
	 * @param childPath: 目录
	 * @param fileName: 文件名字
	 * @return: 包括路径的文件
	 */
	public static File createFile(Context context, String childPath, String fileName){
		// Only builds the path; the file is not created. A null or empty childPath puts the file
		// directly in the files directory.
		File fileDirectory = context.getFilesDir();
		if(!fileDirectory.exists()){
			fileDirectory.mkdir();
		}
		if(null != childPath && childPath.length() != 0){
			fileDirectory = new File(fileDirectory,childPath);
			if(!fileDirectory.exists()){
				fileDirectory.mkdirs();
			}
		}
		File file = new File(fileDirectory, fileName);
		return file;
	}

	/**
	 * @categroy: 读取File文件的内容
	 * @param file: 要读取的文件
	 * @return: 文件的内容
	 */
	public static String readStrFromFile(File file) {
		if(file == null)
			return "";
		if(!file.exists()){
			return "";
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			byte[] strData = null;
			// The buffer is sized from file.length() and filled in 1024-byte reads; for example, a
			// 2500-byte file takes reads of 1024, 1024 and 452. The bytes are decoded with the
			// platform default charset.
			int len = (int) file.length();
			if(len != -1){
				strData = new byte[len];
				byte[] temp = new byte[1024];
				int bytes = 0, destPos = 0;
				while((bytes = fin.read(temp)) > 0){
					System.arraycopy(temp, 0, strData, destPos, bytes);
					destPos += bytes;
				}
			}
			fin.close();
			// An empty file returns "", the same as a missing file or an I/O error.
			if(null != strData && strData.length > 0){
				return new String(strData);
			}
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
		return "";
	}
	/*
	 * 打开文件并读入文件返回字符串
	 * */
	public static String readStrFromFile0(File file) {
		if(file == null)
			return "";
		if(!file.exists()){
			return "";
		}
		try {
			FileInputStream fin = new FileInputStream(file);
			// Reads one char at a time through an InputStreamReader using the default charset,
			// until read returns -1.
			InputStreamReader finr = new InputStreamReader(fin); 
			StringBuffer sb = new StringBuffer();
			while(true){
				int temp = finr.read();
				if(temp != -1){
					sb.append((char)temp);
				}else{
					break;
				}
			}
			finr.close();
			fin.close();
			return sb.toString();
		} catch (FileNotFoundException e) {
			
		} catch (IOException e) {
			
		}
		return "";
	}
	/*
	 * file：要保存到的文件
	 * msg：要写入文件的消息
	 * */
	public static boolean writeToFile(File file, String msg){
		// The old file is deleted and recreated, so contents are replaced rather than appended. It
		// returns false if creation or writing fails.
		if(file.exists()){
			file.delete();
		}
		try {
			boolean flag = file.createNewFile();
			if(!flag){
				return flag;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
		try {
			FileOutputStream fout = new FileOutputStream(file);
			OutputStreamWriter osw = new OutputStreamWriter(fout);
			try {
			
				osw.write(msg);
				osw.close();
				fout.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			
		} catch (FileNotFoundException e) {
			return false;
		}
		return true;
	}
}
