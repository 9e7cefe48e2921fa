/*
 * Keeps DBRecordItems in memory and stores them all in one little-endian file. loadData replaces
 * the list with what the file holds. The insert, delete and clear calls change only memory until
 * saveToDisk rewrites the whole file. readFile decodes each record as an id followed by typed
 * key/value fields, read with Convert's helpers.
 */
package com.autonavi.minimap.util;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import android.content.Context;

/**
 * A list of DBRecordItems kept in one file: the record count, then each record as its length
 * and DBRecordItem.getData(). The file lies in the given directory, or in the app's files
 * directory when that is null.
 */
public class DBLite {
	private File file;
	/**
	 * This is the live list: getRecords hands it out, and loadData replaces it. References taken
	 * before loadData therefore keep pointing at the old records.
	 */
	private ArrayList<DBRecordItem> records = new ArrayList<DBRecordItem>();

	public DBLite(Context context, String dir, String name) {
		file = new File(dir == null ? context.getFilesDir().getAbsolutePath() : dir, name);
	}

	public void loadData() {
		// A missing or unreadable file leaves the store empty.
		records = readFile(file);
	}

	/** Adds the records of another store file at the end and saves. */
	public void appendData(File oldFile) {
		// Errors from saving are printed and not thrown, so the caller cannot tell whether the
		// merged list reached disk.
		records.addAll(readFile(oldFile));
		try {
			saveToDisk();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public int getRecordSize() {
		return records.size();
	}

	public DBRecordItem getRecord(int index) {
		return records.get(index);
	}

	public ArrayList<DBRecordItem> getRecords() {
		return records;
	}

	public void insertRecord(DBRecordItem item, int index) {
		// The change stays in memory until saveToDisk is called.
		records.add(index, item);
	}

	public void deleteRecord(int index) throws Exception {
		records.remove(index);
	}

	public void clear() {
		records.clear();
	}

	/** Clears the records and removes the file. */
	public void deleteData() {
		records.clear();
		file.delete();
	}

	public void saveToDisk() throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		// The file starts with a 4-byte count, followed by each record as a 4-byte length and its
		// bytes. readFile expects those bytes to begin with a 4-byte id.
		bout.write(Convert.convertInt(records.size()));
		for (DBRecordItem item : records) {
			byte[] data = item.getData();
			bout.write(Convert.convertInt(data.length));
			bout.write(data);
		}
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(bout.toByteArray());
		out.close();
	}

	/** The records of a file; none when it is missing or can't be read. */
	private static ArrayList<DBRecordItem> readFile(File f) {
		ArrayList<DBRecordItem> list = new ArrayList<DBRecordItem>();
		if (!f.exists()) {
			return list;
		}
		try {
			// The whole file is read into memory at once and then decoded by offset.
			byte[] b = new byte[(int) f.length()];
			DataInputStream in = new DataInputStream(new FileInputStream(f));
			in.readFully(b);
			in.close();
			int count = Convert.getInt(b, 0);
			int pos = 4;
			for (int i = 0; i < count; i++) {
				// The end of the record is fixed from its length before any field is decoded, so
				// that each record can be delimited on its own.
				int end = pos + 4 + Convert.getInt(b, pos);
				pos += 4;
				DBRecordItem item = new DBRecordItem();
				item.id = Convert.getInt(b, pos);
				pos += 4;
				while (pos < end) {
					// Each field is a type byte, then a 2-byte key length and the UTF-8 key, then
					// a value whose size depends on the type.
					DBRecordField field = new DBRecordField(b[pos++]);
					int len = Convert.getShort(b, pos) & 0xFFFF;
					field.key = new String(b, pos + 2, len, "UTF-8");
					pos += 2 + len;
					switch (field.type) {
					case DBRecordField.TYPE_INT:
						field.value = Convert.getInt(b, pos);
						pos += 4;
						break;
					case DBRecordField.TYPE_STRING:
						len = Convert.getShort(b, pos) & 0xFFFF;
						field.value = new String(b, pos + 2, len, "UTF-8");
						pos += 2 + len;
						break;
					case DBRecordField.TYPE_BINARY:
						len = Convert.getInt(b, pos);
						field.value = Convert.getSubBytes(b, pos + 4, len);
						pos += 4 + len;
						break;
					case DBRecordField.TYPE_DOUBLE:
						field.value = Double.longBitsToDouble(Convert.getLong(b, pos));
						pos += 8;
						break;
					}
					// If a key repeats within a record, the later field replaces the earlier one.
					item.fields.put(field.key, field);
				}
				// Jumping to the stored end puts the next record at its own offset whatever the
				// field loop consumed.
				pos = end;
				list.add(item);
			}
		} catch (Exception e) {
			// A short or corrupt file stops the decoding here. Records completed before the break
			// are still returned.
			e.printStackTrace();
		}
		return list;
	}
}
