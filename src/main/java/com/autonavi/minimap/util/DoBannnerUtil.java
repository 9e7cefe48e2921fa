/*
 * Handles banner actions: sharing text by type, and opening MapActivity after parsing a JSON list
 * of POIs. addToMap turns each entry's longitude and latitude into level-20 pixel coordinates. It
 * checks that every POI got a point before it launches the map. dealInternalShare opens
 * WeiBoActivity with a provider name and the content.
 */
package com.autonavi.minimap.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.widget.Toast;

import com.autonavi.amap.MapStatic;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.WeiBoActivity;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.stackmanager.ActivityStack;
import com.autonavi.minimap.weibo.WeiBoDB;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoBannnerUtil {
	Context mContext;

	public DoBannnerUtil(Context mContext) {
		super();
		this.mContext = mContext;
	}

	/**
	 * 处理 分享
	 * @param msg
	 * @param targetPoint
	 * @param type
	 */
	public void doShare(String msg, String targetPoint, int type) {
		switch (type) {
		case 0:
			// Type 0 casts mContext to Activity, so a non-Activity context throws
			// ClassCastException. Types 1 to 4 go to dealShare, and any other type is ignored.
			PhoneUtil.makeMessage((Activity) mContext, msg);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
			dealShare(type, msg);
			break;
		default:
			break;
		}
	}

	/**
	 * 添加到地图
	 * @param pois
	 */
	public void addToMap(String pois) {
		try {
			boolean crashPoint = false;
			JSONObject jobj = new JSONObject(pois);
			// Expects {"AdPois":{"AdPoisList":[...]}}. A missing key makes getString throw, and
			// the outer catch then skips both the launch and the toast.
			JSONArray jarr = jobj.getJSONObject("AdPois").getJSONArray(
					"AdPoisList");
			for (int i = 0; i < jarr.length(); i++) {

				JSONObject jsonObject = (JSONObject) jarr.opt(i);
				POI mpoi = new POI();
				mpoi.setmName(jsonObject.getString("Name"), true);
				mpoi.setmAddr(jsonObject.getString("Address"), true);
				mpoi.setmCityCode(jsonObject.getString("CityCode"));
				if (!"".equals(jsonObject.getString("ExtraIcon")))
					mpoi.setmExtraIconId(Integer.parseInt(jsonObject
							.getString("ExtraIcon")));
				mpoi.setmPhone(jsonObject.getString("Phone"), true);
				mpoi.setmId(jsonObject.getString("Poiid"));
				if (!"".equals(jsonObject.getString("x"))) {
					double x = Double.parseDouble(jsonObject.getString("x"));
					// y is latitude and x is longitude, both projected at level 20. y is read only
					// when x is non-empty, and an empty x leaves the POI without a point.
					Point poi = VirtualEarthProjection
							.LatLongToPixels(Double.parseDouble(jsonObject
									.getString("y")), x, 20);
					mpoi.setmPoint(new GeoPoint(poi.x, poi.y));
				}
				if (!"".equals(jsonObject.getString("ScrType")))
					mpoi.setmSrcStype(Integer.parseInt(jsonObject
							.getString("ScrType")));
				mpoi.setmIconURL(jsonObject.getString("IconUrl"));
				mpoi.setmResponseTap(true);
				// The first POI without a point stops the loop and shows the data-error toast
				// instead of opening the map.
				if (mpoi.getmPoint() == null) {
					crashPoint = true;
					break;
				}
			}
			if (!crashPoint) {
				if (mContext instanceof MapActivity) {
					MapStatic.fromBanner = true;
					// From MapActivity, the map is started only when the activity stack is at its
					// root, though fromBanner is set either way.
					if (ActivityStack.getActivityStack().isRoot()) {
						Intent intent = new Intent(mContext, MapActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
						intent.putExtra("dataChanged", true);
						intent.putExtra("pushToStack", true);
						intent.putExtra("FromActivity", MapActivity.MapFromSingle);
						mContext.startActivity(intent);
					}
				} else {
					// Any other context always starts MapActivity, without the FromActivity extra.
					Intent intent = new Intent(mContext, MapActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.putExtra("dataChanged", true);
					intent.putExtra("pushToStack", true);
					mContext.startActivity(intent);
					MapStatic.fromBanner = true;
				}

			} else {
				ToastUtil.makeToast(mContext,"数据错误", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	public void dealShare(int which, String content) {
	}
	

	public void dealExternalShare(int which, String content) {
	}

	public void dealInternalShare(int which, String content) {
		Intent intent = new Intent(mContext, WeiBoActivity.class);
		Bundle bundle = new Bundle();
		// Passes the name from WeiBoDB.getProvider(which) under provider and the content under
		// poiaddress.
		bundle.putString("provider", WeiBoDB.getProvider(which));
		bundle.putString("poiaddress", content);
		intent.putExtras(bundle);
		mContext.startActivity(intent);
	}
}
