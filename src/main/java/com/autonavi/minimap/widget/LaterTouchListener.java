/*
 * Callback interface whose two methods each receive the View concerned.
 */
package com.autonavi.minimap.widget;

import android.view.View;

public interface LaterTouchListener {
  public void touchToZoom(View v);
  public void timeIsComing(View v);
}
