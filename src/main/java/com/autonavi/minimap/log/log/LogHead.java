/*
 * Writes and reads the header of a log file: a one-byte length with the device id bytes, then a
 * one-byte length with the version bytes. writeToFile replaces the private file's contents, so
 * LogRecorder calls it only when starting a new file, before any body records are appended.
 */
package com.autonavi.minimap.log.log;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;

public class LogHead {
	
	private        byte imeiLen  =  0;    //imei的长度  1 byte
	private        String imei ;
	private        byte  versionLen = 0;//版本号信息长度 1 byte
	/**
	 * Static, so a version set or read through any header is seen by all of them.
	 */
	private       static String version;  //版本号信息
	
	public  void setVersion(String version) {
		this.version = version;
		// Length is the byte count in the default charset and must stay under 128 to remain
		// positive as a byte.
		this.versionLen =(byte) version.getBytes().length;
	}



	public  void setImei(String imei) {
		imeiLen = (byte)imei.getBytes().length;
		this.imei = imei;
	}
	
	public void writeToFile(File file, Context context){
		DataOutputStream out;
		try {
			out = new DataOutputStream(context.openFileOutput(file.getName(),Context.MODE_PRIVATE));
			out.writeByte(imeiLen);
			// writeBytes keeps only the low byte of each char, which matches the stored length
			// only for single-byte text such as ASCII.
			out.writeBytes(imei);
			out.writeByte(versionLen);
			out.writeBytes(version);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void readFromFile(File file, Context context){
		DataInputStream in;
		try {
			in = new DataInputStream(context.openFileInput(file.getName()));
			imeiLen = in.readByte();
			// Fields are read back in the order they were written; each array is filled by a
			// single read call.
			byte imeiBytes[] = new byte[imeiLen];
			in.read(imeiBytes,0,imeiLen);
			imei = new String(imeiBytes);
			
			versionLen = in.readByte();
			byte [] versionBytes = new byte[versionLen];
			in.read(versionBytes,0,versionLen);
			version = new String(versionBytes);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
