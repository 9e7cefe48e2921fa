/*
 * Holds one named value with a type code and serializes it as the type, the encoded key, then a
 * value encoding chosen by that type.
 */
package com.autonavi.minimap.util;

import java.io.ByteArrayOutputStream;

public class DBRecordField {
	public final static int TYPE_INT = 0;
	public final static int TYPE_STRING = 1;
	public final static int TYPE_BINARY = 2;
	public final static int TYPE_DOUBLE = 3;
	String key;
	Object value;
	int type = TYPE_STRING;

	public DBRecordField(int t) {
		type = t;
	}

	public byte[] getData() throws Exception {
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// write(int) keeps only the low eight bits, so type codes must fit in one byte.
		bout.write(type);
		bout.write(Convert.get2BString(key));

		switch (type) {
		case TYPE_INT: {
			bout.write(Convert.convertInt((Integer) value));
		}
			break;
		case TYPE_STRING: {
			// A null string is replaced by an empty one, which is also stored back into the field.
			if (value == null)
				value = "";
			bout.write(Convert.get2BString((String) value));
		}
			break;
		case TYPE_BINARY: {
			byte[] bs = (byte[]) value;
			// Binary values carry their length before the raw bytes.
			bout.write(Convert.convertInt(bs.length));
			bout.write(bs);
		}
			break;
		case TYPE_DOUBLE: {
			bout.write(Convert.getDouble((Double) value));
		}
			break;
		default:
			break;
		}

		byte[] data = bout.toByteArray();
		bout.close();

		return data;
	}
}
