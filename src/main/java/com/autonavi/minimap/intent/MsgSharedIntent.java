/*
 * Handles a shared link opened with a VIEW intent and turns it into a map action. processIntent
 * only accepts http links on one of the known hosts and marks a suspended task. startAssNetWork
 * then expands the link through ShortUrlModule, and resHandler receives the full URL.
 * processLenUri reads the first query parameter present and dispatches it to a POI, coordinate,
 * route, navigation or invite handler. Route, POI-detail and reverse-geocode lookups are queued
 * through the inherited cur_net_work_task, has_suspend_task and return_value state and then
 * started by startSusPendTask.
 */
package com.autonavi.minimap.intent;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.fromtodialog.CarResultDlg;
import com.autonavi.minimap.group.InviteInfo;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.BusRouteModule;
import com.autonavi.minimap.module.CarRouteModule;
import com.autonavi.minimap.module.PoiDetailModule;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.module.ShortUrlModule;
import com.autonavi.minimap.protocol.ass.AssShortURLResponsor;
import com.autonavi.minimap.protocol.mps.MpsPoiDetailResponsor;
import com.autonavi.minimap.stackmanager.BaseActivity;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.DES;
import com.autonavi.minimap.util.DialogUtil;

/**
 * 来自别人分享的手机短信
 */
public class MsgSharedIntent extends BaseIntent {

	public MsgSharedIntent(Activity c, Intent intent) {
		super(c, intent);
		// the share server's host comes from the settings (wburl)
		HOST3 = Uri.parse(ConfigerHelper.getInstance(c).getShareMsgUrl()).getHost();
	}

	/**
	 * processIntent compares the link's scheme and host against these values by exact string
	 * equality, so a differing case or a port does not match.
	 */
	public static String SCHEME = "http";
	public static String HOST = "links-one.example";
	public static String HOST2 = "links-two.example";
	public static String HOST3 = "10.2.145.40";
	public static String HOST4 = "links-four.example";
	public static String HOST5 = "links-five.example";
	public static String ACTION = Intent.ACTION_VIEW;

	ShortUrlModule shareModule;
	/**
	 * uri holds the link as received; len_uri holds the expanded URL whose query parameters are
	 * dispatched.
	 */
	Uri uri = null;
	Uri len_uri = null;

	/**
	 * Non-null only after processPOIID0 has queued a detail lookup; reset clears it.
	 */
	PoiDetailModule poi_detail_task_ = null;

	@Override
	public boolean processIntent() {
		if (action_ != null && action_.equals(ACTION) && data_str_ != null) {
			uri = Uri.parse(data_str_);
			// The reset runs before the host check, so any earlier POI-detail task is dropped even
			// when this link is rejected.
			reset();
			String host = uri.getHost();
			String scheme = uri.getScheme();
			if (scheme.equals(SCHEME)
					&& (host.equals(HOST) || host.equals(HOST2)
							|| host.equals(HOST3) || host.equals(HOST4) || host.equals(HOST5))) {

				// Nothing is fetched here; the caller learns from has_suspend_task that expansion
				// is still pending.
				has_suspend_task = true;
				return_value = true;
				return return_value;
			}
		}
		return false;
	}

	@Override
	void reset() {
		super.reset();
		poi_detail_task_ = null;
	}

	@Override
	public boolean startSusPendTask() {
		boolean valid = false;
		// The base class runs first; the POI-detail task is started here only when the base class
		// reports that it started nothing.
		if (!super.startSusPendTask()) {
			if (poi_detail_task_ != null) {
				poi_detail_task_.startQuestTask();
				valid = true;
			}

		} else {
			valid = true;
		}
		return valid;
	}

	public void startAssNetWork() {
		// The flag is cleared because the short-link request itself is not the suspended task;
		// later steps set it again when they queue a lookup.
		has_suspend_task =false;//首先置为false
		shareModule = new ShortUrlModule(context_);
		shareModule.setLongToShortFlag(false);
		shareModule.setParamUrl(data_str_);
		shareModule.setHandler(resHandler);
		shareModule.startRequest();
	}

