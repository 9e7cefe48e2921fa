/*
 * Lazily created singleton that zips a log file from the app's private files directory and hands
 * the zip to an AMClient for sending. Each addFile call starts a new thread running ZipRunnable,
 * which calls compress. compress parses the file, zips it under a random UUID name, deletes the
 * source and calls uploadLog. uploadLog copies the zip to copy.zip, creates the client if there is
 * none yet, and sends the zip with the given type. setContext must be called before addFile,
 * because every file read and write goes through the context. AMStatusListener deletes the sent
 * file when the client reports success, an expired TTL, a missing module or too many tries for a
 * "log" file message.
 */
package com.autonavi.minimap.log.util;

import android.content.Context;

import com.autonavi.amessage.AMClient;
import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.msg.FileMessage;
import com.autonavi.amessage.worker.AMStatusHandler;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.UUID;

public class LogUtil {
	/**
	 * Must be set through setContext before any file work; openFileInput, openFileOutput and
	 * getFilesDir all go through it.
	 */
	private Context context = null;
	private static LogUtil instance;
	/**
	 * Stays null until initAMClient runs, either called directly or from uploadLog the first time
	 * a file is sent.
	 */
	private AMClient amclient;
	private final String TAG = "LogUtil";
	/**
	 * Holds only the most recently started runnable and thread; each addFile call replaces them.
	 */
	private ZipRunnable zipRunnable;
	private Thread zipThread;

	private LogUtil() {
	};

	public AMClient initAMClient(Context context, String appName) {
		String[] surportList = new String[] {
				"log", "pos" };
		// The client is created from the application context, and the listener is registered for
		// the "log" and "pos" tags.
		amclient = AMClient.createClient(context.getApplicationContext());
		AMStatusHandler mAMStatusListener = new AMStatusListener(surportList);
		amclient.setStatusHandler(mAMStatusListener);
		return amclient;
	}

	/**
	 * Every call starts its own thread, so several files can be compressed and sent at the same
	 * time; synchronized only covers the swap of the two fields.
	 */
	public synchronized void addFile(File f,String msgType) {
		zipRunnable = new ZipRunnable();
		zipRunnable.setInfo(f,msgType);
		zipThread = new Thread(zipRunnable);
		zipThread.start();
	}

