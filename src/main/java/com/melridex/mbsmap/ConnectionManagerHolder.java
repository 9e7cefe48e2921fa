/*
 * Creates the single shared ConnectionManager when this holder class is first loaded, using the
 * package-private constructor.
 */
package com.melridex.mbsmap;

final class ConnectionManagerHolder {
	static final ConnectionManager connectionManager = new ConnectionManager((byte) 0);
}
