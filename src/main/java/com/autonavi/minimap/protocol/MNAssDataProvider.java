/*
 * Specializes MNNetDataProvider for the ASS server. setRequestor fills in the address from the
 * settings only when none is set yet. parseReply decodes the JSON replies. When parseReply returns
 * false, the parent's binary handling takes over; when it returns true, the callback has already
 * been told the outcome.
 */
package com.autonavi.minimap.protocol;

import android.content.Context;

import com.autonavi.minimap.util.ConfigerHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

/**
 * Requests to the ASS server (setting "assurl"). Replies are JSON with a "result" code, gzip'd
 * when the requestor asked for zip; a requestor that switches to binary (the car route) gets the
 * binary frame of MNNetDataProvider.
 */
public class MNAssDataProvider extends MNNetDataProvider {
	public MNAssDataProvider(Context context) {
		super(context);
	}

	@Override
	public void setRequestor(Requestor requestor) {
		super.setRequestor(requestor);
		if (baseURL == null) {
			baseURL = ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Ass_Url_Key);
		}
	}

	/**
	 * The header sets the result code; the data is parsed only when it is 0, otherwise the reply
	 * is reported as an error with the server's message.
	 */
	@Override
	protected boolean parseReply(byte[] data) throws Exception {
		// Binary-encoded requests are left to the parent's frame parser.
		if (requestor.getEncodeMethod() == Requestor.ENCODE_METHOD_BINARY) {
			return false;
		}
		if (requestor.isZipData()) {
			// Unzips the whole reply into memory, 1 KB at a time, before parsing it.
			GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int l;
			while ((l = in.read(buffer)) > -1) {
				out.write(buffer, 0, l);
			}
			in.close();
			data = out.toByteArray();
		}
		// The reply is decoded as UTF-8; malformed JSON throws out of parseReply.
		JSONObject root = new JSONObject(new String(data, "UTF-8"));
		// The cast requires that the responsor set on this provider is an ASSResponsor.
		ASSResponsor rsp = (ASSResponsor) response;
		rsp.parseHeader(root);
		if (rsp.resultCode == 0) {
			rsp.parseData(root);
			netDataCallBack.onNetDataReceived(requestor, response);
		} else {
			netDataCallBack.onNetDataError(requestor, response);
		}
		return true;
	}
}
