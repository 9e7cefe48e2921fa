/*
 * Handler subclass that only defines message codes for clearing, showing, moving and focusing
 * tips. MapContainer keeps a static instance of it.
 */
package com.autonavi.minimap.map;

import android.os.Handler;

public class MapHandler extends Handler {

	public static final int MSG_CLEAR_TIP = 0;
	public static final int MSG_SHOW_TIP = 1;
	public static final int MSG_MOVE_TIP = 2;
	public static final int MSG_FOCUS_TIP = 3;
	
}
