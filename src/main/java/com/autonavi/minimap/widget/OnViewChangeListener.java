/*
 * Callback interface reporting a view change through a single int argument.
 */
package com.autonavi.minimap.widget;

public interface OnViewChangeListener {
	void OnViewChange(int view);	
}
