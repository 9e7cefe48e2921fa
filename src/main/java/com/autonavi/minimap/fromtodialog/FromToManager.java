/*
 * Drives the route-planning screens as a stack. showView looks up or creates a ViewDlgInterface
 * for a screen-type string, records which map mode the activity is in, optionally pushes the type
 * onto view_type_stack and shows it. dismissView and onKeyBackPress pop that stack and re-show the
 * previous screen; once the stack empties, backClear closes everything and resumes the main map.
 * Both stacks are lists owned by MapActivity, so created screens and history live as long as the
 * activity does. The manager also holds the position, car-route and bus-route results its screens
 * share.
 */
package com.autonavi.minimap.fromtodialog;

import android.content.Intent;
import android.os.Handler;
import android.widget.FrameLayout;

import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.ViewDlgInterface;
import com.autonavi.minimap.fromtoview.BusDetailOnMapView;
import com.autonavi.minimap.fromtoview.CarResultOnMapView;
import com.autonavi.navi.AutoNaviOnMapView;

import java.util.ArrayList;

/**
 * 管理路径导航流程中的各个界面
 */
public class FromToManager {
	// 界面名称
	public static final String SHOW_FROM_TO_VIEW = "FROM_TO_VIEW";// 输入起点、终点、模式界面
	/**
	 * Types are matched with equals in getExistDlg, checkCanShow and initView, so each screen type
	 * must keep a distinct value.
	 */
	public static final String SHOW_FROM_TO_CAR_RESULT_VIEW = "FROM_TO_CAR_RESULT_VIEW";// 车路详细界面
	public static final String SHOW_FROM_TO_BUS_LIST_VIEW = "FROM_TO_BUS_LIST_VIEW";// 公交列表界面
	public static final String SHOW_FROM_TO_BUS_DETAIL_VIEW = "FROM_TO_BUS_DETAIL_VIEW";// 公交详细界面
	public static final String SHOW_FROM_TO_CAR_MAP_VIEW = "FROM_TO_CAR_MAP_VIEW";// 车路上的绘图界面
	public static final String SHOW_FROM_TO_BUS_MAP_VIEW = "FROM_TO_BUS_MAP_VIEW";// 公交详细上的绘图界面
	public static final String SHOW_FROM_TO_AUTONAVI_MAP_VIEW = "FROM_TO_AUTONAVI_MAP_VIEW";// autonavi绘图界面

	public MapActivity map_activity = null;

	protected PositionSearchResult position_search_result = null;// 起点、终点、中点的查找结果
	protected CarPathSearchResult car_path_search_result = null;// 车路线的查找结果
	protected BusPathSearchResult bus_path_search_result = null;// 公交线查找结果

	/**
	 * Shares MapActivity's list of every created screen. Entries are added in initView and never
	 * removed here, so getExistDlg always finds the first screen made for a type.
	 */
	private ArrayList<ViewDlgInterface> dlg_stack;// dialog的堆栈
	/**
	 * Shares MapActivity's list of screen types in display order; the last entry is the screen on
	 * top, and dismissView pops it.
	 */
	private ArrayList<String> view_type_stack;// 此次流程中显示的dialog的堆栈

	/**
	 * Screen last set by showView. Null means the flow is inactive (isActivited), and clearAllDlg
	 * resets it to null.
	 */
	public ViewDlgInterface cur_view_dlg = null;

	public FrameLayout root_view;
	public int old_map_from_activity_flag = -1;

	public boolean isSimulateNavi = true; // 是否模拟导航,默认为true

	Handler handerDelay = new Handler();
	/**
	 * Set false on a forward showView and true when dismissView re-shows an earlier screen, so it
	 * reflects how the latest screen was reached.
	 */
	public boolean is_back_to_show = false;  // 是否是返回过来的显示
	public FromToManager(MapActivity map_activity, FrameLayout root_view) {
		this.map_activity = map_activity;
		this.root_view = root_view;
		// These lists are the activity's own, not copies, so changes made here are visible to
		// MapActivity and outlive this manager.
		this.dlg_stack = this.map_activity.dlg_stack;
		this.view_type_stack = this.map_activity.view_type_stack;
	}