	Handler resHandler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {
			// 解析短链接
			if (shareModule != null) {
				// Every reply, success or failure, first closes the progress bar and cancels the
				// request.
				shareModule.destroyProgressBar();
				shareModule.cancelNetwork();
			}

			switch (msg.what) {
			case 1001:
				AssShortURLResponsor responsor = (AssShortURLResponsor) msg.obj;

				if (responsor != null) {
					String tmp = responsor.getResultUrl();
					if (tmp != null && tmp.length() > 0) {
						// The expanded URL replaces data_str_, so later code reads the full link
						// rather than the short one. An empty or missing result leaves the
						// previous state untouched.
						data_str_ = tmp;
						len_uri = Uri.parse(tmp);
						processLenUri();
					}
				}
				break;

			case 1002:
				// The failure text is shown to the user and no further processing happens.
				DialogUtil.resultError(context_, msg.obj.toString());
				break;
			default:
				break;

			}

		}

	};

	void processLenUri() {
		if (len_uri != null) {
			String p = len_uri.getQueryParameter("p");
			String q = len_uri.getQueryParameter("q");
			String r = len_uri.getQueryParameter("r");
			String n = len_uri.getQueryParameter("n");
			String s = len_uri.getQueryParameter("s");
			// Only one action runs per link, tried in the order p, q, r, n, s; a link carrying
			// both p and r is treated as a POI.
			if (p != null) {
				processPOIID(p);
			} else if (q != null) {
				processPOIXY(q);
			} else if (r != null) {
				processRoute(r);
			} else if (n != null) {
				precessNavi(n);
			} else if(s != null){
				processShare(s);
			}
		}
	}

	// 分享链接 s={LON},{LAT},{UID},{NICK},{INVITE},{BINVITE}，后两项为DES加密
	private void processShare(String str) {
		// Fewer than six fields, or empty input, only sets return_value to false. A parse or
		// decryption failure is printed and swallowed.
		if (str.length() == 0) {
			return_value = false;
		} else {
			String[] s = str.split(",");
			if (s == null) {
				return_value = false;
			}else {
				if (s.length < 6) {
					return_value = false;
				} else {
					try {
						int longitude = Integer.parseInt(s[0]);
						int latitude = Integer.parseInt(s[1]);
						String uid = s[2];
						String nick = s[3];
						String inviteMobile = s[4];
						String BinviteMobile = s[5];
						// Query decoding can turn '+' into a space, so the plus signs are restored
						// before the DES fields are decrypted.
						inviteMobile = inviteMobile.replace(" ", "+");
						BinviteMobile = BinviteMobile.replace(" ", "+");
						DES des = DES.getInstance(context_.getString(R.string.sso_key));
						inviteMobile = des.decrypt(inviteMobile);
						BinviteMobile = des.decrypt(BinviteMobile);
						if (map_callback_ != null) {
							InviteInfo info = new InviteInfo(latitude, longitude, uid, nick, inviteMobile ,BinviteMobile);
							map_callback_.locationInvite(info);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

		}
	}

	// 路线 r={SLAT},{SLON},{SNAME},{DLAT},{DLON},{DNAME},{method},{type}

	private void processRoute(String str) {
		String fromStr = "指定起点";
		String toStr = "指定终点";
		int method = 0;

		// Trace: "39.9,116.4,A,31.2,121.5,B,0,1" needs all 8 fields. It gives start A and end B
		// and method 0, and type 1 selects the bus route.
		String[] s = str.split(",");
		if (s == null || s.length < 8) {
			return;
		}

		// 首先用 起点 与 终点 坐标来定位
		Point p = null;
		int slon = 0;
		int slat = 0;
		int dlon = 0;
		int dlat = 0;

		try {
			// Field 0 is the latitude and field 1 the longitude; pixel x becomes the stored lon
			// and pixel y the lat. A bad number on either end abandons the route.
			double d = Double.parseDouble(s[1]);
			double d2 = Double.parseDouble(s[0]);
			p = VirtualEarthProjection.LatLongToPixels(d2, d, 20);

			slon = p.x;
			slat = p.y;
		} catch (Exception e) {
			return;
		}

		if (s[2].length() > 0) {
			fromStr = s[2];
		}

		try {
			double d = Double.parseDouble(s[4]);
			double d2 = Double.parseDouble(s[3]);
			p = VirtualEarthProjection.LatLongToPixels(d2, d, 20);

			dlon = p.x;
			dlat = p.y;
		} catch (Exception e) {
			return;
		}

		if (s[5].length() > 0) {
			toStr = s[5];
		}

		try {
			// An unparseable method falls back to 0 in both MapStatic and the local value.
			method = Integer.parseInt(s[6]);
			MapStatic.method = method;
		} catch (Exception e) {
			MapStatic.method = 0;
		}

		int type = 0;
		try {
			type = Integer.parseInt(s[7]);
		} catch (Exception e) {
			// 类型无效时按驾车处理
		}

		POI sPoi = new POI();
		sPoi.setmName(fromStr, true);
		sPoi.setX(slon);
		sPoi.setY(slat);
		MapStatic.fromPt = sPoi.mPoint;
		BaseActivity.mapStatic.setFromPoint(sPoi);

		POI dPoi = new POI();
		dPoi.setmName(toStr, true);
		dPoi.setX(dlon);
		dPoi.setY(dlat);
		MapStatic.toPt = dPoi.mPoint;
		BaseActivity.mapStatic.setToPoint(dPoi);

		// Types other than 0 and 1 create no task and leave has_suspend_task unchanged. Both
		// points are still written to MapStatic.
		if (type == 0) {
			car_route_task_ = new CarRouteModule(context_, sPoi, dPoi, method);
			car_route_task_.setHandler(car_route_handler);
			has_suspend_task = true;
			cur_net_work_task = car_route_task_;

		} else if (type == 1) {
			bus_route_task_ = new BusRouteModule(context_, sPoi, dPoi, method);
			bus_route_task_.setHandler(bus_route_handler);
			has_suspend_task = true;
			cur_net_work_task = bus_route_task_;
		}
		// Started at once, because the link was already expanded asynchronously.
		startSusPendTask();
	}

	// 导航：第3、4项为终点纬度、经度，第5项为导航方式
	private void precessNavi(String str) {
		// At least 5 fields are required, but only fields 2 to 4 are read.
		String[] s = str.split(",");
		if (s == null || s.length < 5) {
			return;
		}

		Point p = null;
		int dlon = 0;
		int dlat = 0;
		int method = 0;
		// 判断经纬度坐标
		try {
			double d = Double.parseDouble(s[3]);
			double d2 = Double.parseDouble(s[2]);
			p = VirtualEarthProjection.LatLongToPixels(d2, d, 20);

			dlon = p.x;
			dlat = p.y;
			// Non-positive pixel coordinates or a negative method abort without any message to the
			// user.
			if (dlon <= 0 || dlat <= 0) {
				return;
			}

			method = Integer.parseInt(s[4]);
			if (method < 0) {
				return;
			}
		} catch (Exception e) {
			return;
		}

		GeoPoint end = new GeoPoint(dlon, dlat);
		CarResultDlg.gotoAutoNaviActivity(context_, end, null, method);
	}

	/**
	 * The p value is poiid,lat,lon,name, optionally followed by a nick that is stored as the
	 * address. With valid coordinates the POI is added directly and no network call is made.
	 */
	private void processPOIID(String str) {
		String nick = "";
		if (str.length() == 0) {
			return_value = false;
		} else {
			String[] s = str.split(",");
			if (s == null) {
				return_value = false;
			} else {
				int len = s.length;
				if (len < 4) {
					return_value = false;
				} else {
					String poiid = s[0];
					String lat = s[1];
					String lon = s[2];
					String name = s[3];
					// The nick is taken only when there are exactly 5 fields; a sixth field means
					// it is ignored.
					if (len == 5) {
						nick = s[4];
					}

					int gX = 0;
					int gY = 0;
					// If either coordinate fails to parse, the POI is looked up by its id instead
					// of being dropped.
					try {
						double l = Double.parseDouble(lon);
						double a = Double.parseDouble(lat);
						Point p = VirtualEarthProjection.LatLongToPixels(a, l, 20);
						gX = p.x;
						gY = p.y;
					} catch (Exception e) {
						// 坐标无效时按POI ID查询详情
						processPOIID0(poiid);
						return;
					}
					POI poi = new POI();
					poi.mId = poiid;
					poi.mPoint.x = gX;
					poi.mPoint.y = gY;
					poi.setmName(name, true);
					poi.setmAddr(nick, true);
					poi.mIconId = 11;
					poi.mResponseTap = true;

					if (map_callback_ != null) {
						map_callback_.addPoi(poi, 13);
					}
					// Reported as success even when map_callback_ is null and nothing was drawn.
					onNetWorkSucess();
				}
			}
		}
	}

	void processPOIID0(String str) {
		// The detail task is also made the current network task, so the base class may start it
		// first; startSusPendTask starts it directly only when the base class starts nothing.
		poi_detail_task_ = new PoiDetailModule(context_, str);
		poi_detail_task_.setHandler(handler_poi_detail_);
		cur_net_work_task = poi_detail_task_;
		has_suspend_task = true;
		return_value = true;
		startSusPendTask();

	}

	private Handler handler_poi_detail_ = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Any exception in handling, such as a failed cast of msg.obj, is silently discarded.
			try {
				switch (msg.what) {
				// Success is reported even when the responsor or its POI is null; a 1002 reply
				// reports a network error instead.
				case 1001:
					MpsPoiDetailResponsor res = (MpsPoiDetailResponsor) msg.obj;
					if (res != null) {
						POI poi = res.getPoi();
						if (poi != null) {
							poi.mIconId = 11;
							if (map_callback_ != null) {
								map_callback_.addPoi(poi, 13);
							}
						}
					}
					onNetWorkSucess();
					break;

				case 1002:
					onNetWorkError();
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.toString();
			}
		}
	};

	/**
	 * 坐标点 q={LAT},{LON},{NAME}，无名称时逆地理编码
	 */
	private void processPOIXY(String str) {
		// Needs at least lat and lon. A third field becomes the POI name; without it, the point is
		// reverse-geocoded to obtain a name.
		String nick = "";
		if (str.length() == 0) {
			return_value = false;
		} else {
			String[] s = str.split(",");
			if (s == null) {
				return_value = false;
			} else {
				int len = s.length;
				if (len < 2) {
					return_value = false;
				} else {

					String lat = s[0];
					String lon = s[1];
					if (len > 2) {
						nick = s[2];
					}

					int gX = 0;
					int gY = 0;
					try {
						double l = Double.parseDouble(lon);
						double a = Double.parseDouble(lat);
						Point p = VirtualEarthProjection.LatLongToPixels(a, l, 20);
						gX = p.x;
						gY = p.y;
					} catch (Exception e) {
						return_value = false;
						return;
					}
					// An empty third field, as in "31.2,121.5,", is treated like a missing name
					// and triggers reverse geocoding.
					if (nick.length() > 0) {
						POI poi = new POI();
						poi.setmName(nick, true);
						poi.mPoint.x = gX;
						poi.mPoint.y = gY;
						poi.mIconId = 11;
						poi.mResponseTap = true;
						if (map_callback_ != null) {
							map_callback_.addPoi(poi, 13);
						}
						onNetWorkSucess();
					} else {
						reGeo(new GeoPoint(gX, gY));
					}
				}
			}
		}
	}

	/**
	 * reGeoPoint is stored before the task starts, so the inherited re_geo_handler_ can read the
	 * point when the reply arrives. A null point does nothing.
	 */
	private void reGeo(GeoPoint geoPoint) {
		if (geoPoint != null) {
			reGeoPoint = geoPoint;
			reverse_geocode_task_ = new ReverseGeocodeModule(context_);
			reverse_geocode_task_.setHandler(re_geo_handler_);
			has_suspend_task = true;
			cur_net_work_task = reverse_geocode_task_;
			return_value = true;
			startSusPendTask();
		}
	}

}
