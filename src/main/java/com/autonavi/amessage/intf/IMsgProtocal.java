/*
 * Defines how one protocol version builds requests and reads answers. The Encode variants turn
 * queued ids, a single sender, a message, or a tag with a body into the "msg" field. HeartBeat and
 * BuildInit build the control requests, and Decode turns an answer into MsgReceive entries.
 */
package com.autonavi.amessage.intf;

import com.autonavi.amessage.protocal.MsgFormat;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgReceive;
import com.autonavi.amessage.queue.MsgSend;

import java.util.Map;

/**
 * 协议: builds the "msg" field of each request and reads the answers
 */
public interface IMsgProtocal {
	public String getVersion();

	public String Encode(MsgQueue queue, Long[] ids, MsgFormat format);

	public String Encode(Long id, MsgSend sender, MsgFormat format);

	public String Encode(IAMessage message, MsgFormat format);

	public String Encode(String tag, String body, MsgFormat format);

	public String HeartBeat(String token, Long ping, MsgFormat format, Map<String, String> params);

	public String BuildInit(MsgFormat format);

	/** never null */
	public MsgReceive[] Decode(String response);
}
