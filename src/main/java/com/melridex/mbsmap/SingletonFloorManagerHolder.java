/*
 * Holds the single SingletonFloorManager that getInstance returns.
 */
package com.melridex.mbsmap;

final class SingletonFloorManagerHolder {
	static final SingletonFloorManager instance = new SingletonFloorManager();
}
