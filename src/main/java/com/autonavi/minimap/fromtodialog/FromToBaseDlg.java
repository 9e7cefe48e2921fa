/*
 * Base for the from-to dialogs, holding the manager and a MapActivity taken from it. showViewDlg
 * shows the dialog, records it as the manager's current dialog and pauses map rendering;
 * dismissViewDlg dismisses it and resumes rendering, so the two are meant to be called in pairs.
 * The default show(Intent) ignores the intent, and the back key is sent to the manager instead of
 * closing the dialog.
 */
package com.autonavi.minimap.fromtodialog;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.autonavi.minimap.BaseDialog;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;

public abstract class FromToBaseDlg extends BaseDialog implements ViewDlgInterface{

	
	protected FromToManager from_to_manager = null;	
	/**
	 * Static, so every instance shares it, and each constructor overwrites it with its own
	 * manager's activity.
	 */
	protected static MapActivity map_activity = null;
	protected String view_dlg_type;

	public FromToBaseDlg(Context context, FromToManager manager) {
		super(context);
		from_to_manager = manager;
		map_activity = from_to_manager.map_activity;
		map_activity.resetMapRect();
	}
	
	protected View view_back_btn;
	
	
	@Override
	protected void setData() {
		
	}

	public boolean isViewDlgShowing(){
		return isShowing();
	}
	public void showViewDlg(Intent data){
		show(data);
		from_to_manager.cur_view_dlg = this;
		map_activity.mMapView.renderPause();
	}
	public void dismissViewDlg(){
		dismiss();
		map_activity.mMapView.renderResume();
	}
	void show(Intent data){
		show();
	}
	
	@Override
	public String GetViewDlgType(){
		return view_dlg_type;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret_val = false;
		// The key is reported as consumed, so the dialog's own back handling never runs.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			from_to_manager.onKeyBackPress();
			ret_val = true;
		}else{
			ret_val = super.onKeyDown(keyCode, event);
		}
		return ret_val;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}


}
