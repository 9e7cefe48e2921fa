/*
 * Base for the dialog-style bus-line screens. It ties a BaseDialog to the manager and activity,
 * pauses map rendering while shown and resumes it on dismiss, and routes the back key to the
 * manager. Subclasses set view_type and implement show(Intent).
 */
package com.autonavi.minimap.busline;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.minimap.BaseDialog;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;

public abstract class BuslineBaseDlg extends BaseDialog implements ViewDlgInterface{
	
	protected String view_type;
	protected MapActivity map_activity = null;
	protected BusLineManager busline_manager;
	protected View view_back_btn;
	public BuslineBaseDlg( BusLineManager buslineManager ) {
		super( buslineManager.map_activity );

		this.busline_manager = buslineManager;
		this.map_activity = buslineManager.map_activity;
		
		// The activity's map rect is reset each time one of these dialogs is constructed.
		map_activity.resetMapRect();
	}


	public boolean isViewDlgShowing() {
		return this.isShowing();
	}

	public void showViewDlg( Intent intent ) {
		busline_manager.cur_view_dlg = this;
		// Paired with renderResume in dismissViewDlg, so each show should end with that dismiss.
		map_activity.mMapView.renderPause();
		show(intent);
	}
	
	public void dismissViewDlg() {
		dismiss();
		map_activity.mMapView.renderResume();
	}
	
	public String GetViewDlgType()
	{
		return view_type;
	}
	
	@Override
	public boolean onKeyDown(int key_code,KeyEvent event){
		boolean ret = false;
		
	    switch( key_code )
	    {
	    	case KeyEvent.KEYCODE_BACK:
	    	{
	    		busline_manager.onKeyBackPress();
	    	}
	    	// Returning true consumes the back key, so the dialog's own back handling does not
	    	// run.
	    	ret = true;
	    	break;
	    	default:{
	    		ret = super.onKeyDown(key_code,event);
	    	}
	    	break;
	    }
		
	    return ret;
	}


	public abstract void show( Intent intent );
	
}
