/*
 * Shows one car route on the map, with a header (destination, distance text, optional waypoint)
 * and a footer that steps through route stations, opens the route list, starts navigation and
 * opens a popup menu. show() takes the current CarPathSearchResult from the manager and inflates
 * and wires the header and footer once through setView(). It then reads the favourites index from
 * the intent, and setData() draws the route and fills the views before the base class attaches
 * them to the map containers. One click handler serves every button. The save item toggles the
 * route in the route database, tracked by has_saved and favorites_id, and checkPreNextCanUse keeps
 * the step buttons in line with the focused station index.
 */
package com.autonavi.minimap.fromtoview;

import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.fromtodialog.CarBaseDlg;
import com.autonavi.minimap.fromtodialog.CarResultDlg;
import com.autonavi.minimap.fromtodialog.FromToManager;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.RouteJsonDbCookie;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.ToastUtil;

public class CarResultOnMapView extends FromToBaseView implements View.OnClickListener{
	private POI from_poi;
	private POI to_poi;
	private TextView from_to_main_des_tv;
	private TextView from_to_sub_des_tv;
	private View from_to_mid_des_layout;
	private TextView from_to_mid_des_tv;
	private View view_list_btn;
	//  底部菜单
	private View move_left_btn;
	private View move_right_btn;
	private View menu_more_btn;
	private View start_navi_btn;
	// menu
	protected  Button menu_view_fromto;
	protected  Button menu_clear_map;
	protected  Button menu_show_layer;
	protected  Button menu_view_setting;
	protected  Button menu_share;
	protected  Button menu_save;
	protected  CarPathSearchResult car_path_search_result;
	/**
	 * Index of this route in the saved-route store, or -1 when none is known. It is set from the
	 * intent, from savePath or from the lookup in checkSave, and onSave uses it to delete the
	 * entry.
	 */
	int favorites_id = -1;
	protected  Intent intent_;
	protected  NavigationPath cur_navi_path = null;
	/**
	 * Decides both what the save menu item does when tapped and which label it shows.
	 */
	protected boolean has_saved = false;
	
	public CarResultOnMapView(FromToManager fromToViewManager) {
		super(fromToViewManager);
		view_dlg_type = "FROM_TO_CAR_MAP_VIEW";
	}
	
	protected void handleIntent(Intent intent)
	{
		// Reset first, so a reused view shown without an item_index extra does not keep an older
		// index.
		favorites_id = -1;
		if(intent != null)
		{
			favorites_id = intent.getIntExtra("item_index", -1);
		}
	}
	
	@Override
	public void show(FromToBaseView.ShowListener showListner, final boolean useAnim, Intent intent) 
	{  
		intent_ = intent;
		car_path_search_result =  from_to_manager.getCarPathSearchResult();
		from_poi = car_path_search_result.getFromPOI().getCopy();
		to_poi = car_path_search_result.getToPOI().getCopy();
		
		// Only the first path of the result is shown, so mPaths must hold at least one entry.
		cur_navi_path = car_path_search_result.getCarPathResult().mPaths[0];
		
		// Layouts are inflated and listeners wired only on the first show; later shows reuse the
		// same views and only refresh their data.
		if(header_view == null || footer_view == null)
		{
			header_view = map_activity.getLayoutInflater().inflate(R.layout.from_to_car_map_header, null);
	  		footer_view = map_activity.getLayoutInflater().inflate(R.layout.from_to_car_map_footer, null);
	  		setView();
		}
		
		// Must run before setData, because setData reads favorites_id to decide whether the route
		// counts as saved.
		handleIntent(intent_);
  		setData();
  		
  		map_activity.removeAlignedViews();
  		
  		// The base show is always called without animation, whatever useAnim says; it attaches the
  		// header and footer and sets is_showing.
  		super.show(showListner, false, intent);
	}

