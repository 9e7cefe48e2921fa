/*
 * Collects named int, string, double or binary fields for one record and serializes them after the
 * record id. Each setter wraps the value in a DBRecordField keyed by name. getData concatenates
 * each field's own encoding, and the typed getters return the stored value or the caller's
 * default.
 */
package com.autonavi.minimap.util;

import java.io.ByteArrayOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class DBRecordItem {

	/**
	 * Holds one field per name; setting a name again replaces the old field, even when the type
	 * differs.
	 */
	Hashtable<String, DBRecordField> fields = new Hashtable<String, DBRecordField>();
	int id;

	public void setIntValue(String key, int avalue) {
		DBRecordField aField = new DBRecordField(DBRecordField.TYPE_INT);
		aField.key = key;
		aField.value = avalue;

		fields.put(key, aField);
	}

	public void setStringValue(String key, String avalue) {
		DBRecordField aField = new DBRecordField(DBRecordField.TYPE_STRING);
		aField.key = key;
		aField.value = avalue;

		fields.put(key, aField);
	}

	public void setDoubleValue(String key, double avalue) {
		DBRecordField aField = new DBRecordField(DBRecordField.TYPE_DOUBLE);
		aField.key = key;
		aField.value = avalue;

		fields.put(key, aField);
	}

	/**
	 * A null array is ignored, leaving any existing field for that key in place.
	 */
	public void setByteValue(String key, byte[] avalue) {
		if (avalue != null) {
			DBRecordField aField = new DBRecordField(DBRecordField.TYPE_BINARY);
			aField.key = key;
			aField.value = avalue;

			fields.put(key, aField);
		}
	}

	public void setByteValue(String key, byte[] data, int offset, int length) {
		if (data != null) {
			DBRecordField aField = new DBRecordField(DBRecordField.TYPE_BINARY);
			aField.key = key;
			aField.value = new byte[length];
			// Only the given range is copied, so later changes to data leave the field unchanged;
			// an offset or length outside data makes arraycopy throw.
			System.arraycopy(data, offset, (byte[]) aField.value, 0, length);

			fields.put(key, aField);
		}
	}

	public byte[] getData() throws Exception {
		Enumeration<DBRecordField> eles = fields.elements();

		ByteArrayOutputStream bout = new ByteArrayOutputStream();
		bout.write(Convert.convertInt(id));

		while (eles.hasMoreElements()) {
			// Fields come out in Hashtable enumeration order, which is not guaranteed to match
			// insertion order.
			bout.write(eles.nextElement().getData());
		}

		byte[] data = bout.toByteArray();
		bout.close();
		return data;
	}

	public int getIntValue(String key, int defaultValue) {
		DBRecordField obj = fields.get(key);
		// The cast assumes the field was stored as an int; a field set with another type throws
		// ClassCastException.
		return obj != null ? (Integer) obj.value : defaultValue;
	}

	public String getStringValue(String key, String defaultValue) {
		DBRecordField obj = fields.get(key);
		return obj != null ? (String) obj.value : defaultValue;
	}

	public byte[] getByteValue(String key, byte[] defaultValue) {
		DBRecordField obj = fields.get(key);
		return obj != null ? (byte[]) obj.value : defaultValue;
	}

	public double getDoubleValue(String key, double defaultValue) {
		DBRecordField obj = fields.get(key);
		return obj != null ? (Double) obj.value : defaultValue;
	}

	public int getId() {
		return id;
	}
}
