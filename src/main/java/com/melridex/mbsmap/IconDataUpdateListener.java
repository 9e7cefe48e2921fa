/*
 * Notified when an icon data load ends; the flag says whether parsing succeeded.
 */
package com.melridex.mbsmap;

public interface IconDataUpdateListener {
   void onIconDataUpdate(boolean bSucceeded);
}
