/*
 * Routes named search and channel screens through one current dialog and two lists shared with
 * MapActivity. The first list is a cache of created dialogs, looked up by type. The second is a
 * history of type names that drives back navigation. showView checks a name, reuses or builds its
 * dialog, optionally pushes the name onto the history and shows the dialog. dismissView pops the
 * history and re-shows the dialog for the new top, with its own path when leaving the HUD. When
 * the history empties, backClear and clearAllDlg tear down the dialog and map overlays and reset
 * the activity's origin flag.
 */
package com.autonavi.minimap.search.dialog;

import android.content.Intent;
import android.widget.FrameLayout;

import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.fromtodialog.FromToManager;
import com.autonavi.navi.AutoNaviHudDialog;
import com.autonavi.navi.AutoNaviOnMapView;

import java.util.ArrayList;
import java.util.Iterator;

public class SearchManager {
	
	/**
	 * View-type names: each name accepted by checkCanShow has a branch in initView, and these same
	 * strings are what dialogs report through GetViewDlgType and what the history stores.
	 */
	public final static String SHOW_CHANNEL = "SHOW_CHANNEL";
	public final static String SHOW_CHANNEL_DETAIL = "SHOW_CHANNEL_DETAIL";
    public final static String SHOW_AUTONAVI_HUD = "SHOW_AUTONAVI_HUD";
    public static String SHOW_CHANNEL_ON_MAP = "SHOW_CHANNEL_ON_MAP";
    public static String SHOW_CHANNEL_DETAIL_ON_MAP = "SHOW_CHANNEL_DETAIL_ON_MAP";
    public final static String SHOW_SEARCH_VIEW = "SHOW_SEARCH_VIEW";
    public final static String SHOW_SEARCH_TO_MAP = "SHOW_SEARCH_TO_MAP";
    public final static String SHOW_SEARCH_LIST_VIEW = "SHOW_SEARCH_LIST_VIEW";
    public final static String SHOW_POI_DETAIL = "SHOW_POI_DETAIL";
    public SearchViewDataProvider search_provider = null;

    protected MapActivity map_activity = null;
    public ViewDlgInterface cur_view_dlg = null;
    public int old_map_from_activity_flag = -1;
    public FrameLayout root_view;
    private ArrayList<ViewDlgInterface> dlg_stack;
    private ArrayList<String> view_type_stack;
    

    private int gpsButtonState;
    public SearchManager(MapActivity m,FrameLayout r)
    {
    	this.map_activity = m;
    	this.root_view = r;
    	// Both lists are assigned by reference from the activity, so changes made here are seen by
    	// MapActivity as well.
    	dlg_stack = map_activity.dlg_stack;
    	view_type_stack = map_activity.view_type_stack;
    	if (search_provider == null) {
			search_provider = new SearchViewDataProvider(new PositionSearchResult(),map_activity,null);
		}
    }
    /**
     * Removes only the first matching entry from the history. A null or empty name, or an empty
     * history, leaves it unchanged, and the cached dialog in dlg_stack is not touched.
     */
    public void removeDlg(String s){
    	if(s == null || s.equals("") ||  view_type_stack == null || view_type_stack.size() <= 0)
    		return;
    	int index = -1;
    	for(int i = 0; i < view_type_stack.size(); i++){
    		if(view_type_stack.get(i).equals(s)){
    			index = i;
    			break;
    		}
    	}
    	if(index != -1){
    		view_type_stack.remove(index);
    	}
    }
    public void showCurViewDialog() {
		if (cur_view_dlg != null) {
			cur_view_dlg.showViewDlg(null);
		}
	}
	
	public void dismissCurViewDialog() {
		if (cur_view_dlg != null) {
			cur_view_dlg.dismissViewDlg();
		}
	}
	
	public boolean isShowing() {
		return cur_view_dlg == null ? false : cur_view_dlg.isViewDlgShowing();
	}
	public String getCurDlgType(){
		return cur_view_dlg != null ? cur_view_dlg.GetViewDlgType() : null;
	}
	public Object getCurDlg(){
		return cur_view_dlg;
	}
	/**
	 * 标识菜单是否是激活状态，做这个类的状态表示用的
	 * 
	 */
	public boolean isActivited() {
		return cur_view_dlg != null;
	}
	
