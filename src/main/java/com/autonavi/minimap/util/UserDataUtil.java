package com.autonavi.minimap.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Stores string values in Properties XML files. The file sits in the files dir, or in a
 * subdirectory named by userId. The properties field is replaced on every add and getString.
 */
public class UserDataUtil {
	private final String CONFIG_FILE = "config";
	private Context context = null;
	private Properties properties =  null;
	
	public UserDataUtil(Context context) {
		super();
		this.context = context;
	}
	
	/**
	 * 得到保存公共数据的目录
	 * @return
	 */
	public String getPublicDir(){
		return context.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * 得到保存公共缓存数据的目录
	 * @return
	 */
	public String getPublicCache(){
		return context.getCacheDir().getAbsolutePath();
	}
	
	/**
	 * 得到保存用户缓存数据的目录，目录名为userId。如果得到的目录不存在，需要创建
	 * @param userId
	 * @return 返回目录名称
	 */
	public String getUserCache(String userId){
		// mkdir creates only the last level and its result is not checked; the path is returned
		// either way.
		String userDir = context.getCacheDir().getAbsoluteFile()+"/"+userId;
		File f = new File(userDir);
		if(!f.exists()||!f.isDirectory()){
			f.mkdir();
		}
		return userDir;
	}
	
	/**
	 * 得到保存用户数据的目录，目录名为userId。如果得到的目录不存在，需要创建
	 * @param userId
	 * @return 返回目录名称
	 */
	public String getUserDir(String userId){
		String userDir = context.getFilesDir().getAbsoluteFile()+"/"+userId;
		File f = new File(userDir);
		if(!f.exists()||!f.isDirectory()){
			f.mkdir();
		}
		return userDir;
	}
	
	/**
	 * 对用户数据目录调用deleteFile
	 * @param userId
	 */
	public void clearUserDir(String userId){
		String userDir = context.getFilesDir().getAbsoluteFile()+"/"+userId;
		File f = new File(userDir);
		if(f.exists()){
			deleteFile(f);
		}
	}
	
	/**
	 * 对用户缓存目录调用deleteFile
	 * @param userId
	 */
	public void clearUserCache(String userId) {
		String userDir = context.getCacheDir().getAbsoluteFile() + "/" + userId;
		File f = new File(userDir);
		if (f.exists()) {
			deleteFile(f);
		}
	}

	/**
	 * 递归遍历目录，不执行删除
	 * @param file
	 */
	private void deleteFile(File file){
		if(file!=null&&file.isDirectory()){
			File f[] = file.listFiles();
			for(File fileTmp:f){
				deleteFile(fileTmp);
			}
		}
	}
	
	/**
	 * 保存数据到文件中
	 * @param userId 当userId为空时保存到公共目录中，否则保存到userId的目录中
	 * @param fileName 保存到的文件的名称
	 * @param key 数据对应的key
	 * @param value 数据的值
	 * @return 保存成功返回true
	 */
	public boolean add(String userId, String fileName, String key,
			String value) {
		// A null or blank fileName falls back to "config". A null or blank userId selects the
		// public directory.
		if(fileName==null||fileName.trim().equals("")){
			fileName = CONFIG_FILE;
		}
		String saveFile = null;
		if(userId==null||userId.trim().equals("")){
			saveFile = getPublicDir()+"/"+fileName;
		}else{
			// getUserDir creates the user directory as a side effect, and getString does the same
			// even when only reading.
			saveFile = getUserDir(userId)+"/"+fileName;
		}
		File f = new File(saveFile);
		try {
			// This reads the whole file, changes one key and rewrites everything, so other keys
			// are kept. Two add calls running at once can lose one update.
			properties = new Properties();
			if(f.exists()){
				InputStream is = new FileInputStream(f);
				properties.loadFromXML(is);
			}
			properties.setProperty(key, value);
			OutputStream os = new FileOutputStream(f);
			// Files must stay in this UTF-8 XML format, because getString reads them with
			// loadFromXML.
			properties.storeToXML(os, null, "UTF-8");
			os.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Any I/O or XML parse error is printed and reported as false.
		return false;
	}
	
	/**
	 * 保存数据到文件中
	 * @param userId 当userId为空时保存到公共目录中，否则保存到userId的目录中
	 * @param fileName 保存到的文件的名称
	 * @param key 数据对应的key
	 * @param value 数据的值
	 * @return 总是返回true
	 */
	public boolean add(String userId, String fileName, String key,
			boolean value) {
		// These overloads store the value as text, e.g. true as "true" and 1.5f as "1.5". They
		// return true even when the inner add fails.
		add(userId,fileName,key,""+value);
		return true;
	}
	
	/**
	 * 保存数据到文件中
	 * @param userId 当userId为空时保存到公共目录中，否则保存到userId的目录中
	 * @param fileName 保存到的文件的名称
	 * @param key 数据对应的key
	 * @param value 数据的值
	 * @return 总是返回true
	 */
	public boolean add(String userId, String fileName, String key,
			int value) {
		add(userId,fileName,key,""+value);
		return true;
	}
	
	/**
	 * 保存数据到文件中
	 * @param userId 当userId为空时保存到公共目录中，否则保存到userId的目录中
	 * @param fileName 保存到的文件的名称
	 * @param key 数据对应的key
	 * @param value 数据的值
	 * @return 总是返回true
	 */
	public boolean add(String userId, String fileName, String key,
			float value) {
		add(userId,fileName,key,""+value);
		return true;
	}
	
	/**
	 * 保存数据到文件中
	 * @param userId 当userId为空时保存到公共目录中，否则保存到userId的目录中
	 * @param fileName 保存到的文件的名称
	 * @param key 数据对应的key
	 * @param value 数据的值
	 * @return 总是返回true
	 */
	public boolean add(String userId, String fileName, String key,
			double value) {
		add(userId,fileName,key,""+value);
		return true;
	}
	
	/**
	 * 保存数据到文件中
	 * @param userId 当userId为空时保存到公共目录中，否则保存到userId的目录中
	 * @param fileName 保存到的文件的名称
	 * @param key 数据对应的key
	 * @param value 数据的值
	 * @return 总是返回true
	 */
	public boolean add(String userId, String fileName, String key,
			short value) {
		add(userId,fileName,key,""+value);
		return true;
	}
	
	/**
	 * 得到保存在文件中的字符串
	 * @param userId 当userId为空时从公共目录中读取，否则从userId的目录中读取
	 * @param fileName 文件的名称
	 * @param key 数据对应的key
	 * @return 返回数据值，如果没有找到返回null
	 */
	public String getString(String userId, String fileName, String key){
		if(fileName==null||fileName.trim().equals("")){
			fileName = CONFIG_FILE;
		}
		String resultValue = null;
		String saveFile = null;
		if(userId==null||userId.trim().equals("")){
			saveFile = getPublicDir()+"/"+fileName;
		}else{
			saveFile = getUserDir(userId)+"/"+fileName;
		}
		File f = new File(saveFile);
		properties = new Properties();
		try {
			if(f.exists()){
				InputStream is = new FileInputStream(f);
				properties.loadFromXML(is);
			}
			// A missing file leaves the Properties empty, so a missing key and a read error both
			// give null.
			resultValue = properties.getProperty(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return resultValue;
	}
	
	/**
	 * 得到保存在文件中的int类型值
	 * @param userId 当userId为空时从公共目录中读取，否则从userId的目录中读取
	 * @param fileName 文件的名称
	 * @param key 数据对应的key
	 * @return 返回数据值
	 */
	public int getInt(String userId, String fileName, String key){
		String result = getString(userId,fileName,key);
		// The key must exist and hold a decimal int. Null or other text throws
		// NumberFormatException.
		return Integer.parseInt(result);
	}
	
	/**
	 * 得到保存在文件中的float类型值
	 * @param userId 当userId为空时从公共目录中读取，否则从userId的目录中读取
	 * @param fileName 文件的名称
	 * @param key 数据对应的key
	 * @return 返回数据值
	 */
	public float getFloat(String userId, String fileName, String key){
		String result = getString(userId,fileName,key);
		// A missing key passes null, and parseFloat throws NullPointerException.
		return Float.parseFloat(result);
	}
	
	/**
	 * 得到保存在文件中的double类型值
	 * @param userId 当userId为空时从公共目录中读取，否则从userId的目录中读取
	 * @param fileName 文件的名称
	 * @param key 数据对应的key
	 * @return 返回数据值
	 */
	public double getDouble(String userId, String fileName, String key){
		String result = getString(userId,fileName,key);
		// A missing key passes null, and parseDouble throws NullPointerException.
		return Double.parseDouble(result);
	}
	
	/**
	 * 得到保存在文件中的boolean类型值
	 * @param userId 当userId为空时从公共目录中读取，否则从userId的目录中读取
	 * @param fileName 文件的名称
	 * @param key 数据对应的key
	 * @return 返回数据值
	 */
	public boolean getBoolean(String userId, String fileName, String key){
		String result = getString(userId,fileName,key);
		// parseBoolean gives false for null and for anything other than "true" in any case, so a
		// missing key reads as false.
		return Boolean.parseBoolean(result);
	}
}