	/**
	 * 查询是否激活
	 */
	public boolean isActivited() {
		return cur_view_dlg != null;
	}
	
	/**
	 * 显示当前的对话框
	 */
	public void showCurViewDialog() {
		if (cur_view_dlg != null) {
			cur_view_dlg.showViewDlg(null);
		}
	}
	
	/**
	 * 清空界面堆栈，只保留当前对话框
	 */
	public void clearCurDlgFrontDlgs(){
		// Drops all history. After this, one back press from the current screen empties the stack
		// and reaches backClear.
		view_type_stack.clear();
		if(cur_view_dlg!=null && cur_view_dlg.GetViewDlgType()!=null){
			view_type_stack.add(cur_view_dlg.GetViewDlgType());
		}
	}

	/**
	 * 回退清除，回到主地图
	 */
	public void backClear() {
		// 清楚所有的对话框
		clearAllDlg();
		
		// Sets the source flag before resumeFromView runs, so it is already in place when the main
		// map is restored.
		map_activity.mFromActivity = MapActivity.MapFromNote;
		map_activity.resumeFromView();
	}

	/**
	 * 清楚所有的对话框
	 */
	public void clearAllDlg(){
		if(cur_view_dlg!=null){
			cur_view_dlg.dismissViewDlg();
		}
		
		// Map overlays belong to the map screens, not to the current dialog, so they are removed
		// separately even when those screens are not current.
		revomeAllMapHeaderFooter();
		cur_view_dlg = null;
	}

	/**
	 * 处理返回键
	 */
	public void onKeyBackPress() {
		// Back first re-shows a current screen that was hidden. Only when it is already showing
		// does back pop the stack.
		if (cur_view_dlg != null && !cur_view_dlg.isViewDlgShowing()) {
			showCurViewDialog();
		} else {
			dismissView();
		}
	}

	/**
	 * 查看结果列表
	 */
	public void showResList(String view_type) {
		// The bus map simply closes back to what lies below. The car map dismisses itself and
		// pushes the car result screen again on top. Any other type does nothing.
		if (view_type.endsWith(SHOW_FROM_TO_BUS_MAP_VIEW)) {// 查看公交地图
			// 直接关闭该对话框
			onKeyBackPress();
		} else if (view_type.endsWith(SHOW_FROM_TO_CAR_MAP_VIEW)) {// 查看车路地图
			
			// 关闭掉车路上的其它对话框
			cur_view_dlg.dismissViewDlg();
			// 显示出的车路结果的对话框
			showView(SHOW_FROM_TO_CAR_RESULT_VIEW,null,true);
		}
	}

	/**
	 * onactivity result
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (cur_view_dlg != null) {
			cur_view_dlg.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 显示一个界面
	 */
	public void showView(String view_type, Intent data,
			boolean is_push_stack) {
		// Unknown types are ignored without touching the current screen or the stack.
		if (checkCanShow(view_type) == false) {
			return;
		}
		
		// Each branch records which flow the map is in. Every type except autonavi and bus detail,
		// including both car screens, gets MapFromCarDetail.
		if(view_type.equals(SHOW_FROM_TO_AUTONAVI_MAP_VIEW)){
			map_activity.mFromActivity = MapActivity.MapFromAutoNavi; //Auto navi
		}else if (view_type.equals(SHOW_FROM_TO_BUS_DETAIL_VIEW)) {
			map_activity.mFromActivity = MapActivity.MapFromBusDetail; // 公交详细界面
		} else if (view_type.equals(SHOW_FROM_TO_CAR_MAP_VIEW)
				|| view_type.equals(SHOW_FROM_TO_CAR_RESULT_VIEW)) {// 车路详细界面
			map_activity.mFromActivity = MapActivity.MapFromCarDetail;
		} else {
			map_activity.mFromActivity = MapActivity.MapFromCarDetail; // 默认值
		}
		
		// 获取或产生一个视图对话框
		cur_view_dlg = getExistDlg(view_type);
		if (cur_view_dlg == null) {
			initView(view_type);
		}

		// 显示对话框
		if (cur_view_dlg != null) {
			is_back_to_show = false;			
			// With false, the screen is shown without being recorded, so a later dismissView pops
			// whatever type was last pushed.
			if (is_push_stack) {
				view_type_stack.add(view_type);
			}
			cur_view_dlg.showViewDlg(data);
		}
	}

