/*
 * Receives recognized gestures and text describing the current motion state.
 */
package com.autonavi.minimap.motiongesture;

public abstract interface MotionRecognizerListener
{
  public abstract void gestureNotification(GestureEvent paramGestureEvent);

  public abstract void showGestureDescription(String paramString);
}