	/**
	 * mFromActivity is reset only after clearAllDlg, so the MapFromNote check inside clearAllDlg
	 * sees the value set before this call.
	 */
	public void backClear() {
		map_activity.clearSearchEdit();
		clearAllDlg();
		map_activity.mFromActivity = MapActivity.MapFromNote;
	}
	public void clearAllDlg() {
		if (cur_view_dlg != null) {
			cur_view_dlg.dismissViewDlg();
		}
		cur_view_dlg = null;
    	// Sets the GPS button back to gpsButtonState, replacing the state 1 that showView sets.
    	map_activity.mButtonGps.setGpsState(gpsButtonState);
        revomeAllMapHeaderFooter();
        
		if(map_activity.mFromActivity == MapActivity.MapFromNote){
			map_activity.clearPoi();
			map_activity.clearChannelPoint();
		}
		map_activity.resumeFromView();
	}
	
	/**
	 * Collapses the history to just the current dialog's type, so the next dismissView empties it
	 * and falls through to backClear.
	 */
	public void clearCurDlgFrontDlgs() {
		view_type_stack.clear();
		if (cur_view_dlg!=null) {
			view_type_stack.add(cur_view_dlg.GetViewDlgType());
		}
	}
	/**
	 * If the current dialog exists but is hidden, back only re-shows it; otherwise it steps back
	 * one history entry.
	 */
	public void onKeyBackPress() {
		if (cur_view_dlg!=null && !cur_view_dlg.isViewDlgShowing()) {
			SearchManager.this.showCurViewDialog();
		} else {
			dismissView();
		}
	}
	public void showDataOnMap() {
	}
	/**
	 * The result is forwarded first, then the dialog is shown again with the same intent.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		if (cur_view_dlg!=null) {
			cur_view_dlg.onActivityResult(requestCode, resultCode, data);
			cur_view_dlg.showViewDlg(data);
		}
	}
	
	
    public void showView(String showViewName, Intent data, boolean needSavePage) {
    	// checkCanShow rejects empty or unknown names, so initView below only runs for names it
    	// has a branch for.
    	if (checkCanShow(showViewName)) {
    		map_activity.mButtonGps.setGpsState(1);
    		if(!showViewName.equals(SHOW_AUTONAVI_HUD)){
    			map_activity.mFromActivity = MapActivity.MapFromPoiDetail;
    		}
    		// Dialogs are built once per type and reused from dlg_stack on later calls.
    		cur_view_dlg = getExistDlg(showViewName);
    		if (cur_view_dlg == null) {
    			initView(showViewName, data);
    		}
    		if (cur_view_dlg != null) {
				// With needSavePage false the dialog is shown but not recorded, so back navigation
				// skips it.
				if (needSavePage) {
					view_type_stack.add(showViewName);
				}
				cur_view_dlg.showViewDlg(data);	
    		}
		}
    }
    protected void dismissView() {
    	
		// len is read before the pop. An empty history means only the dismiss runs.
		int len = view_type_stack.size();
		if (cur_view_dlg != null) {
			cur_view_dlg.dismissViewDlg();
		}
		
		if (len != 0) {
			view_type_stack.remove(len - 1);
			len = view_type_stack.size();
			
			// The last entry was popped: tear everything down through backClear.
			if(len == 0){
				backClear();
			} else if(cur_view_dlg.GetViewDlgType().equals(SHOW_AUTONAVI_HUD)){
				final ViewDlgInterface hudDlg = getExistDlg(SHOW_AUTONAVI_HUD);
				if (hudDlg!=null) {	
					((AutoNaviHudDialog)hudDlg).dismissHudDlg();	
				}
				map_activity.mFromActivity = MapActivity.MapFromAutoNavi;
				FromToManager fm = MapActivity.getInstance().from_to_view_manager;
				if(fm != null){
					final ViewDlgInterface dlg = fm.cur_view_dlg;
					((AutoNaviOnMapView)dlg).onResumeAutoNaviOnMapView();
				}
			}	else {
				// Re-show the cached dialog for the type now on top of the history.
				ViewDlgInterface dlg = getExistDlg(view_type_stack.get(len - 1));
				if (dlg != null) {
					dlg.showViewDlg(null);
				}
			}
		}
    }
    /**
     * Linear search of the cache by type. It returns the first match, or null, including for a
     * null or empty name.
     */
    public ViewDlgInterface getExistDlg(String view_type) {
		if(null == view_type || view_type.length() == 0)
			return null;
			
		for ( int i = 0; i < dlg_stack.size(); ++i ) {
			ViewDlgInterface tmp = dlg_stack.get(i);
			if ( view_type.equals(tmp.GetViewDlgType())) {
				return tmp;
			}
		}
		return null;
	}
    /**
     * Checks the history of names, not the dialog cache, so a dialog can be cached in dlg_stack
     * and still give false here.
     */
    public boolean hasDlg(String view_type)
    {
    	if(view_type == null || view_type.equals(""))
    		return false;
    	for(String v : view_type_stack){
    		if(v.equals(view_type))
    			return true;
    	}
    	return false;
    }
    
  
    private boolean checkCanShow(String showViewName) {
    	boolean can_show_dlg = false;
		if (showViewName == null || showViewName.length() == 0) {
			can_show_dlg = false;
		} else if (SHOW_SEARCH_VIEW.equals(showViewName) 
				|| SHOW_SEARCH_LIST_VIEW.equals(showViewName)) {
			can_show_dlg = true;
		} else if (SHOW_SEARCH_TO_MAP.equals(showViewName)) {
			// Showing results on the map first removes the activity's aligned views.
			map_activity.removeAlignedViews();
			can_show_dlg = true;
		} else if (SHOW_POI_DETAIL.equals(showViewName) || SHOW_CHANNEL.equals(showViewName) || SHOW_AUTONAVI_HUD.equals(showViewName) || SHOW_CHANNEL_DETAIL.equals(showViewName)
				|| SHOW_CHANNEL_ON_MAP.equals(showViewName) || SHOW_CHANNEL_ON_MAP.equals(showViewName) || SHOW_CHANNEL_DETAIL_ON_MAP.equals(showViewName)) {
			can_show_dlg = true;
		}
		return can_show_dlg;
	}
    
