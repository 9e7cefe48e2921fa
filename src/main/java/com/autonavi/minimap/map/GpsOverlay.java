/*
 * Draws the user's position marker on the map and mirrors it into the native map overlay. Its
 * heading comes from the compass angle given to setDegrees or from the GPS bearing given to
 * setBearings. setItem places the marker and passes it to the native layer, and draw paints the
 * accuracy circle and a blinking icon on the canvas. While the tip is used, checkDistance asks
 * ReverseGeocodeModule for an address, whose replies come back through mGeoHandler. It then cycles
 * nearby POI names into the shared MapStatic.myNearPOI on a repeating Timer. Item 0 of mOverlays
 * is cast to GpsOverlayItem and treated as the position.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.map.vmap.VirtualEarthProjection;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.util.HardWireCheck;

import java.util.Timer;
import java.util.TimerTask;

public class GpsOverlay extends TipItemizedOverlay {
	public static final int HEAD_UP_ALWAYS = 1;

	public static final int NORTH_UP_ALWAYS = 0;

	public static final int ROTATE_MODE_GPS = 0;

	public static final int ROTATE_MODE_SENSOR = 1;

	public static final int SPEED_DOWN_VALUE = 2;

	public static final int SPEED_UP_VALUE = 3;

	/**
	 * Created on the first reverse-geocode request and reused for later ones.
	 */
	ReverseGeocodeModule mReverseGeocodeModule = null;

	private Context context = null;

	Drawable shineDrawable = null;

	/**
	 * Flipped at most every 400 ms in draw, so the marker alternates between its item icon and
	 * shineDrawable.
	 */
	boolean drawShine = false;

	float degrees = 0;

	boolean hasBearing = false;

	float lastdegrees = 0;

	float[] degreeArray = new float[3];

	boolean bInitArray = false;

	float bearings = 0;

	float speeds = 0;

	long lastTime = 0;

	long lastLevelTime = 0;

	int mDrawableX = 0;

	int mDrawableY = 0;

	/**
	 * Position, in level-20 pixel units, of the last reverse-geocode request; it starts at 0,0,
	 * and a new request goes out once the marker is more than 100 m away from it.
	 */
	int lastGeocodeX = 0;

	int lastGeocodeY = 0;

	boolean bExit = false;

	/**
	 * True while a reverse-geocode request is out; checkDistance returns at once until mGeoHandler
	 * clears it.
	 */
	boolean requesting = false;

	/**
	 * Nearby POIs from the last successful reverse geocode; index picks the one shown, and
	 * lasttime is when it last advanced, with 0 meaning the cycle has not started.
	 */
	POI[] list = null;

	long lasttime = 0;

	int index = 0;

	/**
	 * Last tapped index, so onTap can tell a repeated tap from a new one.
	 */
	int nLastFocusIndex = -1;

	/**
	 * Built without a Looper argument, so it runs on the thread that created the overlay; every
	 * reply clears requesting, then 1005 with arg1 1 or 0 goes to onConnectionOk and 1006 to
	 * onConnectionError.
	 */
	private Handler mGeoHandler = new Handler() {
		public void handleMessage(Message msg) {
			requesting = false;
			switch (msg.what) {
			case 1005:
				if (msg.arg1 == 1) {
					onConnectionOk(true);
				} else if (msg.arg1 == 0) {
					onConnectionOk(false);
				}
				break;
			case 1006:
				onConnectionError();
				break;
			}
		}
	};

	/**
	 * Last bearing that came with a fix, or -1 once more than five fixes in a row arrive without
	 * one.
	 */
	float lastFixBearing = -1;

	int bearingTimes = 0;

	/**
	 * GPS while the marker angle comes from a bearing; setDegrees then leaves a mode-0 marker
	 * alone, so compass readings do not override it.
	 */
	int rotate_mode = ROTATE_MODE_SENSOR;

	int direction_mode = NORTH_UP_ALWAYS;

	/**
	 * Stored and forwarded to the native overlay by setCenterLocked.
	 */
	int lock_center = 0;

	public GpsOverlay(Context context, MapView mapView, Drawable marker,
			int markermode) {
		super(context, mapView, marker, -1);
		this.context = context;
		shineDrawable = OverlayMarker.getIconDrawable(mContext, 1010);

		// Only GL mode registers the overlay natively, so inst is only set in that mode.
		if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
			add2Native(mapView);
		}

		clearFocus();
		lastTime = System.currentTimeMillis();

		mLayoutID = R.layout.myposition_tip;
	}

	/**
	 * Loads three icon codes before registering; hashCode serves as the overlay code, and the
	 * handle AddOverlay returns in inst is passed to the later native calls.
	 */
	public void add2Native(MapView mapView) {
		shineDrawable = OverlayMarker.getIconDrawable(mContext, 1010);
		OverlayMarker.getIconDrawable(mContext, 1011);
		OverlayMarker.getIconDrawable(mContext, 1012);

		int code = this.hashCode();
		this.setCode(code);
		// 创建gps overlay
		inst = mapView.AddOverlay(2, 1, code);
	}

	public void setDirectionMode(int dm) {
		this.direction_mode = dm;
	}

	public void setCenterLocked(int lockcenter) {
		this.lock_center = lockcenter;
		mMapView.SetGpsOverlayCenterLocked(inst, lockcenter);
	}

	/**
	 * Mode 0 at speed 3.0 or more prefers the current bearing, then lastFixBearing, then the
	 * compass angle; any other mode, including no item (mode defaults to 1), returns the compass
	 * angle cut to int.
	 */
	public int getGpsAngle() {
		int mode = 1;
		if (mOverlays.size() > 0) {
			GpsOverlayItem meItem = (GpsOverlayItem) (mOverlays.get(0));
			mode = meItem.getMode();
		}
		int nRet = 0;

		if (mode == 0) {
			if (speeds < 3.0f) {
				nRet = (int) (degrees);
			} else {
				if (hasBearing) {
					nRet = (int) (bearings);
				} else {
					if (lastFixBearing >= 0) {
						nRet = (int) (lastFixBearing);
					} else {
						nRet = (int) (degrees);
					}
				}
			}
		} else {
			nRet = (int) (degrees);
		}

		return nRet;
	}

	/**
	 * Stores the compass angle and, while the marker is on screen, sends it to the native overlay
	 * and, in head-up mode, to the map angle; for a mode-0 marker this happens only while
	 * rotate_mode is SENSOR.
	 */
	public void setDegrees(float degree) {
		degrees = calcDegrees(degree);

		if (gpsInScreen()) {

			if (Math.abs(degrees - lastdegrees) > 10
					|| Math.abs(degrees - lastdegrees) < 90) {
				lastdegrees = degrees;
				if (mOverlays.size() > 0) {
					GpsOverlayItem meItem = (GpsOverlayItem) (mOverlays.get(0));
					int mode = meItem.getMode();

					if (mode > 0) {
						mMapView
								.SetGpsOverlayAngle(inst, (int) degrees, direction_mode);
						if(direction_mode == HEAD_UP_ALWAYS) {
							mMapView.setMapDstAngle((int)degrees);
						}

						rotate_mode = ROTATE_MODE_SENSOR;
					} else {
						if (rotate_mode == ROTATE_MODE_SENSOR) {
							mMapView.SetGpsOverlayAngle(inst, (int) degrees,
									direction_mode);
							if(direction_mode == HEAD_UP_ALWAYS) {
								mMapView.setMapDstAngle((int)degrees);
							}
						}
					}
				}
			}
			mMapView.postInvalidate();
		}
	}

	private float calcDegrees(float degree) {

		return degree;
	}

	/**
	 * Records the fix and picks the marker angle: the bearing for a mode-0 marker that has one at
	 * speed 3.0 or more, the compass below that speed, otherwise lastFixBearing for mode 0 if
	 * still valid, else the compass; rotate_mode notes which source won.
	 */
	public void setBearings(float bearing, boolean hasbearing, float speed) {
		hasBearing = hasbearing;
		bearings = bearing;
		speeds = speed;
		// 记录GPS上次定位的方向
		if (hasbearing) {
			lastFixBearing = bearing;
			bearingTimes = 0;
		} else {
			// Example: after a fix with a bearing, six fixes without one raise bearingTimes to 6
			// and reset lastFixBearing to -1.
			bearingTimes++;
			if (bearingTimes > 5) {
				lastFixBearing = -1;
			}
		}

		if (mOverlays.size() > 0) {
			GpsOverlayItem meItem = (GpsOverlayItem) (mOverlays.get(0));
			int mode = meItem.getMode();

			int carAngle;
			if (hasbearing && mode == 0 && speeds>=3.0f) {
				carAngle = (int) (bearing);
				rotate_mode = ROTATE_MODE_GPS;
			} else {
				if (speeds < 3.0f) {
					carAngle = (int) (degrees);
					rotate_mode = ROTATE_MODE_SENSOR;
				} else {
					if (lastFixBearing >= 0 && mode == 0) {
						carAngle = (int) (lastFixBearing);
						rotate_mode = ROTATE_MODE_GPS;
					} else {
						carAngle = (int) (degrees);
						rotate_mode = ROTATE_MODE_SENSOR;
					}
				}
			}

			mMapView.SetGpsOverlayAngle(inst, carAngle, direction_mode);
			if(direction_mode == HEAD_UP_ALWAYS) {
				mMapView.setMapDstAngle(carAngle);
			}
		}
	}

	/**
	 * True only when the marker pixel lies strictly inside the view, so a point with x or y at 0
	 * counts as off screen.
	 */
	private boolean gpsInScreen() {
		// 计算期望的x和y坐标
		Projection projection = mMapView.getProjection();
		boolean result = false;
		if (mOverlays.size() > 0) {
			GpsOverlayItem meItem = (GpsOverlayItem) (mOverlays.get(0));
			Point mePt = new Point();
			projection.toPixels(meItem.getPoint(), mePt);

			if (mePt.x > 0 && mePt.y > 0 && mePt.x < mMapView.getWidth()
					&& mePt.y < mMapView.getHeight()) {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Replaces the single position item and mirrors it natively; mode 0 first passes x,y through
	 * offsetCoordinat and picks the angle by the same rule as getGpsAngle, while other modes keep
	 * x,y and use the compass angle.
	 */
	public void setItem(int x, int y, int radius, int mode, Drawable marker,
			int markerid) {
		String tipContent = MapStatic.myPlace;

		GeoPoint offPt = new GeoPoint();
		int carAngle = 0;

		if (mode == 0) {
			offPt = com.autonavi.minimap.map.vmap.Projection.offsetCoordinat(x, y);
			// 获取车标真实角度
			if (speeds < 3.0f) {
				carAngle = (int) (degrees);
			} else {
				if (hasBearing) {
					carAngle = (int) (bearings);
				} else {
					if (lastFixBearing >= 0) {
						carAngle = (int) (lastFixBearing);
					} else {
						carAngle = (int) (degrees);
					}
				}
			}
		} else {
			offPt.x = x;
			offPt.y = y;
			carAngle = (int) (degrees);
		}

		GpsOverlayItem myposition = new GpsOverlayItem(offPt);

		myposition.reset();
		myposition.setMarker(marker, markerid);
		myposition.setRadius(radius);
		myposition.setMode(mode);
		myposition.setTipContent(tipContent);

		super.setItem(myposition);

		HardWireCheck hardCheck = HardWireCheck.getInstance(context);
		// With a GPS device or sensor feature 3, a positive angle uses icon codes 1002/1010, and
		// an angle of 0 or less uses 1011/1012 and is only added when MapActivity.createMap is
		// set; without either feature 1011/1012 is used.
		if (hardCheck.hasGPSDevice() || hardCheck.hasSensorFeature(3)) {
			if (carAngle <= 0) {
				if (MapActivity.createMap) {
					mMapView.AddGpsOverlayItem(inst, myposition.hashCode(),
							offPt.x, offPt.y, getPixelDist(offPt, radius),
							carAngle, 1011, 1012);
				}

			} else {
				// The radius is passed in level-20 pixel units from getPixelDist, not in meters.
				mMapView.AddGpsOverlayItem(inst, myposition.hashCode(), offPt.x,
						offPt.y, getPixelDist(offPt, radius), carAngle,
						1002, 1010);
			}

		} else {
			mMapView.AddGpsOverlayItem(inst, myposition.hashCode(), offPt.x,
					offPt.y, getPixelDist(offPt, radius), carAngle,
					1011, 1012);
		}
		
		if(direction_mode == HEAD_UP_ALWAYS) {
			mMapView.setMapDstAngle(carAngle);
		}
	}

	/**
	 * Sets the same text as setGpsTip and also pushes it to the tip view, so it has to run on that
	 * view's thread; checkDistance posts it there.
	 */
	private void setContent() {
		if (mOverlays.size() > 0) {
			GpsOverlayItem meItem = (GpsOverlayItem) (mOverlays.get(0));
			int radius = meItem.getRadius();

			int mode = meItem.getMode();

			// With no nearby name the tip gets a fixed title and a snippet holding the radius,
			// worded by mode; otherwise the title holds the radius and the snippet is the nearby
			// name.
			if (MapStatic.myNearPOI == "") {
				meItem.setTipContent("\u6211\u7684\u4f4d\u7f6e");

				if (mode > 0) {
					meItem.mSnippet = "\u7f51\u7edc\u5b9a\u4f4d \u7cbe\u5ea6:" + radius
							+ "\u7c73";
				} else {
					meItem.mSnippet = "GPS\u5b9a\u4f4d \u7cbe\u5ea6:" + radius
							+ "\u7c73";
				}
			} else {
				String title = "\u6211\u7684\u4f4d\u7f6e (\u7cbe\u5ea6:" + radius
						+ "\u7c73)";
				meItem.setTipContent(title);
				meItem.setSnippet(MapStatic.myNearPOI);
			}

			mTipOverlayView.setTitle(meItem.getTipContent());
			mTipOverlayView.setSnippet(meItem.getSnipper());
		}
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {

		if (!shadow) {
			Projection projection = mapView.getProjection();
			if (mOverlays.size() > 0) {
				GpsOverlayItem meItem = (GpsOverlayItem) (mOverlays.get(0));
				Point mePt = new Point();
				projection.toPixels(meItem.getPoint(), mePt);

				int radius = meItem.getRadius();
				int mode = meItem.getMode();

				if (MapStatic.myNearPOI == "") {
					meItem.setTipContent("\u6211\u7684\u4f4d\u7f6e");

					if (mode > 0) {
						meItem.mSnippet = "\u7f51\u7edc\u5b9a\u4f4d \u7cbe\u5ea6:" + radius
								+ "\u7c73";
					} else {
						meItem.mSnippet = "GPS\u5b9a\u4f4d \u7cbe\u5ea6:" + radius
								+ "\u7c73";
					}
				} else {
					String title = "\u6211\u7684\u4f4d\u7f6e (\u7cbe\u5ea6:"
							+ radius + "\u7c73)";
					meItem.setTipContent(title);
					meItem.setSnippet(MapStatic.myNearPOI);
				}
				// Only markers with mode above 0 get the translucent filled circle and its
				// outline.
				if (mode > 0) {
					// Shifting by 20 minus the zoom level turns level-20 units into screen pixels,
					// e.g. 200 at zoom 18 gives 200 >> 2 = 50; during a zoom animation the current
					// scale is applied on top.
					int scrDist = getPixelDist(meItem.getPoint(), radius) >> (20 - mMapView
							.getZoomLevel());
					if (mapView.isZooming()) {
						scrDist = (int) (scrDist * mapView.getScale());
					}
					paint.setAntiAlias(true);
					paint.setARGB(35, 131, 182, 222);
					paint.setStyle(Paint.Style.FILL);
					canvas.drawCircle(mePt.x, mePt.y, scrDist, paint);
					paint.setARGB(225, 131, 182, 222);
					paint.setStyle(Paint.Style.STROKE);
					canvas.drawCircle(mePt.x, mePt.y, scrDist, paint);

				}
				
				// Only draw advances the blink, so it moves only as often as the view redraws.
				if(System.currentTimeMillis()-lastLevelTime>400){
					drawShine = !drawShine;
					lastLevelTime = System.currentTimeMillis();
				}

				canvas.save();
				canvas.translate(mePt.x, mePt.y);
				// In head-up mode the icon is left unrotated, and the angle goes to the map
				// through setMapDstAngle.
				if (direction_mode == NORTH_UP_ALWAYS) {
					if (mode == 0) {
						if (speeds < 3.0f) {
							canvas.rotate(degrees);
						} else {
							// At speed 3.0 or more this branch uses lastFixBearing if it is valid,
							// else bearings.
							if (lastFixBearing>=0)
								canvas.rotate(lastFixBearing);
							else
								canvas.rotate(bearings);
						}
					} else {
						canvas.rotate(degrees);
					}
				}
				Drawable icon = meItem.getMarker(0);
				if(drawShine){
					icon = shineDrawable;
				}
				OverlayMarker.boundCenter(icon).draw(canvas);
				canvas.restore();
			}
		}
	}

	
	/**
	 * Turns a radius in meters into level-20 pixel units at pt by measuring the ground distance
	 * spanned by 1000 pixels along x; if those span 150 m, a radius of 30 gives 30 * 1000 / 150 =
	 * 200.
	 */
	private int getPixelDist(GeoPoint pt, int radius) {
		GeoPoint p1 = new GeoPoint();

		p1.x = pt.x + 1000;
		p1.y = pt.y;
		CDPoint dpt1 = VirtualEarthProjection.PixelsToLatLong(pt.x, pt.y,
				20);
		CDPoint dpt2 = VirtualEarthProjection.PixelsToLatLong(p1.x, p1.y,
				20);
		float[] results = new float[1];
		// distanceBetween takes latitude first, so each CDPoint's y goes in as latitude and x as
		// longitude.
		Location.distanceBetween(dpt1.y, dpt1.x, dpt2.y, dpt2.x, results);
		return (int) (radius * 1000 / results[0]);
	}

	/**
	 * Updates only the item text; the tip view takes it up in the following super.doTipViewRender.
	 */
	private void setGpsTip(MapView mapView) {
		Projection projection = mapView.getProjection();
		if (mOverlays.size() > 0) {
			GpsOverlayItem meItem = (GpsOverlayItem) (mOverlays.get(0));
			Point mePt = new Point();
			projection.toPixels(meItem.getPoint(), mePt);

			int radius = meItem.getRadius();
			int mode = meItem.getMode();

			if (MapStatic.myNearPOI == "") {
				meItem.setTipContent("\u6211\u7684\u4f4d\u7f6e");

				if (mode > 0) {
					meItem.mSnippet = "\u7f51\u7edc\u5b9a\u4f4d \u7cbe\u5ea6:" + radius
							+ "\u7c73";
				} else {
					meItem.mSnippet = "GPS\u5b9a\u4f4d \u7cbe\u5ea6:" + radius
							+ "\u7c73";
				}
			} else {
				String title = "\u6211\u7684\u4f4d\u7f6e (\u7cbe\u5ea6:"
						+ radius + "\u7c73)";
				meItem.setTipContent(title);
				meItem.setSnippet(MapStatic.myNearPOI);
			}

		}
	}

	/**
	 * With a focused item and a successful reply, keeps the nearby list, broadcasts ACTION_LOCATED
	 * with a POI holding the geocoded point and address, sets the shared nearby text, and restarts
	 * a repeating 10 s Timer that runs checkDistance off the UI thread.
	 */
	private void onConnectionOk(boolean flag) {
		GpsOverlayItem item = (GpsOverlayItem) getFocus();
		if (item != null && flag) {
			list = mReverseGeocodeModule.getNearList();
			String addr = mReverseGeocodeModule.getDesc();
			Intent intent = new Intent();
			intent.setAction("com.autonavi.amap.ACTION_LOCATED");
			Bundle bundle = new Bundle();
			POI poi = new POI();
			poi.mPoint = mReverseGeocodeModule.mPoint;
			poi.setmAddr(addr, true);
			bundle.putSerializable("POI", poi);
			intent.putExtras(bundle);
			context.sendBroadcast(intent);
			MapStatic.myNearPOI = mReverseGeocodeModule.getNearDesc();
			if (mMapView != null && mMapView.getVisibility() != View.GONE) {
				mMapView.postInvalidate();
			}

			// Cancelling the previous timer keeps a single checkDistance loop running.
			if (mRefreshTimer != null) {
				mRefreshTimer.cancel();
			}
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					checkDistance();
				}
			}, 10000L, 10000L);
		}
	}

	private void onConnectionError() {
		GpsOverlayItem focus = (GpsOverlayItem) getFocus();
	}

	/**
	 * requesting is set before the request starts, so checkDistance stays idle until the handler
	 * answers.
	 */
	private void startNetWork(int geox, int geoy) {
		try {
			if (mReverseGeocodeModule == null) {
				mReverseGeocodeModule = new ReverseGeocodeModule(mContext);
			}
			mReverseGeocodeModule.setHandler(mGeoHandler);
			mReverseGeocodeModule.setShowProgress(false);

			// 开始网络
			requesting = true;
			mReverseGeocodeModule.startReverseGeocode(geox, geoy);

		} catch (Exception e) {

		}
	}

	/**
	 * Synchronized because both the Timer thread and UI calls run it; it cycles the nearby names
	 * and starts a new geocode after a move of over 100 m, returning true only when the shown name
	 * changed.
	 */
	private synchronized boolean checkDistance() {
		boolean bChanged = false;
		if (requesting) {
			return false;
		}

		GpsOverlayItem item = (GpsOverlayItem) getFocus();

		if (item != null && list != null) {
			// The first call after a list arrives only stamps the time; later calls advance once
			// more than 15 s have passed, wrapping after the last entry, so three names show as 0,
			// 1, 2, 0.
			if (lasttime == 0) {
				lasttime = System.currentTimeMillis();
				index = 0;
			} else {
				long curtime = System.currentTimeMillis();
				if (curtime - lasttime > 15000) {
					bChanged = true;
					lasttime = curtime;
					index++;
					if (index > list.length - 1) {
						index = 0;
					}
				}
			}

			// 显示
			if (list[index] == null) {
				return false;
			}
			String name = list[index].getmName();
			if (name == null || name.length() <= 0) {
				return false;
			}
			MapStatic.myNearPOI = name + "\u9644\u8fd1";
			// Posted because this may run on the Timer thread while setContent touches views.
			mTipOverlayView.post(new Runnable() {

				@Override
				public void run() {
					setContent();
				}
			});
		}

		// 计算与上次地理编码的距离
		if (item != null) {
			CDPoint dpt0 = VirtualEarthProjection.PixelsToLatLong(item
					.getPoint().x, item.getPoint().y, 20);
			CDPoint dpt1 = VirtualEarthProjection.PixelsToLatLong(lastGeocodeX,
					lastGeocodeY, 20);
			float[] results = new float[1];
			Location.distanceBetween(dpt0.y, dpt0.x, dpt1.y, dpt1.x, results);
			// A move of over 100 m drops the list and the nearby text and asks for a new geocode
			// at the current point.
			if (results[0] > 100) {
				lastGeocodeX = item.getPoint().x;
				lastGeocodeY = item.getPoint().y;
				MapStatic.myNearPOI = "";
				list = null;
				lasttime = 0;
				index = 0;

				startNetWork(item.getPoint().x, item.getPoint().y);
			}
		}

		return bChanged;
	}

	@Override
	public boolean onTap(int i) {
		boolean bTap = false;
		if (i >= 0 && i < (mOverlays.size())) {
			if (i == nLastFocusIndex) {
				drawTip = (drawTip ? false : true);
			} else {
				drawTip = true;
			}
			nLastFocusIndex = i;
			super.onTap(i);
			bTap = true;

			checkDistance();
		}
		return bTap;

	}

	@Override
	public void doTipViewRender(MapView mapView) {
		if (drawTip) {
			boolean bChanged;

			bChanged = checkDistance();
			if (bChanged) {
				setGpsTip(mapView);
			}
			super.doTipViewRender(mapView);
		}
	}
}
