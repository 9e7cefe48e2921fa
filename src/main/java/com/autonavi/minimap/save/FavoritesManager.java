/*
 * Runs the favorites screens over MapActivity as a stack of view types: showView accepts a known
 * type, reuses a cached dialog of that type or builds one, optionally pushes the type and shows
 * it. Back presses and dismissView pop the stack and re-show the new top's dialog. When the stack
 * empties, the manager clears itself and returns control to the map activity. It also keeps bus
 * and car route results, which resetResult replaces or resets.
 */
package com.autonavi.minimap.save;

import android.content.Intent;
import android.widget.FrameLayout;

import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;

import java.util.ArrayList;

public class FavoritesManager {

	// 入口，输入请任意取个唯一的（取名规则SHOW_XXXXX_VIEW）
	// 主要显示列表
	public static final String SHOW_FAVORITES_VIEW = "SHOW_FAVORITES_VIEW";
	// 主要在地图上
	public static final String SHOW_FAVORITES_MAP_VIEW = "SHOW_FAVORITES_MAP_VIEW";
	// poi编辑
	public static final String SHOW_FAVORITES_POI_EDIT_VIEW = "SHOW_FAVORITES_POI_EDIT_VIEW";
	
	// 项目主类
	public MapActivity map_activity = null;
	// 视图根布局
	public FrameLayout root_view;
	// poi查询结果对象
	protected PositionSearchResult position_search_result = null;
	// 汽车查询结果对象
	protected CarPathSearchResult car_path_search_result = null;
	// 公交查询结果对象
	protected BusPathSearchResult bus_path_search_result = null;
	// 当前显示的对话框
	protected ViewDlgInterface cur_view_dlg = null;
	
	/**
	 * Captures the activity's mFromActivity once, on the first accepted showView; -1 means it has
	 * not been captured yet.
	 */
	private int old_map_from_activity_flag = -1;
	
	/**
	 * Shared with MapActivity, not copied: a cache of built dialogs that is searched by type, so
	 * each type is created once and then reused.
	 */
	private ArrayList<ViewDlgInterface> dlg_stack;
	// 从主动传递进来的对话框栈
	private ArrayList<String> view_type_stack;
	
	public FavoritesManager(MapActivity mapActivity,
			final FrameLayout container) {
		map_activity = mapActivity;
		
		dlg_stack = map_activity.dlg_stack;
		view_type_stack = map_activity.view_type_stack;
	}
	
	// 是否被激活了
	public boolean isActivited()
	{
		return view_type_stack != null && view_type_stack.size() > 0;
	}
	
	public void showCurViewDialog()
	{
		if(cur_view_dlg != null)
			cur_view_dlg.showViewDlg(null);
	}

	private void backClear() {
		clearAllDlg();
		
		// Replaces the MapFromFavorites flag set by showView once the last view type has been
		// popped.
		map_activity.mFromActivity = MapActivity.MapFromNote;
		map_activity.resumeFromView();
	}
	
	public void clearAllDlg()
	{
		view_type_stack.clear();
		if (cur_view_dlg != null)
			cur_view_dlg.dismissViewDlg();
		cur_view_dlg = null;
	}
	
	/**
	 * 服务于MapActivity
	 * 此函数主要用于响应activity的返回按钮按下的消息
	 */
	public void onKeyBackPress() {
		// A current dialog that exists but is hidden is re-shown instead of popping, so this back
		// press only restores it.
		if(cur_view_dlg!= null && !cur_view_dlg.isViewDlgShowing())
		{
			showCurViewDialog();
			return;
		}
		
		dismissView();
	}
	
	/**
	 * 服务于MapActivity
	 * 当前dialog_view的onActivityResult会被此函数调用
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent intent )
	{
		if (cur_view_dlg != null) {
			cur_view_dlg.onActivityResult(requestCode, resultCode, intent);
			// The result goes to the dialog first, then the dialog is re-shown with the same
			// intent; with no current dialog the result is dropped.
			cur_view_dlg.showViewDlg(intent);
		}
	}	
	
	/**
	 * @param isInnerNext 是否把该类型压入视图类型栈
	 */
	public void showView(String strType, Intent intent, boolean isInnerNext){
		if (!checkCanShow(strType))
			return;
		
		if(old_map_from_activity_flag < 0)
			old_map_from_activity_flag = map_activity.mFromActivity;
		
		map_activity.mFromActivity = MapActivity.MapFromFavorites;
		
		// For SHOW_FAVORITES_MAP_VIEW, initView builds nothing, so that type shows only if its
		// dialog is already cached.
		cur_view_dlg = getExistDlg(strType);
		if( cur_view_dlg == null)
		{
			initView(strType);
		}
		
		if (cur_view_dlg != null) {
			// Shows that are not pushed are not popped by dismissView; the stack top stays the
			// previous type.
			if(isInnerNext)	
				view_type_stack.add(strType);
			cur_view_dlg.showViewDlg(intent);
		}
	}
	
