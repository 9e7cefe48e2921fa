/*
 * Delayed step of a pop-up tap that asks the map view's helper to switch to the detail view for
 * the current storeId.
 */
package com.melridex.mbsmap;

final class PopDetailRunnable implements Runnable {

	private MapTouchListener listener;
	
	  PopDetailRunnable(MapTouchListener listener) {
	        super();
	        this.listener = listener;
	    }
	

    @Override
    public final void run() {
        listener.mapview.viewHelper.switchToDetailView(listener.mapview.storeId);
    }
	
}
