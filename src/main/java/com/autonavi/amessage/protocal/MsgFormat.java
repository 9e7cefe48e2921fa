/*
 * Holds how the "msg" field is encoded; TotStr joins the enum names, e.g. jsonarray,normal,base64.
 */
package com.autonavi.amessage.protocal;

/**
 * 报文格式: how the "msg" field is written; TotStr() is sent as the field "p"
 */
public class MsgFormat {
	public enum Format {
		jsonarray
	}

	public enum Compress {
		normal
	}

	public enum Transfer {
		normal, base64
	}

	public Format format;
	public Compress compress;
	public Transfer transfer;

	public MsgFormat(Format format, Compress compress, Transfer transfer) {
		this.format = format;
		this.compress = compress;
		this.transfer = transfer;
	}

	/**
	 * The enum names are sent as they are, so renaming a constant changes what the server
	 * receives.
	 */
	public String TotStr() {
		return format + "," + compress + "," + transfer;
	}
}
