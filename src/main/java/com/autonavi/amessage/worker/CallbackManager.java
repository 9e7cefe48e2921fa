/*
 * On each doCallback, scans the queue and reports every unreported send once, then drains the
 * heartbeat pushes as successful text messages. Handlers are kept without duplicates and are
 * picked by tag. Each send is marked notified before the handlers run, so it is reported only once
 * and then counts as deletable.
 */
package com.autonavi.amessage.worker;

import com.autonavi.amessage.cache.Setting;
import com.autonavi.amessage.intf.IAMessage;
import com.autonavi.amessage.msg.TextMessage;
import com.autonavi.amessage.queue.MsgQueue;
import com.autonavi.amessage.queue.MsgReceive;
import com.autonavi.amessage.queue.MsgSend;

import java.util.ArrayList;

/**
 * 回调管理: tells the handlers of a tag how its messages ended (answered, tried too often,
 * past their ttl, or of a tag the server has no module for) and hands them the pushes
 */
public class CallbackManager {
	private static final int SUCCEED = 0;
	private static final int TTL = 1;
	private static final int NOMODULE = 2;
	private static final int TRYTOOMUCH = 3;

	private MsgQueue mQueue;
	private Setting mSetting;
	private ArrayList<AMStatusHandler> mHandlers = new ArrayList<AMStatusHandler>();

	public CallbackManager(MsgQueue queue, Setting setting) {
		mQueue = queue;
		mSetting = setting;
	}

	public synchronized void addHandler(AMStatusHandler handler) {
		if (!mHandlers.contains(handler))
			mHandlers.add(handler);
	}

	public synchronized void removeHandler(AMStatusHandler handler) {
		mHandlers.remove(handler);
	}

	public synchronized void Quit() {
		mHandlers.clear();
	}

	public synchronized void doCallback() {
		// Works on a copy of the keys, so an entry removed in the meantime reads as null and is
		// skipped.
		Long[] ids = mQueue.LoadKeys();
		for (int i = 0; i < ids.length; i++) {
			MsgSend sender = mQueue.getMessageSend(ids[i]);
			if (sender == null || sender.CanDelete())
				continue;
			String tag = sender.AMessage.tag();
			int ttl = mSetting.getTags().getTtl(tag);
			int state;
			// The checks run in priority order: an answer wins over a failure, a failure over an
			// invalid tag, and an invalid tag over an expired ttl. Example: with ttl 30 and a send
			// created 31000 ms ago, the state is TTL if nothing earlier applies. A ttl of 0 never
			// expires, and a send that matches none of the checks stays for a later call.
			if (sender.AMessage.response() != null)
				state = SUCCEED;
			else if (sender.isFail())
				state = TRYTOOMUCH;
			else if (!mSetting.getTags().getValid(tag))
				state = NOMODULE;
			else if (ttl > 0 && System.currentTimeMillis() - sender.CreateTime > ttl * 1000L)
				state = TTL;
			else
				continue;
			sender.setNotified();
			notify(state, sender.AMessage);
		}
		MsgReceive receive = mQueue.popHeartReceive();
		while (receive != null) {
			// A push becomes a TextMessage with empty text and the received response, so handlers
			// receive it through onSendingSucceed.
			TextMessage push = new TextMessage(receive.getTag(), "");
			push.setResponse(receive.getResponse());
			notify(SUCCEED, push);
			receive = mQueue.popHeartReceive();
		}
	}

	private void notify(int state, IAMessage msg) {
		for (AMStatusHandler handler : mHandlers) {
			if (!handler.supports(msg.tag()))
				continue;
			switch (state) {
			case SUCCEED:
				handler.onSendingSucceed(msg);
				break;
			case TTL:
				handler.onTtlPassed(msg);
				break;
			case NOMODULE:
				handler.onProcessingModuleNotExist(msg);
				break;
			default:
				handler.onTryTooMuchTime(msg);
				break;
			}
		}
	}
}
