/*
 * Shared base of the car route dialogs. It tracks whether the shown route is a favorite, toggles
 * it in the route database, and builds the summary and share texts. Subclasses set
 * car_path_search_result, call handleIntent with the incoming intent, then call setData, which
 * either accepts the intent's favorite id or looks the route up. savePath, onShare, the text
 * builders and gotoAutoNaviActivity are static and need only an Activity or Context; the last one
 * launches the navigation activity.
 */
package com.autonavi.minimap.fromtodialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;

import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.data.NavigationPath;
import com.autonavi.minimap.data.NavigationResult;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.intent.MessageShared;
import com.autonavi.minimap.layout.CityList;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.save.helper.DataBaseCookiHelper;
import com.autonavi.minimap.save.helper.RouteItem;
import com.autonavi.minimap.save.helper.RouteJsonDbCookie;
import com.autonavi.minimap.util.MapUtil;
import com.autonavi.minimap.util.ResUtil;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.navi.FinalAutoNaviActivity;

/**
 * Base for car route dialogs, the car twin of BusDetailBaseDlg: favorite state, share and summary
 * text, and the start of navigation. car_path_search_result must be set before handleIntent.
 */
public abstract class CarBaseDlg extends FromToBaseDlg {

	/**
	 * checkSave and onSave (through savePath) read this without a null check.
	 */
	protected CarPathSearchResult car_path_search_result;
	protected NavigationPath cur_navi_path = null;
	protected Button menu_save;
	protected Button menu_share;
	protected View menu_more_btn;
	protected Intent intent_;
	/**
	 * Favorite id in the route database; -1 when not saved or unknown.
	 */
	protected int favorites_id = -1;
	/**
	 * Decides the save button's label, and is only ever set together with favorites_id here.
	 */
	protected boolean has_saved = false;

	public CarBaseDlg(FromToManager fromToViewManager) {
		super(fromToViewManager.map_activity, fromToViewManager);
	}

	protected void handleIntent(Intent intent) {
		// A non-negative item_index marks the route as already saved (see setData).
		favorites_id = -1;
		if (intent != null) {
			favorites_id = intent.getIntExtra("item_index", -1);
		}
	}

	protected void setData() {
		// An id from the intent is accepted without checking the database.
		if (favorites_id > -1) {
			has_saved = true;
			changeSaveButtonState();
		} else {
			checkSave();
		}
	}