	/**
	 * 关闭一个界面,并显示上一层界面
	 */
	protected void dismissView() {
		// Length is read before dismissing the current screen. With an empty stack the screen is
		// only hidden and nothing else happens.
		int len = view_type_stack.size();

		if (cur_view_dlg != null) {
			cur_view_dlg.dismissViewDlg();
		}
		if (len == 0) {
			return;
		}

		// Example: from [FROM_TO_VIEW, CAR_RESULT, CAR_MAP], the pop leaves CAR_RESULT on top,
		// overlays are cleared, and the existing CAR_RESULT screen is shown with is_back_to_show
		// true. From [FROM_TO_VIEW], the pop empties the stack and backClear returns to the main
		// map.
		view_type_stack.remove(len - 1); // 移除当前界面
		len = view_type_stack.size();

		if (len == 0) {
			// 回到主界面
			backClear();
		} else {
			//清除map上的所有覆盖物
			revomeAllMapHeaderFooter();
			
			String dlg_type = view_type_stack.get(len - 1);
			// Only an already-created screen is re-shown. If none exists for the type, nothing is
			// displayed and cur_view_dlg still points to the dismissed screen.
			ViewDlgInterface dlgView = getExistDlg(dlg_type);
			if (dlgView != null) {
				if (checkCanShow(dlgView.GetViewDlgType()) == false) {
					// 返回到主地图
					revomeAllMapHeaderFooter();
					map_activity.resumeFromView();
				}

				is_back_to_show = true;				
				dlgView.showViewDlg(null);
			}
		}
	}

	/**
	 * 通过界面类型名称名称查找一个已创建的视图
	 */
	private ViewDlgInterface getExistDlg(String view_type) {
		// Linear search by type. Null or empty types never match.
		if (view_type == null || view_type.length() == 0) {
			return null;
		}

		for (int i = 0; i < dlg_stack.size(); i++) {
			ViewDlgInterface tmp = dlg_stack.get(i);
			if (view_type.equals(tmp.GetViewDlgType())) {
				return tmp;
			}
		}

		return null;
	}

	/**
	 * 是否可以显示进入路径流程的界面
	 */
	private boolean checkCanShow(String view_type) {
		// Acts as a whitelist of the seven type constants; anything else, including null or empty,
		// yields false.
		boolean res = false;
		if (view_type == null || view_type.length() == 0) {
			return res;
		}

		if (SHOW_FROM_TO_VIEW.equals(view_type) || SHOW_FROM_TO_CAR_RESULT_VIEW.equals(view_type)
				|| SHOW_FROM_TO_BUS_LIST_VIEW.equals(view_type) || SHOW_FROM_TO_BUS_DETAIL_VIEW.equals(view_type)
				|| SHOW_FROM_TO_CAR_MAP_VIEW.equals(view_type) || SHOW_FROM_TO_BUS_MAP_VIEW.equals(view_type)||
				SHOW_FROM_TO_AUTONAVI_MAP_VIEW.equals(view_type)) {
			res = true;
		}
		return res;
	}

