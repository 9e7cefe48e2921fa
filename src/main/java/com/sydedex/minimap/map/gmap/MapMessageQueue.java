/*
 * Every method is synchronized on the queue, so an add from the UI thread and a take from the GL
 * thread never interleave.
 */
package com.sydedex.minimap.map.gmap;

import java.util.List;
import java.util.Vector;

/**
 * The GL engine's message queue, first in first out. The UI thread adds and posts, the GL thread
 * takes one message a frame.
 */
public class MapMessageQueue {

	public List<MapMessage> messages = new Vector<MapMessage>();

	/** Removes and returns the oldest message, or null when there is none. */
	public synchronized MapMessage getMessage() {
		if (messages.isEmpty()) {
			return null;
		}
		// Index 0 is the oldest message, so messages come out in the order they were added.
		return messages.remove(0);
	}

	/** Animation frames: each one is kept and applied in turn. */
	public synchronized void addMessage(MapMessage message) {
		messages.add(message);
	}

	/**
	 * Commands: the latest one counts, so queued messages of the same type that the new one
	 * stands for (bMessgeEqauls) are dropped before it is added at the end.
	 */
	public synchronized void postMessage(MapMessage message) {
		// The loop runs backwards so that removing index i doesn't shift entries not yet checked.
		// For example, with queue [A19, B12, C19], a new type-19 message that matches both leaves
		// [B12, new].
		for (int i = messages.size() - 1; i >= 0; i--) {
			MapMessage queued = messages.get(i);
			if (queued.getType() == message.getType() && message.bMessgeEqauls(queued)) {
				messages.remove(i);
			}
		}
		// The new message always goes to the end, behind older messages of other types.
		messages.add(message);
	}
}