	/**
	 * synchronized so that two threads calling this for the first time still end up with one
	 * shared instance.
	 */
	public static synchronized LogUtil getInstance() {
		if (instance == null)
			instance = new LogUtil();
		return instance;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	private void compress(File f,String msgType) {
		// A null file or an empty type stops here, before anything is read, zipped or sent.
		if(f==null||msgType.equals("")){
			return ;
		}
		readLogFromFile(f);
		// The zip is named by a random UUID in the source's parent directory, for example
		// parent/<uuid>.zip.
		String path = f.getParent() + "/";
		File zipFile = new File(path + UUID.randomUUID().toString() + ".zip");
		try {
			// ZipUtil opens both files by name only, inside the app's files directory, so f must
			// live there. The source is deleted only after the zip has been written.
			ZipUtil.fileZip(zipFile, f, context);
			f.delete();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even when zipping threw, because the exception above is only printed.
		uploadLog(zipFile,msgType);
	}

	public void uploadLog(File zipFile,String type) {
		// Overwrites any earlier copy.zip in the files directory.
		copy(zipFile,new File(context.getFilesDir().getPath()+"/"+"copy.zip"));
		if (amclient == null) {
			initAMClient(context, "amap");
		}
		try {
			// The zip path sent here is the file that AMStatusListener deletes later, using the
			// message's FileName().
			amclient.sendFile("", type, zipFile.getAbsolutePath());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void copy(File sFile,File dFile) {
		FileInputStream is = null;
		FileOutputStream os = null;
		try {
			is = context.openFileInput(sFile.getName());
			os = new FileOutputStream(dFile);
			// len first sets the buffer size (1024) and is then reused for the number of bytes
			// each read returns.
			int len = 1024;
			byte[] buf = new byte[len];
			while ((len = is.read(buf)) != -1) {
				os.write(buf, 0, len);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (is != null) is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if (os != null) os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void readLogFromFile(File file) {
		int index = 0;
		DataInputStream dis = null;
		try {
			// Layout read here: a length byte and that many bytes for the first string, the same
			// for the second string, then repeated records. Each record is int, byte, four ints, a
			// short length o, and o bytes, which makes 23 + o bytes per record.
			dis = new DataInputStream(context.openFileInput(file.getName()));
			// readByte is signed, so a length byte of 0x80 or more comes out negative; creating
			// the array then throws, and the catch below prints it.
			int sizeOfImeiStr = dis.readByte();
			index++;
			byte[] imeiByte = new byte[sizeOfImeiStr];
			dis.read(imeiByte, 0, sizeOfImeiStr);
			String imeStr = new String(imeiByte);
			index += sizeOfImeiStr;
			int sizeOfVersionStr = dis.readByte();
			index++;
			byte[] vBytes = new byte[sizeOfVersionStr];
			dis.read(vBytes, 0, sizeOfVersionStr);
			String version = new String(vBytes);
			index += sizeOfVersionStr;
			// index counts the bytes consumed. For a 100-byte file the loop stops once index
			// reaches 99. A record that is cut short raises EOFException, which the catch prints.
			while (index < file.length() - 1) {
				int gpsT = dis.readInt();
				index += 4;
				int l = dis.readByte();
				index += 1;
				int m = dis.readInt();
				index += 4;
				int n = dis.readInt();
				index += 4;
				int ww = dis.readInt();
				n=dis.readInt();
				// Adds 8 bytes for both ints read above it (ww and the second n).
				index+=8;
				short o = dis.readShort();
				index += 2;
				// The length is a signed short, so a record body holds at most 32767 bytes.
				byte[] paraByte = new byte[o];
				dis.read(paraByte, 0, paraByte.length);
				index += o;
				String t2 = new String(paraByte);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (dis != null) dis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * setInfo must be called before the thread starts, because run reads both fields.
	 */
	class ZipRunnable implements Runnable {
		File f;
		String msgType;
		@Override
		public void run() {
			compress(f,msgType);
		}
		public void setInfo(File f,String msgType){
			this.f=f;
			this.msgType=msgType;
		}
	}

	/**
	 * Each callback acts only on messages tagged "log" that are not text. It casts the message to
	 * FileMessage and deletes the file it names, if that file still exists. Messages tagged "pos"
	 * are left alone.
	 */
	class AMStatusListener extends AMStatusHandler {
		public AMStatusListener(String[] supportTags) {
			super(supportTags);
		}

		// 发送成功
		@Override
		public void onSendingSucceed(IAMessage msg) {
			if (msg.tag().equals("log")) {
				if (!msg.isText()) {
					FileMessage fmsg = (FileMessage) msg;

					// 删除sd卡上的原始文件
					File file = new File(fmsg.FileName());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		// 超过TTL
		@Override
		public void onTtlPassed(IAMessage msg) {
			if (msg.tag().equals("log")) {
				if (!msg.isText()) {
					FileMessage fmsg = (FileMessage) msg;
					// 删除sd卡上的原始文件
					File file = new File(fmsg.FileName());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		// 模块不存在
		@Override
		public void onProcessingModuleNotExist(IAMessage msg) {
			if (msg.tag().equals("log")) {
				if (!msg.isText()) {
					FileMessage fmsg = (FileMessage) msg;
					// 删除sd卡上的原始文件
					File file = new File(fmsg.FileName());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}

		// 尝试太多次
		@Override
		public void onTryTooMuchTime(IAMessage msg) {
			if (msg.tag().equals("log")) {
				if (!msg.isText()) {
					FileMessage fmsg = (FileMessage) msg;

					// 删除sd卡上的原始文件
					File file = new File(fmsg.FileName());
					if (file.exists()) {
						file.delete();
					}
				}
			}
		}
	}
}