    private void initView(String showViewName, Intent data) {
    	if (SHOW_SEARCH_VIEW.equals(showViewName)) {
    		cur_view_dlg = new SearchDialog(this);
    	} else if (SHOW_SEARCH_LIST_VIEW.equals(showViewName)) {
    		cur_view_dlg = new SearchResultDialog(this);
    	} else if (SHOW_SEARCH_TO_MAP.equals(showViewName)) {
			cur_view_dlg = new SearchToMapView(this,null);
		} else if (SHOW_POI_DETAIL.equals(showViewName)) {
			cur_view_dlg = new PoiDetailDialog(this);
		} else if (SHOW_AUTONAVI_HUD.equals(showViewName)) {
			cur_view_dlg = new AutoNaviHudDialog(map_activity,this);
		}
		else if (SHOW_CHANNEL.equals(showViewName)) {
			cur_view_dlg = new ChannelDialog(this);
		}else if(SHOW_CHANNEL_DETAIL.equals(showViewName)){
			cur_view_dlg = new ChannelDetailDialog(this);
		}else if(SHOW_CHANNEL_ON_MAP.equals(showViewName)){
			cur_view_dlg = new ChannelOnMap(this);
		}else if(SHOW_CHANNEL_DETAIL_ON_MAP.equals(showViewName)){
			cur_view_dlg = new ChannelDetailOnMap(this);
		}
		// The new dialog is cached so getExistDlg finds it on the next showView with the same
		// name.
		dlg_stack.add(cur_view_dlg);
    }
    
    /**
     * Each of the two dialogs is acted on only if it was created earlier.
     */
    public void revomeAllMapHeaderFooter()
    {
    	
		ViewDlgInterface current = getExistDlg(SHOW_SEARCH_TO_MAP);
		if (current != null) {
			((SearchToMapView)current).revomeMapHeaderFooter();
		}
		
        ViewDlgInterface  view = getExistDlg(SearchManager.SHOW_AUTONAVI_HUD);
		if (view != null) {
			((AutoNaviHudDialog)view).dismissHudDlg();
		}
    }
}
