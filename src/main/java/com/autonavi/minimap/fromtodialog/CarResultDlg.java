/*
 * Shows a car route result as a list dialog. show() takes the shared search result from the
 * manager, and handleIntent builds a ResultDataProvider that supplies the start and end points and
 * the route mode; onCreate builds the views and onStart fills them. The list has a header that
 * cannot be selected, holding the start, via and end titles and the total length, followed by one
 * row per route step that getNaviPathList builds and PathListAdapter renders. Picking another
 * route method either reuses a path already in the result or asks the provider to fetch one.
 * Header buttons close the dialog and reopen the from-to view with a PoiType that says which point
 * to choose again.
 */
package com.autonavi.minimap.fromtodialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.MapUtil;
import com.autonavi.minimap.widget.ListDialog;

import java.util.ArrayList;

public class CarResultDlg extends CarBaseDlg implements android.view.View.OnClickListener{

	
	private TextView len_des_tv = null;
	private ListView res_listview = null;
	/**
	 * Replaced on every handleIntent call, and read throughout for from_poi, to_poi, mode_index
	 * and request_mode_index. It stays null until show() has run, which is why onStop checks it.
	 */
	ResultDataProvider result_data_provider = null;
	private TextView title_tv;
	private View view_map_btn;
	private View select_method_btn;
	private TextView from_title;
	private TextView to_title;
	private TextView mid_title;
	private  View from_btn;
	private  View to_btn;
	private  View mid_btn;
	private Button menu_navi;
	private PathListAdapter list_adapter;
	
	
	public CarResultDlg(FromToManager manager) {
		super(manager);
		// Returned by GetViewDlgType in the base class, so the manager can tell which dialog this
		// is.
		view_dlg_type = "FROM_TO_CAR_RESULT_VIEW";
	}

