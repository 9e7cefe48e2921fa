/*
 * Keeps a stack of traffic report dialog types and the one dialog currently built, so report
 * screens can open on top of each other and unwind with the back key. showView checks the type,
 * builds a fresh dialog through initView, optionally puts the type on top of view_type_stack, and
 * shows it. dismissView pops the top type and reshows the one below it, or clears everything once
 * the stack is empty. Each dialog gets this manager and reads map_activity from it.
 */
package com.autonavi.minimap.traffic.view;

import android.content.Intent;
import android.widget.FrameLayout;

import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;

import java.util.ArrayList;

public class TrafficDialogManager {
	public static final String TRAFFIC_TYPE_VIEW = "TRAFFIC_TYPE_VIEW";
	public static final String TRAFFIC_JAM_VIEW = "TRAFFIC_JAM_VIEW";
	public static final String TRAFFIC_ACCIDENT_VIEW = "TRAFFIC_ACCIDENT_VIEW";
	public static final String TRAFFIC_POLICE_VIEW = "TRAFFIC_POLICE_VIEW";
	public static final String TRAFFIC_MOOD_VIEW = "TRAFFIC_MOOD_VIEW";
	
	/**
	 * @Fields view_type_stack : 用于存储页面
	 */
	private ArrayList<String> view_type_stack;
	
	/**
	 * Null until the first valid showView, and null again after clearAllDlg. isActivited only
	 * tests it for null, while isShowing also asks the dialog itself.
	 */
	public ViewDlgInterface cur_view_dlg = null;
	
	MapActivity map_activity;

	public TrafficDialogManager(MapActivity activity, FrameLayout container) {
		map_activity = activity;
		view_type_stack = new ArrayList<String>();
	}
	
	public boolean isShowing() {
		return cur_view_dlg == null ? false : cur_view_dlg.isViewDlgShowing();
	}
	
	public boolean isActivited() {
		return cur_view_dlg == null ? false : true;
	}
	
	public void clearAllDlg(){
		view_type_stack.clear();
		
		if(cur_view_dlg != null){
			cur_view_dlg.dismissViewDlg();
		}
		cur_view_dlg = null;
	}

	public void onKeyBackPress() {
		if(!isShowing()){
			return;
		}
		
		dismissView();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (cur_view_dlg != null) {
			cur_view_dlg.onActivityResult(requestCode, resultCode, data);
			cur_view_dlg.showViewDlg(data);
		}
	}

	public void showView(String type, Intent data, boolean stack) {
		int i;
		if (!checkCanShow(type)) {
			return;
		}

		initView(type);		
		if (null == cur_view_dlg) {
			return;
		}
		
		// Any earlier entry is removed before the type is appended, so each type appears at most
		// once; with [TYPE, JAM], showing TYPE again gives [JAM, TYPE].
		if (stack) {
			// move an already stacked type to the top
			for (i = 0; i < view_type_stack.size(); i++) {
				String tmp = view_type_stack.get(i);
				if (type.equals(tmp)) {
					view_type_stack.remove(i);
					break;
				}
			}

			view_type_stack.add(type);
		}
		
		cur_view_dlg.showViewDlg(data);
		
	}

	/**
	 * A null type fails every equals check, so it is rejected here before initView runs.
	 */
	private boolean checkCanShow(String type) {
		if(!TRAFFIC_ACCIDENT_VIEW.equals(type) && 
				!TRAFFIC_JAM_VIEW.equals(type) && 
				!TRAFFIC_MOOD_VIEW.equals(type) &&
				!TRAFFIC_POLICE_VIEW.equals(type) &&
				!TRAFFIC_TYPE_VIEW.equals(type)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Expects a non-empty stack and a built dialog, which onKeyBackPress ensures through
	 * isShowing. With [TYPE, JAM], the jam dialog closes, the stack becomes [TYPE], and a new type
	 * dialog is built and shown; with one entry, clearAllDlg resets everything.
	 */
	protected void dismissView() {
		int num = view_type_stack.size();
		cur_view_dlg.dismissViewDlg();

		view_type_stack.remove(num - 1);
		num = view_type_stack.size();
		if (num == 0) {
			clearAllDlg();
		} else {
			showView(
					view_type_stack.get(num - 1), null, true);
		}

	}

	
	private void initView(String type) {
		if (type == null || type.length() == 0) {
			return;
		}
		
		if (type.equals(TRAFFIC_TYPE_VIEW)) {
			cur_view_dlg = new TrafficTypeView(this);
		} else if(type.equals(TRAFFIC_JAM_VIEW)){
			cur_view_dlg = new TrafficJamView(this);
		} else if(type.equals(TRAFFIC_ACCIDENT_VIEW)){
			cur_view_dlg = new TrafficAccidentView(this);
		} else if(type.equals(TRAFFIC_POLICE_VIEW)){
			cur_view_dlg = new TrafficPoliceView(this);
		} else if(type.equals(TRAFFIC_MOOD_VIEW)){
			cur_view_dlg = new TrafficMoodView(this);
		}
	}

}
