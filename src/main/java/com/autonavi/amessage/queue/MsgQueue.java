/*
 * Keeps pending sends in insertion order, keyed by a unique millisecond id, plus two FIFO lists:
 * answers to sends and heartbeat pushes. Every public method is synchronized on the queue, so the
 * worker and sending threads always see one consistent state. A send moves from IDEL or WAIT to
 * SENDING through LockSending. It leaves the queue only through delete or DeleteByTag.
 */
package com.autonavi.amessage.queue;

import android.content.Context;

import com.autonavi.amessage.intf.IAMessage;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;

/**
 * 消息队列: the messages to send and the answers and pushes received, shared by the worker
 * thread and the sending threads
 */
public class MsgQueue {
	private LinkedHashMap<Long, MsgSend> mSends = new LinkedHashMap<Long, MsgSend>();
	private LinkedList<MsgReceive> mReceives = new LinkedList<MsgReceive>();
	private LinkedList<MsgReceive> mHeartReceives = new LinkedList<MsgReceive>();
	private long mLastId = 0;

	public MsgQueue(Context context) {
	}

	private MsgSend add(IAMessage message, int state) {
		// the id is the creation time, kept unique
		mLastId = Math.max(System.currentTimeMillis(), mLastId + 1);
		MsgSend sender = new MsgSend(message, mLastId);
		sender.mState = state;
		mSends.put(sender.CreateTime, sender);
		return sender;
	}

	public synchronized void addSend(IAMessage message) {
		add(message, MsgSend.IDEL);
	}

	public synchronized MsgSend addInstantSend(IAMessage message) {
		// An instant send starts as SENDING, so LockSending skips it for as long as it stays in
		// that state.
		return add(message, MsgSend.SENDING);
	}

	public synchronized MsgSend getMessageSend(Long id) {
		return mSends.get(id);
	}

	/**
	 * Marks the messages to send as sending. A file goes alone, since only a single message
	 * carries its file.
	 */
	public synchronized Long[] LockSending() {
		ArrayList<MsgSend> list = new ArrayList<MsgSend>();
		for (MsgSend sender : mSends.values()) {
			// Skips entries that are SENDING or FAIL, and entries whose outcome has already been
			// reported.
			if ((sender.mState != MsgSend.IDEL && sender.mState != MsgSend.WAIT) || sender.CanDelete())
				continue;
			if (!sender.AMessage.isText()) {
				// A file found after texts is left for a later round, while texts after it are
				// still taken. A file taken first ends the batch. Example: text, file, text gives
				// both texts; file, text gives only the file.
				if (list.size() > 0)
					continue;
				list.add(sender);
				break;
			}
			list.add(sender);
		}
		Long[] ids = new Long[list.size()];
		for (int i = 0; i < ids.length; i++) {
			list.get(i).mState = MsgSend.SENDING;
			ids[i] = list.get(i).CreateTime;
		}
		return ids;
	}

	public synchronized void AddReceives(MsgReceive[] receives) {
		for (int i = 0; i < receives.length; i++)
			mReceives.add(receives[i]);
	}

	public synchronized MsgReceive popReceive(Long id) {
		Iterator<MsgReceive> it = mReceives.iterator();
		while (it.hasNext()) {
			MsgReceive receive = it.next();
			if (receive.getId().equals(id)) {
				it.remove();
				return receive;
			}
		}
		return null;
	}

	public synchronized MsgReceive popReceive() {
		return mReceives.poll();
	}

	public synchronized void addHeartReceive(String tag, MsgReceive receive) {
		// The entry is copied with the given tag in place of the tag it was received with.
		mHeartReceives.add(new MsgReceive(receive.getId(), tag, receive.getResponse()));
	}

	public synchronized MsgReceive popHeartReceive() {
		return mHeartReceives.poll();
	}

	public synchronized Long[] LoadKeys() {
		return mSends.keySet().toArray(new Long[0]);
	}

	public synchronized void delete(Long id) {
		mSends.remove(id);
	}

	public synchronized void DeleteByTag(String tag) {
		Iterator<MsgSend> it = mSends.values().iterator();
		while (it.hasNext()) {
			if (it.next().AMessage.tag().equals(tag))
				it.remove();
		}
	}
}