	@Override
	protected void handleIntent(Intent data) {
		// The provider is built around car_path_search_result, so show() must assign that field
		// first. super.handleIntent runs only after the provider has read the intent.
		result_data_provider = new ResultDataProvider(this, car_path_search_result);
		result_data_provider.handleIntent(data);
		super.handleIntent(data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
	}
	@Override
	protected void onStart() {
		// Filling the views before super.onStart means they are refreshed each time the dialog
		// starts, not only once; setView in onCreate must already have created them.
		setData();
		super.onStart();
		
	}


	@Override
	public void show(Intent data) {
		// The result is copied from the manager before handleIntent, because the new
		// ResultDataProvider and later setData both read this field.
		car_path_search_result = from_to_manager.car_path_search_result;
		intent_ = data;
		handleIntent(intent_);
		
		super.show();
	}
	@Override
	protected void onStop() {
		// Any pending route request from the provider is cancelled when the dialog stops.
		if(result_data_provider != null){
			result_data_provider.cancelNetWork();
		}
		super.onStop();
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}


	@Override
	protected void setView() {
		setContentView(R.layout.from_to_car_result);
		
		title_tv =  (TextView)findViewById(R.id.title_tv);
		view_back_btn = findViewById(R.id.view_back_btn);
		view_back_btn.setOnClickListener(this);
		
		res_listview = (ListView)findViewById(R.id.res_list);

		view_map_btn = findViewById(R.id.view_map_btn);
		select_method_btn = findViewById(R.id.select_method_btn);
		menu_more_btn = findViewById(R.id.menu_more_btn);
		view_map_btn.setOnClickListener(this);
		select_method_btn.setOnClickListener(this);
		menu_more_btn.setOnClickListener(this);		


		menu_footer = findViewById(R.id.menu_footer);
		// The menu layout is inflated without a parent; its buttons are wired here so that their
		// clicks reach onClick like every other button.
		menu_content = map_activity.getLayoutInflater().inflate(R.layout.from_to_car_result_menu, null);
		menu_navi = (Button)menu_content.findViewById(R.id.menu_navi);
		menu_share = (Button)menu_content.findViewById(R.id.menu_share);
		menu_save = (Button)menu_content.findViewById(R.id.menu_save);
		menu_navi.setOnClickListener(this);
		menu_share.setOnClickListener(this);
		menu_save.setOnClickListener(this);
		

		// The header holds the start, via and end rows and the length summary; it scrolls with the
		// list rather than staying fixed.
		View view_ = map_activity.getLayoutInflater().inflate(R.layout.from_to_car_listview_header, null);
		//列表头
		from_title = (TextView)view_.findViewById(R.car_from_to.car_from_where_tv);
		from_btn = view_.findViewById(R.car_from_to.from_where_btn);
		from_btn.setOnClickListener(this);
		
		to_title = (TextView)view_.findViewById(R.car_from_to.to_where_tv);
		to_btn = view_.findViewById(R.car_from_to.to_where_btn);
		to_btn.setOnClickListener(this);
		
		mid_title = (TextView)view_.findViewById(R.car_from_to.car_mid_where_tv);
		mid_btn = view_.findViewById(R.car_from_to.mid_where_btn);
		mid_btn.setOnClickListener(this);

		len_des_tv = (TextView)view_.findViewById(R.car_from_to.len_des);
		
		res_listview.setItemsCanFocus(true);
		res_listview.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
		res_listview.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> adapterview,
							View view, int index, long lon) {
						// Position 0 is the header, so adapter positions are shifted by one;
						// tapping list position 3 passes 2. Rows include the start row and any via
						// rows, so the value is a row index, not a section index.
						if(index != 0){
							showDataOnMap(index-1);
						}
					}
				});

		// The header is added here in onCreate, before setListData installs an adapter, which
		// older ListView versions require; passing false keeps it from being selectable.
		res_listview.addHeaderView(view_, null, false);

		
	}


	@Override
	protected void setData() {
		title_tv.setText(map_activity.getResources().getString(R.string.act_fromto_car_title));
		setFromToTitle();
		// The first path of the current result becomes the default; setListData reads
		// cur_navi_path, so it must follow this line.
		cur_navi_path = car_path_search_result.getCarPathResult().mPaths[0];
		setListData();
		super.setData();
	}
	
	/**
	 * Each title falls back to MapStatic.mapPlace or MapStatic.myPlace when the point has no name,
	 * depending on the matching Seset flag. The navigation menu item is shown only when the
	 * resolved start text equals MapStatic.myPlace.
	 */
	void setFromToTitle()
	{
		String from_str = "";
		String to_str = "";
		if ((result_data_provider.from_poi.getmName() != null)&&(result_data_provider.from_poi.getmName().length() > 0)) {
		    from_str = result_data_provider.from_poi.getmName();
		} 
		else {
	        if (MapStatic.FromSesetCordinate) {
	            from_str = MapStatic.mapPlace;
	        } 
	        else {
	            from_str = MapStatic.myPlace;
	        }
	    }
	    
		if(!from_str.equals(MapStatic.myPlace)){
			menu_navi.setVisibility(View.GONE);
		}else{
			menu_navi.setVisibility(View.VISIBLE);
		}
		 
		from_title.setText(from_str);
	    
	    if ((result_data_provider.to_poi.getmName() != null)&&(result_data_provider.to_poi.getmName().length() > 0)) {
	    	to_str = result_data_provider.to_poi.getmName();
	    } 
	    else {
	        if (MapStatic.ToSesetCordinate) {
	        	to_str = MapStatic.mapPlace;
	        } else {
	        	to_str = MapStatic.myPlace;
	        }
	    }
	    to_title.setText(to_str);
	    
	    // The via row appears only when the result has a via point; to_str is reused here for the
	    // via title.
	    if(car_path_search_result.has_mid_poi){
	    	mid_btn.setVisibility(View.VISIBLE);
	    	if ((car_path_search_result.getMidPOI().getmName() != null)&&(car_path_search_result.getMidPOI().getmName().length() > 0)) {
	    		to_str = car_path_search_result.getMidPOI().getmName();
		    } 
	    	else {
		        if (MapStatic.ToSesetCordinate) {
		        	to_str = MapStatic.mapPlace;
		        } else {
		        	to_str = MapStatic.myPlace;
		        }
		    }
	    	mid_title.setText(to_str);
	    }else{
	    	mid_btn.setVisibility(View.GONE);
	    }
	}


	@Override
	public void onClick(View v) {
		// Every branch except the more-menu one falls through to the hideMenu check at the end.
		// Returning early after showMenu keeps the menu from being hidden straight after it opens.
		if(v.equals(view_map_btn)){
			showDataOnMap(-1);
		}else if(v.equals(select_method_btn)){
			showMethodDlg();
		}else if(v.equals(menu_more_btn)){
			showMenu();
			return;
		}else if(v.equals(menu_navi)){
			onStartNavi();
		}else if(v.equals(menu_share)){
			onShare(map_activity, car_path_search_result);
		}else if(v.equals(menu_save)){
			onSave();
		}else if(v.equals(from_btn)){
			// To choose the start again, the dialog closes and passes copies of the points that
			// stay the same. With a via point it passes via and end with PoiType 5; without one it
			// passes the end with PoiType 1.
			dismiss();
			if(car_path_search_result.has_mid_poi){
				onShowFromTo3(from_to_manager, car_path_search_result.getMidPOI().getCopy(), result_data_provider.to_poi.getCopy());
			}else{
				onShowFromTo(from_to_manager, result_data_provider.to_poi.getCopy(), 1);
			}
		}else if(v.equals(to_btn)){
			// To choose the end again, it passes start and via with PoiType 4 when there is a via
			// point, or only the start with PoiType 0.
			dismiss();
			if(car_path_search_result.has_mid_poi){
				onShowFromTo2(from_to_manager, result_data_provider.from_poi.getCopy(), car_path_search_result.getMidPOI().getCopy());
			}else{
				onShowFromTo(from_to_manager, result_data_provider.from_poi.getCopy(), 0);
			}
		}else if(v.equals(mid_btn)){
			// To choose the via point again, start and end are passed with PoiType 3.
			dismiss();
			onShowFromTo1(from_to_manager, result_data_provider.from_poi.getCopy(), result_data_provider.to_poi.getCopy());
		}else if(v.equals(view_back_btn)){
			from_to_manager.onKeyBackPress();
		}
		if(isMenuShowing()){
			hideMenu();
		}
	}
	
	
	/**
	 * Navigation needs an end point with coordinates, otherwise nothing happens. The via point is
	 * passed only when the result has one, and the provider's mode_index is converted into the
	 * route method handed to gotoAutoNaviActivity.
	 */
	private void onStartNavi(){
		if((result_data_provider.to_poi != null) && 
				(result_data_provider.to_poi.mPoint != null)){
			dismissViewDlg();
			
			if(car_path_search_result.has_mid_poi && (car_path_search_result.getMidPOI() != null)){
				GeoPoint mid_point = new GeoPoint(car_path_search_result.getMidPOI().mPoint.x, car_path_search_result.getMidPOI().mPoint.y);
				gotoAutoNaviActivity(map_activity, mid_point, 
						new GeoPoint(result_data_provider.to_poi.mPoint.x, result_data_provider.to_poi.mPoint.y), 
						Convert.getCarRouteMethod(result_data_provider.mode_index));
			}else{
				gotoAutoNaviActivity(map_activity, null, 
						new GeoPoint(result_data_provider.to_poi.mPoint.x, result_data_provider.to_poi.mPoint.y), 
						Convert.getCarRouteMethod(result_data_provider.mode_index));
			}
		}
	}
	
	
	/**
	 * 跳转到 FromToView，重新选择途经点（PoiType 3）
	 * @param manager
	 * @param from_poi
	 * @param to_poi
	 */
	private static void onShowFromTo1(FromToManager manager, POI from_poi, POI to_poi){
		if((from_poi != null) && (to_poi != null)){
			Intent intent_ = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("PoiType", 3);
			bundle.putSerializable("FromPoint", from_poi);
			bundle.putSerializable("ToPoint", to_poi);
			intent_.putExtras(bundle);	
			manager.showView("FROM_TO_VIEW",  intent_, true);
		}
	}
	
	/**
	 * 跳转到 FromToView，重新选择终点（PoiType 4）
	 * @param manager
	 * @param from_poi
	 * @param to_poi 途经点
	 */
	private static void onShowFromTo2(FromToManager manager, POI from_poi, POI to_poi){
		if((from_poi != null) && (to_poi != null)){
			Intent intent_ = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("PoiType", 4);
			bundle.putSerializable("FromPoint", from_poi);
			bundle.putSerializable("MidPoint", to_poi);
			intent_.putExtras(bundle);	
			manager.showView("FROM_TO_VIEW",  intent_, true);	
		}
	}
	
	/**
	 * 跳转到 FromToView，重新选择起点（PoiType 5）
	 * @param manager
	 * @param from_poi 途经点
	 * @param to_poi
	 */
	private static void onShowFromTo3(FromToManager manager, POI from_poi, POI to_poi){
		if((from_poi != null) && (to_poi != null)){
			Intent intent_ = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("PoiType", 5);
			bundle.putSerializable("MidPoint", from_poi);
			bundle.putSerializable("ToPoint", to_poi);
			intent_.putExtras(bundle);	
			manager.showView("FROM_TO_VIEW",  intent_, true);	
		}
	}
		
	/**
	 * 跳转的FromToView界面
	 * @param manager from_to_manager
	 * @param dataPoint data_poi
	 * @param poiType poi_type
	 */
	public static void onShowFromTo(FromToManager manager,POI dataPoint,int poiType){			
		// Only PoiType 0 or 1 builds an intent; any other value returns without showing anything.
		// The point goes under the single key "Point", unlike the three-point helpers above.
		if((poiType == 0) || (poiType == 1)){
			Intent intent_ = new Intent();
			Bundle bundle = new Bundle();
			bundle.putInt("PoiType", poiType);
			bundle.putSerializable("Point", dataPoint);
			intent_.putExtras(bundle);	
			manager.showView("FROM_TO_VIEW",  intent_, true);	
		}
	}
	
	/**
	 * 在地图上显示数据
	 */
	void showDataOnMap(int line_index){
		// line_index is -1 from the map button, or a list row index from an item tap; the focus is
		// stored on the shared result before control goes back through the manager's back-press
		// handling.
		car_path_search_result.setFocusStationIndex(line_index);
		from_to_manager.onKeyBackPress();
	}
	
	
	void showMethodDlg(){
		String[] array = map_activity.getResources().getStringArray(R.array.car_path_method_choice);
		ArrayAdapter<String> array_adapter = new ArrayAdapter<String>(map_activity, 
				R.layout.v3_list_dialog_item, array);
		final ListDialog dialog = new ListDialog(map_activity);
		AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The dialog position is mapped to a route method. If the result already holds a
				// path for it, mode_index changes and the list is rebuilt at once. Otherwise only
				// request_mode_index is set and the provider starts a network request, so
				// mode_index keeps its old value until that request is handled.
				NavigationResult result = car_path_search_result.getCarPathResult(Convert.getCarRouteMethod(position));
				boolean has_result = false;
				if(result != null){	
					if((result.mPaths != null) && (result.mPaths.length>0)){							
						cur_navi_path = result.mPaths[0];
						if(cur_navi_path != null){
							has_result = true;
						}
					}
				}
				
				if(has_result){
					result_data_provider.mode_index = position;
					setListData();
				}else{
					result_data_provider.request_mode_index = position;
					result_data_provider.startNetWork();
				}
				
				dialog.dismiss();
			}					
		};
		dialog.setDlgTitle("路线选项");
		dialog.setAdapter(array_adapter);
		dialog.setOnItemClickListener(listener);
		dialog.show();
	}
	
	
	private void setListData(){
		// The header summary is rebuilt from the current path, and a new adapter recomputes every
		// row. Calling this after changing cur_navi_path therefore refreshes the whole view.
		int distance = cur_navi_path.mPathlength;
		int light_num = cur_navi_path.mTaxiFee;
		SpannableString sub_ss = createCarSubDes(map_activity, distance, light_num);
		len_des_tv.setText(sub_ss);
		
		list_adapter = new PathListAdapter(map_activity);
		res_listview.setAdapter(list_adapter);
	}
	
	
	/**
	 * Returns section count plus 2 entries: the start name, one line per section, and the arrival
	 * text. For example, 3 sections give 5 entries. A section's turn text comes from the previous
	 * section's navigation action, so the first section has none.
	 */
	SpannableString[] getNaviPathText(){
		
		int green_color = map_activity.getResources().getColor(R.color.v2_list_font_color1);
		int section_count = cur_navi_path.mSectionNum;
		
		SpannableString[] str_arr = new SpannableString[section_count +2];
		
		str_arr[0] = new SpannableString(result_data_provider.from_poi.getmName());
		str_arr[0].setSpan(new ForegroundColorSpan(green_color), 0,str_arr[0].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		
		for(int i = 0 ; i< section_count; ++i){
			String action_des = "";
			if(i>0){
				action_des = Convert.getNaviAction(cur_navi_path.mSections[i-1].mNavigtionAction);
			}
			String enter_des = "进入";
			String rode_name = cur_navi_path.mSections[i].mStreetName;
			if((rode_name == null)||(rode_name.length() == 0)){
				rode_name = "无名道路";
			}
			String line_des = "行驶";
			String dis_des = MapUtil.getLengDesc(cur_navi_path.mSections[i].mPathlength);
			str_arr[i+1] = new SpannableString(action_des + enter_des + rode_name+line_des+dis_des);
			if(action_des.length() > 0){
				str_arr[i+1].setSpan(new ForegroundColorSpan(green_color), 0, action_des.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				// With an action text 2 characters long, and the 2-character enter text after it,
				// the road name highlight starts at offset 4.
				int rode_name_offset = action_des.length()+enter_des.length();
				str_arr[i+1].setSpan(new ForegroundColorSpan(green_color), rode_name_offset, rode_name_offset+rode_name.length(), 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}else{
				int rode_name_offset = enter_des.length();
				str_arr[i+1].setSpan(new ForegroundColorSpan(green_color), rode_name_offset, rode_name_offset+rode_name.length(), 
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		
		str_arr[section_count + 1] = new SpannableString("到达终点");
		str_arr[section_count + 1].setSpan(new ForegroundColorSpan(green_color), 0,str_arr[section_count + 1].length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		return str_arr;
	}
	
	
	/**
	 * Returns null when there is no current path, and the adapter counts that as zero rows.
	 * Otherwise it returns a start row, then for each section an optional via row and a section
	 * row, then an end row; 2 sections with no via point give 4 rows.
	 */
	ArrayList<NaviItemData> getNaviPathList(){
		if(cur_navi_path != null){
			ArrayList<NaviItemData> res_list = new ArrayList<NaviItemData>();
			NaviItemData data = new NaviItemData();
			data.action_des = "从" + result_data_provider.from_poi.getmName() + "出发";
			data.distance_des = "";
			data.action_icon = R.drawable.v3_icon_qidian;
			res_list.add(data);
			for(int i = 0 ; i< cur_navi_path.mSectionNum; ++i){
				StringBuffer action_des = new StringBuffer();
				data = new NaviItemData();
				if(i>0){
					if((car_path_search_result.has_mid_poi) && 
							(cur_navi_path.mSections[i-1].mNaviAssiAction == 35)){
						NaviItemData data_tmp = new NaviItemData();
						data_tmp.action_icon = R.drawable.v3_tujindian;
						data_tmp.action_des = "到达途经点：" + car_path_search_result.getMidPOI().getmName();
						res_list.add(data_tmp);
					}
					
					data.action_icon = Convert.getNaviActionIcon(cur_navi_path.mSections[i-1].mNavigtionAction);
					action_des.append(Convert.getNaviAction(cur_navi_path.mSections[i-1].mNavigtionAction));
				}else{
					// The first section has no preceding action, so it uses a fixed icon instead
					// of one looked up by Convert.
					data.action_icon = R.drawable.action8;
				}
				action_des.append("进入");
				if((cur_navi_path.mSections[i].mStreetName != null) && (cur_navi_path.mSections[i].mStreetName.length() > 0)){
					action_des.append(cur_navi_path.mSections[i].mStreetName);
				}else{
					action_des.append("无名道路");
				}
				
				data.action_des = action_des.toString();
				data.distance_des = MapUtil.getLengDesc(cur_navi_path.mSections[i].mPathlength);				
				
				res_list.add(data);
			}
			data = new NaviItemData();
			data.action_des = "到达终点";
			data.distance_des = "";
			data.action_icon = R.drawable.v3_icon_zhongdian;
			res_list.add(data);
			
			
			return res_list;
		}
		return null;
	}
	
	/**
	 * Caches the row's subviews in the view tag, so recycled rows skip findViewById. position is
	 * updated on every bind.
	 */
	public final class ViewHolder {
	         public ImageView icon;
	         public TextView des;
	         public TextView dis;
	         public int position;
	}
	
	
	class PathListAdapter extends BaseAdapter {
		
		Context mContext;
		ArrayList<NaviItemData> list;
		
	 
		public PathListAdapter(Context context) {
			mContext = context;
			list = getNaviPathList();
		}
	 
		public int getCount() {
			return  (list==null) ? 0 : list.size();
		}
	 
		/**
		 * Returns the position itself rather than the row data; getView reads the list directly.
		 */
		public Object getItem(int position) {
			return position;
		}
	 
		public long getItemId(int position) {
			return position;
		}
	 
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = map_activity.getLayoutInflater().inflate(R.layout.from_to_car_listview_item, null);
				holder.icon = (ImageView) convertView.findViewById(R.id.img);
				holder.des = (TextView) convertView.findViewById(R.id.name);
				holder.dis = (TextView) convertView.findViewById(R.id.distance);
				holder.position = position;
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
				holder.position = position;
			}
			
			NaviItemData data = list.get(position);
			holder.des.setText(data.action_des);
			// Ids that are not positive, such as the -1 default, leave the image view as it is.
			if(data.action_icon > 0){
				holder.icon.setImageResource(data.action_icon);
			}
			
			// Start and end rows carry an empty distance, so their distance view is hidden.
			// Visibility is set in both branches because row views are recycled.
			if("".equals(data.distance_des)){
				holder.dis.setVisibility(View.GONE);
			}else{
				holder.dis.setVisibility(View.VISIBLE);
				holder.dis.setText(data.distance_des);
			}
			
			return convertView;
		}
	 
	}
	
	
	/**
	 * Defaults to icon -1 and empty texts, which getView treats as no icon and no distance.
	 */
	class NaviItemData{
		public int action_icon;
		public String action_des;
		public String distance_des;
		
		public NaviItemData(){
			action_icon = -1;
			action_des = "";
			distance_des = "";
		}
	}
	

}