	/*
	 * 与showview配对的操作
	 */
	protected void dismissView()
	{
		// Example: stack [list, edit] pops edit and re-shows the cached list dialog; stack [list]
		// pops to empty and ends in backClear.
		int len = view_type_stack.size();
		
		//清空当前对话框
		if (cur_view_dlg != null)
			cur_view_dlg.dismissViewDlg();
		if(len == 0)
			return;
		view_type_stack.remove(len - 1);
			
		len = view_type_stack.size();	
		if(len == 0)
		{
			backClear();
		}
		else
		{
			// The dialog is looked up only in the cache; if it is absent, cur_view_dlg becomes
			// null and nothing shows.
			cur_view_dlg = getExistDlg(view_type_stack.get(len -1));
			if(cur_view_dlg != null)
				cur_view_dlg.showViewDlg(null);
		}
	}
	
	private ViewDlgInterface getExistDlg(String type)
	{
		if(type == null || type.length() == 0)
			return null;
		
		for(int i = 0 ; i < dlg_stack.size(); i++)
		{
			ViewDlgInterface tmp = dlg_stack.get(i);
			if(type.equals(tmp.GetViewDlgType()))
				return tmp;
		}
		
		return null;
	}
	
	private boolean checkCanShow(String strType)
	{
		boolean isCanShow = false;
		
		if(strType == null || strType.length() == 0)
			isCanShow = false;
		else if(SHOW_FAVORITES_VIEW.equals(strType))
			isCanShow = true;
		else if(SHOW_FAVORITES_MAP_VIEW.equals(strType))
			isCanShow = true;
		else if(SHOW_FAVORITES_POI_EDIT_VIEW.equals(strType))
			isCanShow = true;
		
		return isCanShow;
	}
	
	private void initView(String strType)
	{
		//类型不能为空
		if(strType == null || strType.length() == 0)
			return;
		
		if(strType == null || strType.length() == 0)
			return;
		else if(SHOW_FAVORITES_VIEW.equals(strType))
			cur_view_dlg = new FavoritesDialog(map_activity, this);
		else if(SHOW_FAVORITES_POI_EDIT_VIEW.equals(strType))
			cur_view_dlg = new EditPOIDialog(map_activity, this);
		else
			return;
		
		dlg_stack.add(cur_view_dlg);
	}
	
	
	/** 设置汽车查询路线的结果对象
	 * @param car_path_search_result 路线查询结果对象
	 */
	public void setCarPathSearchResult(CarPathSearchResult car_path_search_result) {
		this.car_path_search_result = car_path_search_result;
	}

	/** 获取汽车查询路线的结果对象
	 * @return 路线查询的结果对象
	 */
	public CarPathSearchResult getCarPathSearchResult() {
		return car_path_search_result;
	}

	/**
	 * 设置 公交查询路线的结果对象
	 * @param bus_path_search_result 公交查询结果对象
	 */
	public void setBusPathSearchResult(
			BusPathSearchResult bus_path_search_result) {
		this.bus_path_search_result = bus_path_search_result;
	}

	/**
	 * 获取 公交查询路线的结果对象
	 * @return 公交查询结果对象
	 */
	public BusPathSearchResult getBusPathSearchResult() {
		return bus_path_search_result;
	}

	public void resetResult() {
		// The position result is always a new object, while bus and car results are reset in
		// place, so holders of those references see the cleared state.
		position_search_result = new PositionSearchResult();
		
		if(bus_path_search_result == null)
		{
			bus_path_search_result = new BusPathSearchResult();
		}
		else
			bus_path_search_result.reset();
		
		if(car_path_search_result == null)
		{
			car_path_search_result = new CarPathSearchResult();
		}
		else
			car_path_search_result.reset();
	}	
}
