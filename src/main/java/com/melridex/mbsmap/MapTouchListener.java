/*
 * Handles touches on the pop-up of MBSIndoorMapView while its Boolean tag is true. Pressing shows
 * the pressed image on the pop-up and its anchor; releasing restores both and, 150 ms later, opens
 * the detail view for storeId.
 */
package com.melridex.mbsmap;

import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class MapTouchListener implements View.OnTouchListener {

	MBSIndoorMapView mapview;
	
	MapTouchListener(MBSIndoorMapView view) {
		mapview = view;
	}
	
	@Override
	public final boolean onTouch(View view, MotionEvent motionevent) {
	
	// Masking with 255 drops the pointer index: 0 is down, 1 is up, 2 is move.
	switch (motionevent.getAction() & 255) {
    case 0:
        if((((Boolean) mapview.mPopView.getTag()).booleanValue())
                && mapview.mPopAnchor != null) {
            mapview.viewHelper.switchPopUpImage(true);
            mapview.mPopAnchor.switchImage(true);
        }
        break;
    case 1:
    	if((((Boolean) mapview.mPopView.getTag()).booleanValue())) {
            if(mapview.mPopAnchor != null) {
                mapview.viewHelper.switchPopUpImage(false);
                mapview.mPopAnchor.switchImage(false);
            }
            if (mapview.storeId != null && mapview.viewHelper != null)
                (new Handler()).postDelayed(new PopDetailRunnable(this), 150L);
        }
        break;

	case 2:
		Rect rect = new Rect();
		view.getLocalVisibleRect(rect);
		// Moving the last pointer out of the view's visible rectangle restores the normal images
		// without opening details.
		if (!(rect.contains((int) motionevent.getX(motionevent
				.getPointerCount() - 1), (int) motionevent.getY(motionevent
				.getPointerCount() - 1)))
				&& mapview.mPopAnchor != null) {
			mapview.viewHelper.switchPopUpImage(false);
			mapview.mPopAnchor.switchImage(false);
		}
        break;
	}
	return true;
}
}
