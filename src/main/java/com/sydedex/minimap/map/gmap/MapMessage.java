/*
 * The base type for engine messages. Subclasses give a type code and may override the match test
 * that decides which queued messages a newer one replaces.
 */
package com.sydedex.minimap.map.gmap;

/**
 * A change for the GL map engine, queued by the UI thread in MapMessageQueue and applied by
 * GLMapEngine on the GL thread, one a frame.
 */
public abstract class MapMessage {

	public MapMessage() {
	}

	/** The kind of change; GLMapEngine.processMessage switches on it. */
	public abstract int getType();

	/**
	 * Whether this message stands for the queued message other, of the same type, so that a
	 * posted message replaces it.
	 */
	public boolean bMessgeEqauls(MapMessage other) {
		// The default answer is true, so a posted message replaces every queued message of its
		// type. ParameterMessage narrows this to the same parameter.
		return true;
	}
}