	/**
	 * Toggles the favorite: saves when not saved, otherwise deletes favorites_id and persists.
	 */
	void onSave() {
		if (has_saved == false) {
			favorites_id = savePath(map_activity, car_path_search_result);
			// savePath returns -1 on any failure, so has_saved stays false in that case.
			has_saved = favorites_id >= 0;
			ToastUtil.makeToast(map_activity, has_saved ? "收藏成功" : "收藏失败", 4).show();
		} else if (favorites_id >= 0) {
			RouteJsonDbCookie route_cookie = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity);
			// With no database, the saved state is kept and only the label is refreshed below.
			if (route_cookie != null) {
				route_cookie.deleteRouteItem(favorites_id);
				route_cookie.saveToFile();
				// favorites_id still holds the deleted id; because has_saved is now false, the
				// next onSave adds a new item.
				has_saved = false;
				ToastUtil.makeToast(map_activity, "取消收藏", 4).show();
			}
		}
		changeSaveButtonState();
	}

	void changeSaveButtonState() {
		menu_save.setText(map_activity.getResources().getString(has_saved ? R.string.save_cancel : R.string.save_action));
	}

	/**
	 * Looks the route up by its end points, type 1 and method, the key savePath stores it under.
	 */
	void checkSave() {
		RouteJsonDbCookie route_cookie = DataBaseCookiHelper.getRouteDataBaseInstance(map_activity);
		NavigationResult result = car_path_search_result.getCarPathResult();
		favorites_id = -1;
		// With no database or no result, the route counts as not saved.
		if (route_cookie != null && result != null) {
			favorites_id = route_cookie.hasSavedCarPath(new Point(result.mstartX, result.mstartY),
					new Point(result.mendX, result.mendY), 1, car_path_search_result.getMethod());
		}
		has_saved = favorites_id > -1;
		changeSaveButtonState();
	}

	/**
	 * Saves the first path of the current method as a route favorite (type 1). Returns the new
	 * favorite id, or -1 when there is no route database, no result, or the add fails.
	 */
	public static int savePath(Activity activity, CarPathSearchResult carPathResult) {
		RouteJsonDbCookie route_cookie = DataBaseCookiHelper.getRouteDataBaseInstance(activity);
		NavigationResult result = carPathResult.getCarPathResult();
		// The mPathNum > 0 check guards the mPaths[0] reads below.
		if (route_cookie == null || result == null || result.mPathNum <= 0) {
			return -1;
		}
		POI fromPOI = carPathResult.getFromPOI();
		POI toPOI = carPathResult.getToPOI();
		RouteItem item = new RouteItem();
		item.route_type = 1;
		item.start_x = result.mstartX;
		item.start_y = result.mstartY;
		item.end_x = result.mendX;
		item.end_y = result.mendY;
		item.method = carPathResult.getMethod();
		item.route_len = result.mPaths[0].mPathlength;
		// toString drops the spans and keeps the plain "从...到..." text.
		item.route_name = createMainDes(activity, fromPOI.getmName(), toPOI.getmName()).toString();
		item.from_poi = fromPOI;
		item.to_poi = toPOI;
		item.from_poi.mCityName = CityList.getCityName(activity, carPathResult.getFromCityCode());
		item.to_poi.mCityName = CityList.getCityName(activity, carPathResult.getToCityCode());
		item.has_mid_poi = carPathResult.has_mid_poi;
		item.mid_poi = carPathResult.getMidPOI();
		item.route_data = result.mPaths[0];
		int favor_id = route_cookie.addRouteItem(item);
		// The database is written to file only when the add returned an id.
		if (favor_id >= 0) {
			route_cookie.saveToFile();
		}
		return favor_id;
	}

	/**
	 * Shares "从<start>到<end>" and the length of the route by message, as a car route (type 0).
	 */
	public static void onShare(Activity activity, CarPathSearchResult carPathResult) {
		POI fromPOI = carPathResult.getFromPOI();
		POI toPOI = carPathResult.getToPOI();
		StringBuffer sb = new StringBuffer();
		sb.append("从").append(fromPOI.getmName()).append("到").append(toPOI.getmName());
		NavigationResult result = carPathResult.getCarPathResult();
		// With no path, the share text is just the two names.
		if (result != null && result.mPathNum > 0) {
			sb.append("\n").append(createCarSubDesNoPrice(activity, result.mPaths[0].mPathlength));
		}
		MessageShared ms = new MessageShared(activity);
		ms.shareRoute(fromPOI.mPoint, fromPOI.getmName(), toPOI.mPoint, toPOI.getmName(),
				carPathResult.getMethod(), 0, sb.toString());
	}

	/**
	 * "从<from>到<to>", the two names enlarged to 18dp.
	 */
	static public SpannableString createMainDes(Activity activity, String from, String to) {
		SpannableString des = new SpannableString("从" + from + "到" + to);
		int size = ResUtil.dipToPixel(activity, 18);
		// from must be non-null, since from.length() is called. Example: from "A站" and to "B" give
		// "从A站到B"; the first span covers 1 to 3 and the second covers 4 to 5.
		des.setSpan(new AbsoluteSizeSpan(size), 1, 1 + from.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		des.setSpan(new AbsoluteSizeSpan(size), 2 + from.length(), des.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return des;
	}

	/**
	 * "全程约 12.5 公里,打车约 30 元", the numbers enlarged to 18dp and bold; no price part when the fee
	 * is not above 0.
	 */
	static public SpannableString createCarSubDes(Context ctx, int distance, int taxiFee) {
		// dis[0] is the number and dis[1] its unit; only the number is made big and bold.
		String[] dis = MapUtil.getLengDesc2(distance);
		String head = "全程约 ";
		String des = head + dis[0] + " " + dis[1];
		String price = ",打车约 ";
		if (taxiFee > 0) {
			des = des + price + taxiFee + " 元";
		}
		SpannableString span = new SpannableString(des);
		int size = ResUtil.dipToPixel(ctx, 18);
		setBigBold(span, size, head.length(), head.length() + dis[0].length());
		if (taxiFee > 0) {
			// Example: head length 4, "12.5" length 4, a space, "公里" length 2 and the price prefix
			// length 5 give begin = 16. The span 16 to 18 then covers "30" in "全程约 12.5 公里,打车约 30
			// 元".
			int begin = head.length() + dis[0].length() + 1 + dis[1].length() + price.length();
			setBigBold(span, size, begin, begin + String.valueOf(taxiFee).length());
		}
		return span;
	}

	/**
	 * Applies the size and bold style to the range from begin up to but not including end.
	 */
	private static void setBigBold(SpannableString span, int size, int begin, int end) {
		span.setSpan(new AbsoluteSizeSpan(size), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new StyleSpan(Typeface.BOLD), begin, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	static public String createCarSubDesNoPrice(Context ctx, int distance) {
		// Plain String without spans, built with getLengDesc instead of getLengDesc2.
		return "全程约" + MapUtil.getLengDesc(distance);
	}

	/**
	 * Starts turn-by-turn navigation from the current location to dest, through mid when both are
	 * given; a single point given (dest null) is the destination. Method 5 is the simulated drive
	 * (method 4), as in PoiDetailDialog.
	 */
	public static void gotoAutoNaviActivity(Activity activity, GeoPoint mid, GeoPoint dest, int method) {
		if (dest == null) {
			dest = mid;
			mid = null;
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("NaviDestinate", dest);
		// A start position is added only when the GPS controller exists; otherwise the bundle
		// carries no start.
		if (LocationActivity.mGpsController != null) {
			bundle.putSerializable("SimuNaviStart", LocationActivity.mGpsController.getLatestLocation());
		}
		if (mid != null) {
			bundle.putSerializable("NaviThroughPos", mid);
		}
		bundle.putBoolean("IsSimNavi", method == 5);
		// Example: method 5 gives IsSimNavi true and NaviMethod 4, while method 2 gives false and
		// 2.
		bundle.putInt("NaviMethod", method == 5 ? 4 : method);
		Intent intent = new Intent(activity, FinalAutoNaviActivity.class);
		intent.putExtras(bundle);
		intent.putExtra("ShowAutoNaviOnMapView", true);
		activity.startActivity(intent);
	}
}
