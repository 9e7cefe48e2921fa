/*
 * Activity base class that gives the application Context to the shared ConnectionManager the first
 * time any subclass is created, so later connectivity checks and token fetches have a Context.
 */
package com.melridex.mbsmap;

import android.app.Activity;
import android.os.Bundle;

/**
 * 设置全局Context的Activity基类,子类在实现onCreate方法时必须调用本类的onCreate方法
 */
public class MBSActivity extends Activity {	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectionManager connectionManager = ConnectionManagerHolder.connectionManager;
		// Only the first created activity sets it, and the application Context is used so the
		// singleton holds no single activity.
		if (connectionManager.getContext() == null) {
			connectionManager.setContext(getApplicationContext());
		}
	}
}