	@Override
	protected void setView() 
	{
		from_to_main_des_tv = (TextView)header_view.findViewById(R.id.from_to_main_des_tv);
		from_to_sub_des_tv = (TextView)header_view.findViewById(R.id.from_to_sub_des_tv);
		from_to_mid_des_layout = header_view.findViewById(R.id.from_to_mid_des_layout);
		from_to_mid_des_tv = (TextView)header_view.findViewById(R.id.from_to_mid_des_tv);
		
		view_back_btn  = header_view.findViewById(R.id.view_back_btn);
		
		// Tapping the title leaves this map view and returns to the car result list, the same as
		// the list button.
		header_view.findViewById(R.id.title_text_view).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			  	dismiss(null, true);
		  		from_to_manager.showView("FROM_TO_CAR_RESULT_VIEW", null, true);
			}});
		
		view_list_btn  = footer_view.findViewById(R.id.view_list_btn);
		menu_more_btn  = footer_view.findViewById(R.id.menu_more_btn);
		move_left_btn  = footer_view.findViewById(R.id.move_left_btn);
		move_right_btn  = footer_view.findViewById(R.id.move_right_btn);
		start_navi_btn = footer_view.findViewById(R.id.start_navi_btn);
		// menu
		menu_footer = footer_view;
		menu_content = map_activity.getLayoutInflater().inflate(R.layout.from_to_car_map_menu, null);
		menu_share = (Button) menu_content.findViewById(R.id.menu_share);
		menu_save = (Button) menu_content.findViewById(R.id.menu_save);
		menu_clear_map = (Button) menu_content.findViewById(R.id.menu_clear_map);
		menu_show_layer = (Button) menu_content.findViewById(R.id.menu_show_layer);
		menu_view_fromto = (Button) menu_content.findViewById(R.id.menu_view_fromto);
		menu_view_setting = (Button) menu_content.findViewById(R.id.menu_view_setting);
		
		view_back_btn.setOnClickListener(this);
		view_list_btn.setOnClickListener(this);
		move_left_btn.setOnClickListener(this);
		move_right_btn.setOnClickListener(this);
		menu_more_btn.setOnClickListener(this);
		start_navi_btn.setOnClickListener(this);
		// menu
		menu_share.setOnClickListener(this);
		menu_save.setOnClickListener(this);
		menu_clear_map.setOnClickListener(this);
		menu_show_layer.setOnClickListener(this);
		menu_view_fromto.setOnClickListener(this);
		menu_view_setting.setOnClickListener(this);
	}
	
	@Override
	protected void setData()
	{
		// The route is drawn first, then the header is filled. The navigation button is shown only
		// when the start POI's name equals MapStatic.myPlace.
		map_activity.addCarRouteToMap(car_path_search_result);

		from_to_main_des_tv.setText(to_poi.getmName());
		
	   if(!from_poi.getmName().equals(MapStatic.myPlace))
	    {
	    	start_navi_btn.setVisibility(View.GONE);
	    }
	    else
	    {
	    	start_navi_btn.setVisibility(View.VISIBLE);
	    }
		
		int length = cur_navi_path.mPathlength;
		
		// Distance text is built from the path length alone, without a price part.
		String res_map_sub_des = CarBaseDlg.createCarSubDesNoPrice(map_activity, length);
		
		from_to_sub_des_tv.setText(res_map_sub_des);
		
		if(car_path_search_result.has_mid_poi)
		{
			from_to_mid_des_layout.setVisibility(View.VISIBLE);
			from_to_mid_des_tv.setText(car_path_search_result.getMidPOI().getmName());
		}
		else
		{
			from_to_mid_des_layout.setVisibility(View.GONE);
		}
		
		// Sets the step buttons from the station index the result currently focuses.
		this.checkPreNextCanUse(car_path_search_result.getFocusStationIndex());
		
		// An item_index from the intent marks the route as saved without asking the database;
		// otherwise checkSave looks it up.
		if(favorites_id > -1)
		{
			has_saved = true;
			changeSaveButtonState();
		}
		else
		{
			checkSave();
		}
	}
	 

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	}
	
	@Override
	public void onClick(View v) 
	{
		// Any click closes an open menu first, so a menu item's action runs with the popup already
		// gone.
		if(this.isMenuShowing())
		{
			hideMenu();
		}
		
		if(v.equals(view_list_btn))
		{
			dismiss(null, true);
	  		from_to_manager.showView("FROM_TO_CAR_RESULT_VIEW", null, true);
		}
		else if(v.equals(move_left_btn))
		{
			// The index returned by focusNext is fed back so the step buttons match the new focus.
			int index = map_activity.focusNext(false);
			checkPreNextCanUse(index);
		}
		else if(v.equals(move_right_btn))
		{
			int index = map_activity.focusNext(true);
			checkPreNextCanUse(index);
		}
		else if(v.equals(menu_more_btn))
		{
			showMenu();
		}
		else if(v.equals(start_navi_btn))
		{
			// With a waypoint, navigation goes through it to the destination and the method is
			// mapped through Convert.getCarRouteMethod; without one, only the destination is
			// passed, with the method as stored.
			if(car_path_search_result.has_mid_poi && car_path_search_result.getMidPOI()!=null)
				{
				GeoPoint mp =  new GeoPoint(car_path_search_result.getMidPOI().mPoint.x, car_path_search_result.getMidPOI().mPoint.y);
				CarBaseDlg.gotoAutoNaviActivity(map_activity, mp, new GeoPoint(to_poi.mPoint.x, to_poi.mPoint.y), Convert.getCarRouteMethod(car_path_search_result.getMethod()));
				}
				else
				{
					CarBaseDlg.gotoAutoNaviActivity(map_activity, null, new GeoPoint(to_poi.mPoint.x, to_poi.mPoint.y), car_path_search_result.getMethod());
				}
		}
		else if(v.equals(menu_share))
		{
			CarBaseDlg.onShare(map_activity, car_path_search_result);
		}
		else if(v.equals(menu_save))
		{
			onSave();
		}
		else if(v.equals(view_back_btn))
		{
			// Back and clear map both close all dialogs.
			map_activity.clearAllDialogs();
		}
		else if(v.equals(menu_clear_map))
		{
			map_activity.clearAllDialogs();
		}
		else if(v.equals(menu_show_layer))
		{
			map_activity.showLayerDlg();
		}
		else if(v.equals(menu_view_fromto))
		{
			CarResultDlg.onShowFromTo(from_to_manager, car_path_search_result.getFromPOI().getCopy(), 0);
		}
		else if(v.equals(menu_view_setting))
		{
			map_activity.showSystemSetting();
		}
	}
	
	/**
	 * Navigation starts when the header hide animation ends, posted to the handler so it runs
	 * after the animation callback has returned.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener()
	{

		public void onAnimationEnd(Animation animation) {
			
        	handler.post(new Runnable(){
				@Override
				public void run() {
					CarBaseDlg.gotoAutoNaviActivity(map_activity, new GeoPoint(to_poi.mPoint.x, to_poi.mPoint.y),
							null,					
							car_path_search_result.getMethod());    					
				}});
		}
        
		public void onAnimationRepeat(Animation animation) {
		}
		public void onAnimationStart(Animation animation) {		
		}
	};
	Animation header_hide_anim;
	Animation footer_hide_anim;	
	Handler    handler = new Handler();
	
	/**
	 * Slides the header and footer out. Only the header animation carries the listener, so
	 * navigation starts once, when that animation ends.
	 */
	void onNavi()
	{
		if(header_view != null && footer_view != null)
		{
			header_hide_anim = AnimationUtils.loadAnimation(map_activity, R.anim.header_view_out);
			footer_hide_anim = AnimationUtils.loadAnimation(map_activity, R.anim.footer_view_out);
		 	header_hide_anim.setAnimationListener(animationListener);
		  		
		  	map_activity.mHeaderContainer.startAnimation(header_hide_anim);
		  	map_activity.mFooterContainer.startAnimation(footer_hide_anim); 	
		}
	}
	
	/**
	 * Toggles the saved state. An unsaved route is written with savePath, and a negative return
	 * counts as failure. A saved route with a known index is deleted from the route database and
	 * the file is rewritten; if no database instance is returned, it stays marked saved. The label
	 * is refreshed at the end in every case.
	 */
	void onSave()
	{
		if(!has_saved)
		{
			favorites_id = CarBaseDlg.savePath(map_activity, car_path_search_result);
			
			if(favorites_id >= 0)
			{
				has_saved = true;
				
				ToastUtil.makeToast(map_activity, "收藏成功", 4).show();
			}
			else
			{
				has_saved = false;
				
				ToastUtil.makeToast(map_activity, "收藏失败", 4).show();
			}
		}
		else
		{
			if(favorites_id >= 0)
			{
				RouteJsonDbCookie routeCooki = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity);
				 
				if(routeCooki != null)
				{
				      routeCooki.deleteRouteItem(favorites_id);
				      routeCooki.saveToFile();
				      has_saved = false;
				      ToastUtil.makeToast(map_activity, "取消收藏", 4).show();
				}				
			}
		}
		
		changeSaveButtonState();
	}
	
    void changeSaveButtonState()
	{
		if(has_saved)
		{
			menu_save.setText(map_activity.getResources().getString(R.string.save_cancel));
		}
		else
		{
			menu_save.setText(map_activity.getResources().getString(R.string.save_action));
		}
	}
    
    /**
     * Asks the route database for a stored car path with the same start and end coordinates,
     * passing 1 and MapStatic.method along. A result above -1 marks the route saved; a null
     * database leaves it unsaved.
     */
    void checkSave()
	{
		RouteJsonDbCookie routeCooki = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity);
	    has_saved = false;
		if(routeCooki != null)
		{
			NavigationResult result = car_path_search_result.getCarPathResult();
			
			favorites_id = routeCooki.hasSavedCarPath(
					new Point(result.mstartX, result.mstartY), 
					new Point(result.mendX, result.mendY),
					1, 
					MapStatic.method);
			
			if(favorites_id >  -1)
			{
				has_saved = true;
			}
		}
	    changeSaveButtonState();
	}
	
    
    /**
     * Disables left at the first station and right at the last. With 5 stations, index 0 gives
     * left off and right on, index 4 or more gives left on and right off, and 1 to 3 enable both.
     * With a single station, index 0 takes the first branch, so right stays enabled.
     */
    private void checkPreNextCanUse(int index)
	{
		if(index == 0)
		{
			move_left_btn.setEnabled(false);
			move_right_btn.setEnabled(true);
		}
		else if(index >= car_path_search_result.getStationsCount() - 1)
		{
			move_left_btn.setEnabled(true);
			move_right_btn.setEnabled(false);
		}
		else
		{
			move_left_btn.setEnabled(true);
			move_right_btn.setEnabled(true);
		}
	}

}