	/**
	 * 初始化显示界面
	 */
	private void initView(String view_type) {
		// Creates the screen for the type and registers it in dlg_stack. The three map screens
		// also set the activity's source flag here.
		if (view_type == null || view_type.length() == 0) {
			return;
		} else if (SHOW_FROM_TO_VIEW.equals(view_type) ) {
			cur_view_dlg = new FromToDialog(this);
		} else if (SHOW_FROM_TO_CAR_RESULT_VIEW.equals(view_type)) {
			cur_view_dlg = new CarResultDlg(this);
		} else if (SHOW_FROM_TO_BUS_LIST_VIEW.equals(view_type)) {
			cur_view_dlg = new BusListResultDlg(this);
		} else if (SHOW_FROM_TO_BUS_DETAIL_VIEW.equals(view_type)) {
			cur_view_dlg = new BusDetailResultDlg(this);
		} else if (SHOW_FROM_TO_CAR_MAP_VIEW.equals(view_type)) {			
			map_activity.mFromActivity = MapActivity.MapFromCarDetail;
			cur_view_dlg = new CarResultOnMapView(this);
		} else if (SHOW_FROM_TO_BUS_MAP_VIEW.equals(view_type)) {
			map_activity.mFromActivity = MapActivity.MapFromCarDetail;
			cur_view_dlg = new BusDetailOnMapView(this);	
		} else if (SHOW_FROM_TO_AUTONAVI_MAP_VIEW.equals(view_type)) {
			map_activity.mFromActivity = MapActivity.MapFromAutoNavi;
			cur_view_dlg = new AutoNaviOnMapView(this);	
		}
		
		dlg_stack.add(cur_view_dlg);
	}

	/**
	 * 设置车路线查找结果
	 * 
	 * @param car_path_search_result
	 *            车路线查找结果
	 */
	public void setCarPathSearchResult(CarPathSearchResult car_path_search_result) {
		this.car_path_search_result = car_path_search_result;
	}

	/**
	 * 获得车路线查找结果
	 * 
	 * @return 车路线查找结果
	 */
	public CarPathSearchResult getCarPathSearchResult() {
		return this.car_path_search_result;
	}

	/**
	 * 设置公交线的查找结果
	 * 
	 * @param bus_path_search_result
	 *            公交线查找结果
	 */
	public void setBusPathSearchResult(BusPathSearchResult bus_path_search_result) {
		this.bus_path_search_result = bus_path_search_result;
	}

	/**
	 * 获得公交线的查找结果
	 * 
	 * @return 公交线查找结果
	 */
	public BusPathSearchResult getBusPathSearchResult() {
		return this.bus_path_search_result;
	}

	/**
	 * 重置所有的查找结果
	 */
	public void resetResult() {
		// The position result is always replaced, while bus and car results are created only when
		// missing, so existing route results survive a reset.
		position_search_result = new PositionSearchResult();
		if (bus_path_search_result == null) {
			bus_path_search_result = new BusPathSearchResult();
		}
		if (car_path_search_result == null) {
			car_path_search_result = new CarPathSearchResult();
		}
	}

	/**
	 * 清除所有的地图覆盖物
	 */
	public void revomeAllMapHeaderFooter() {
		// Each map screen is handled only if it was created, and is cast to its concrete class to
		// strip its overlays. The autonavi screen also removes its navigation widget.
		ViewDlgInterface busView = getExistDlg(SHOW_FROM_TO_BUS_MAP_VIEW);
		if(busView != null){
			((BusDetailOnMapView)busView).revomeMapHeaderFooter();
		}
		
		ViewDlgInterface carView = getExistDlg(SHOW_FROM_TO_CAR_MAP_VIEW);
		if(carView != null){
			((CarResultOnMapView)carView).revomeMapHeaderFooter();
		}
		
		ViewDlgInterface autoView = getExistDlg(SHOW_FROM_TO_AUTONAVI_MAP_VIEW);
		if(autoView != null){
			((AutoNaviOnMapView)autoView).revomeMapHeaderFooter();
			((AutoNaviOnMapView)autoView).removeAutoNaviWidget();
		}
	}

	// 判断是否包含地图界面
	public boolean containMapType(String view_type) {
		// Only the car and bus map screens count; the autonavi map screen returns false.
		if (view_type == null || view_type.length() == 0) {
			return false;
		} else if (view_type.equals(SHOW_FROM_TO_CAR_MAP_VIEW)
				|| view_type.equals(SHOW_FROM_TO_BUS_MAP_VIEW)) {
			return true;
		} else {
			return false;
		}
	}

}
