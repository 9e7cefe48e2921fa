/*
 * Shared logic for bus route detail dialogs: reading a BusPathSearchResult, tracking whether the
 * focused path is stored in the route favorites database, and building its text descriptions and
 * share message. A subclass must set bus_path_search_result and menu_save before handleIntent and
 * setData run. handleIntent copies the endpoints, the taxi fare and any favorites index, and
 * setData picks the save button label. onSave switches between savePath and deleting the stored
 * item, and the static helpers turn a BusPath into step lines, a joined summary or a styled
 * summary with enlarged numbers.
 */
package com.autonavi.minimap.fromtodialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.minimap.data.BusPath;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.intent.MessageShared;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.RouteItem;
import com.autonavi.minimap.save.helper.RouteJsonDbCookie;
import com.autonavi.minimap.util.MapUtil;
import com.autonavi.minimap.util.ResUtil;
import com.autonavi.minimap.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BusDetailBaseDlg extends FromToBaseDlg {
	
	protected BusPathSearchResult bus_path_search_result;
	protected POI from_poi;
	protected POI to_poi;
	protected String from_city_name;
	protected String to_city_name;
	
    protected Button menu_save;
    protected Button menu_share;
    protected View menu_more_btn;
	protected RouteJsonDbCookie route_cooki;
	protected Intent intent_;
	/**
	 * Index of the stored favorite, or -1 when the path is not saved. A value above -1 taken from
	 * the intent means the dialog was opened from favorites.
	 */
	protected int favorites_id = -1;
	protected boolean has_saved = false;
	protected int startX,startY,endX,endY;
	/**
	 * Taxi fare from the search; a value of 0 or less leaves the taxi part out of the summaries.
	 */
	protected int taxi_price = 0;
	protected BusPath cur_bus_path = null;
	
	public BusDetailBaseDlg(FromToManager fromToViewManager){
		super(fromToViewManager.map_activity,fromToViewManager);
	}
	
	protected void handleIntent(Intent intent){
		// bus_path_search_result must be set before this runs. The endpoints, fare, index and
		// database are read only when getBusPathsResult is not null; otherwise route_cooki is left
		// unset.
		cur_bus_path = bus_path_search_result.getFocusBusPath();
		from_poi = bus_path_search_result.getFromPOI();
		to_poi = bus_path_search_result.getToPOI();
		from_city_name= CityList.getCityName(map_activity,bus_path_search_result.getFromCityCode());
		to_city_name= CityList.getCityName(map_activity,bus_path_search_result.getToCityCode());
		BusPaths busPaths_result = bus_path_search_result.getBusPathsResult();
		if (busPaths_result!=null){
			taxi_price = busPaths_result.mtaxiPrice;
			startX = busPaths_result.mstartX;
			startY = busPaths_result.mstartY;
			endX = busPaths_result.mendX;
			endY = busPaths_result.mendY;
			favorites_id = -1;
			if (intent!=null){
				favorites_id = intent.getIntExtra("item_index", -1); 
			}
			route_cooki = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity);
		}
	}

	protected void setData() {
		// An index passed in the intent is taken as already saved; otherwise the database is
		// searched for a matching path.
		if (favorites_id > -1){
			has_saved = true;
			changeSaveButtonState();
		}else{
			checkSave();
		}
	}

	void onSave(){
		// An unsaved path is added and its new index kept; a saved one is deleted by index and the
		// file is rewritten. If the path is marked saved but favorites_id is negative, or the
		// database is missing, nothing changes and only the label is refreshed.
		if (has_saved == false){
			favorites_id = savePath(map_activity,bus_path_search_result);
			if (favorites_id >= 0){
				has_saved = true;
				ToastUtil.makeToast(map_activity, "收藏成功", 4).show();
			}else{
				has_saved = false;
				ToastUtil.makeToast(map_activity, "收藏失败", 4).show();
			}
		}else{
			if (favorites_id >= 0)
			{
				RouteJsonDbCookie route_cookie = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity);
				if(route_cookie != null)
				{
					route_cookie.deleteRouteItem(favorites_id);
					route_cookie.saveToFile();
					has_saved = false;
					ToastUtil.makeToast(map_activity, "取消收藏", 4).show();
				}
			}
		}
		changeSaveButtonState();
	}

	/**
	 * Returns the new favorites index, or -1 when the database or the BusPaths result is missing
	 * or the add fails. Route type 2 is the same value checkSave queries with, so a saved path is
	 * found again by its endpoints, type and total length. The file is written only after a
	 * successful add.
	 */
	public static int savePath(Activity activity,BusPathSearchResult busPath_result){
		int favor_id = -1;
		RouteJsonDbCookie route_cookie  = DataBaseCookiHelper.getRouteDataBaseInstance(activity);
		if (route_cookie == null)
			return favor_id;
		POI fromPOI = busPath_result.getFromPOI();
		POI toPOI = busPath_result.getToPOI();
		String fromCityName = CityList.getCityName(activity,busPath_result.getFromCityCode());
		String ToCityName = CityList.getCityName(activity,busPath_result.getToCityCode());
		BusPaths busPaths_result = busPath_result.getBusPathsResult();
		BusPath cur_busPath = busPath_result.getFocusBusPath();
		if (busPaths_result == null)
			return favor_id;
		int startX = busPaths_result.mstartX;
		int startY = busPaths_result.mstartY;
		int endX = busPaths_result.mendX;
		int endY = busPaths_result.mendY;
		 
		RouteItem oJsonItemTmp = null;
		oJsonItemTmp = new RouteItem();
		oJsonItemTmp.route_type = 2;
		oJsonItemTmp.start_x = startX;
		oJsonItemTmp.start_y = startY;
		oJsonItemTmp.end_x = endX;
		oJsonItemTmp.end_y = endY;
		oJsonItemTmp.method = busPath_result.getMethod();
		oJsonItemTmp.route_len = cur_busPath.mTotalLength;
		oJsonItemTmp.route_name = CarResultDlg.createMainDes(activity,fromPOI.getmName(),toPOI.getmName()).toString();
		oJsonItemTmp.from_poi = fromPOI;
		oJsonItemTmp.to_poi = toPOI;
		oJsonItemTmp.from_poi.mCityName  = fromCityName;
		oJsonItemTmp.to_poi.mCityName  = ToCityName;
		oJsonItemTmp.route_data = cur_busPath;
		favor_id = route_cookie.addRouteItem(oJsonItemTmp);
		if (favor_id >= 0)
			route_cookie.saveToFile();	
		return favor_id;
	}
	
	void changeSaveButtonState(){
		if(has_saved == true){
			menu_save.setText(map_activity.getResources().getString(R.string.save_cancel));
		}else{
			menu_save.setText(map_activity.getResources().getString(R.string.save_action));
		}
	}
	
	 void checkSave(){
		// Looks up a stored route with the same start and end points, type 2 and total length;
		// without a database the path counts as unsaved.
		favorites_id = route_cooki == null ? -1 : route_cooki.hasSavedBusPath(new Point(startX,startY),new Point(endX,endY),2 ,cur_bus_path.mTotalLength);
		if (favorites_id > -1)
			has_saved = true;
		else
			has_saved = false;
		changeSaveButtonState();
	}
	
	/**
	 * Turns each section into a boarding line and an alighting line, adding a first line when the
	 * trip starts with a walk and a last line when it ends with one. For example, one section from
	 * A to B on line L with mStationNum 3, a nonzero start walk and no end walk gives 从from出发,
	 * 在A乘L,坐4站, 在B下车,到达to. Returns null for a null path.
	 */
	static public String[] getBusTxtList(BusPath busPath,String fromName,String toName){
		if(busPath == null)
			return null;
		int sectionNum =  busPath.mSectionNum;
		List<String> lists = new ArrayList<String>();
		if (busPath.mStartWalkLength!=0)
			lists.add("从"+fromName+"出发");
		for (int i = 0 ;i<sectionNum ; i++){
			StringBuffer sb = new StringBuffer();
			StringBuffer sb1 = new StringBuffer();
			if (i==0 && busPath.mStartWalkLength==0){
				sb.append("从");
			}else{
				sb.append("在");
			}
			sb.append(busPath.mPathSections[i].mStartName);
			if (i==0 && busPath.mStartWalkLength==0){
				sb.append("出发,乘");
			}else{
				sb.append("乘");
			}
			sb.append(busPath.mPathSections[i].mSectionName);
			sb.append(",坐");
			// The stop count shown is mStationNum plus one.
			sb.append(busPath.mPathSections[i].mStationNum+1);
			sb.append("站");
			lists.add(sb.toString());
			
			sb1.append("在");	
			sb1.append(busPath.mPathSections[i].mEndName);
			if (i==sectionNum-1 && busPath.mEndWalkLength==0){
				sb1.append("下车,到达" + toName);
			}else{
				sb1.append("下车");
			}
			lists.add(sb1.toString());
			
		}
		if (busPath.mEndWalkLength !=0)
			lists.add("步行至" + toName);
		String[] instList = new String[lists.size()];
		return (String[])lists.toArray(new String[0]); 
	}
	
	static public String getShareDes(BusPathSearchResult pathSearchResult){
		BusPath curBus = pathSearchResult.getFocusBusPath();
		String[] busArray = getBusTxtList(curBus,pathSearchResult.getFromPOI().getmName(),pathSearchResult.getToPOI().getmName());
		if (busArray == null)
			return "";
		StringBuffer sb1 =  new StringBuffer();
		int len = busArray.length;
		for (int i = 0;i < len;i++){
			// Puts a comma after the first line and, when there are more than two, before the
			// last; the lines in between run together. So a, b, c, d give a,bc,d, two lines give
			// a,b, and a single line ends with a comma.
			if (i==len-1 && len>2){
				sb1.append(",");
			}
			sb1.append(busArray[i]);
			if (i==0){
				sb1.append(",");
			} 
		}
		return sb1.toString();
	}
	
	static public void onShare(Activity activity , BusPathSearchResult busPathResult){
		StringBuffer sb = new StringBuffer();
		String fromCityName = CityList.getCityName(activity,busPathResult.getFromCityCode());
		String toCityName = CityList.getCityName(activity,busPathResult.getToCityCode());
		POI fromPOI = busPathResult.getFromPOI();
		POI toPOI = busPathResult.getToPOI();
		// The message is 从, the optional start city, the start name, 到, the optional end city, the
		// end name, a newline and the getShareDes summary. Null or empty city names are skipped.
		sb.append("从");
		if (fromCityName!=null && fromCityName.equals("")==false && fromCityName.length()>0){
			sb.append(fromCityName);
		}
		sb.append(fromPOI.getmName());
		sb.append("到");
		if (toCityName!=null && toCityName.equals("")==false && toCityName.length()>0){
			sb.append(toCityName);
		}
		sb.append(toPOI.getmName());
		sb.append("\n");
		sb.append(getShareDes(busPathResult));
		MessageShared ms = new MessageShared(activity);
		ms.shareRoute(fromPOI.mPoint, fromPOI.getmName(), toPOI.mPoint, toPOI.getmName(), 
				busPathResult.getMethod(), 1, sb.toString());
	}
	
    /**
     * Builds the same text as createSubDes, except that the walking part is dropped when the walk
     * length is 0. It then enlarges the distance numbers and the fare to 18 dp in pixels and makes
     * them bold. Offsets come from the fixed pieces: the bus number span starts at 3, the length
     * of 乘车约, and covers the number with its two spaces.
     */
    static public SpannableString createColorBusSubDes(Context ctx,BusPath curBus ,int taxi_price ){
    	// 距离和价格数字放大加粗
		int busTextSize = ResUtil.dipToPixel(ctx, 18);
    	String middle, middleTmp, foot, footTmp, des,des2;
    	int total_distance = curBus.mTotalLength;
    	int total_walkDis = curBus.mStartWalkLength + curBus.mEndWalkLength;
    	String BusDes = "乘车约";
    	String FootDes = ",步行约";
    	String[]busDistanceDes = MapUtil.getLengDesc2(total_distance);
    	String[]footDistanceDes = MapUtil.getLengDesc2(total_walkDis);
    	middle = " " + busDistanceDes[0] + " ";
    	middleTmp = busDistanceDes[1];
    	foot = " " + footDistanceDes[0] + " ";
    	footTmp = footDistanceDes[1];
    	if(total_walkDis != 0)
    		des = BusDes + middle + middleTmp + FootDes + foot + footTmp;
    	else
    		des = BusDes + middle + middleTmp;
    	if(taxi_price > 0){
    		des2 = des + ",打车约 " + taxi_price + " 元"; 
    	}else
    		des2 = des; 
    	SpannableString wordtoSpan = new SpannableString(des2);  
    	int begin_len = BusDes.length();
    	int end_len = begin_len + middle.length();
    	wordtoSpan.setSpan(new AbsoluteSizeSpan(busTextSize), begin_len, end_len,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), begin_len, end_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		begin_len += middle.length()+middleTmp.length();
		// Skips ,步行约 (4 characters) to reach the walking number, then moves past its unit so the
		// fare offset starts after the whole walking part.
		if(total_walkDis != 0){
			begin_len += FootDes.length();
			end_len = begin_len + foot.length();
			wordtoSpan.setSpan(new AbsoluteSizeSpan(busTextSize), begin_len, end_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), begin_len, end_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			begin_len = end_len + footTmp.length();
		}
		       
		// The 5 characters of ,打车约 plus a space are skipped whether or not a fare is shown. The
		// span is set only when taxi_price is positive; for example, a fare of 25 styles 2
		// characters.
		begin_len += ",打车约 ".length();
		end_len = begin_len + String.valueOf(taxi_price).length();
		if(taxi_price>0){
			wordtoSpan.setSpan(new AbsoluteSizeSpan(busTextSize), begin_len, end_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			wordtoSpan.setSpan(new StyleSpan(Typeface.BOLD), begin_len, end_len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
			       
    	return wordtoSpan;
    }
	
	static public String createSubDes(BusPath curBus,int taxi_price ){
		String des  = createSubDesNoCarPrice(curBus);
		if(taxi_price>0){
			des = des + ",打车约 " + taxi_price + " 元"; 
		}
		return des;
	}	
	/**
	 * Always includes the walking part, even when the walk length is 0.
	 */
	static public String createSubDesNoCarPrice(BusPath curBus){
		String middle, middleTmp, foot, footTmp, des;
		int total_distance = curBus.mTotalLength;
		int total_walkDis = curBus.mStartWalkLength + curBus.mEndWalkLength;
		String BusDes = "乘车约";
		String FootDes = ",步行约";
	    String[]busDistanceDes = MapUtil.getLengDesc2(total_distance);
	    String[]footDistanceDes = MapUtil.getLengDesc2(total_walkDis);
		middle = " " + busDistanceDes[0] + " ";
		middleTmp = busDistanceDes[1];
		foot = " " + footDistanceDes[0] + " ";
		footTmp = footDistanceDes[1];
		des = BusDes + middle + middleTmp + FootDes + foot + footTmp;
		return des;
	}
}
