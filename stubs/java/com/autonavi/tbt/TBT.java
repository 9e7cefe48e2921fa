/*
 * Stand-in for the turn-by-turn navigation engine's Java front (class TBT over the library "tbt",
 * which cannot be had here). It has no road data: it plans a straight route from the start through
 * each destination given, reports it through IFrameForTBT, and moves the car along it, once a
 * second in simulated navigation and to each GPS fix in GPS navigation, where a fix far off the
 * route asks for a reroute. It reports the car at every GPS fix it is given. It knows no cameras,
 * lanes, junction pictures or traffic, and sends no network request. Its callbacks come on the main
 * thread.
 */
package com.autonavi.tbt;

import android.os.Handler;
import android.os.Looper;

public class TBT {
	private static final double METRES_PER_DEGREE = 6378137 * Math.PI / 180;
	/** Speed of the simulated car: 60 km/h, in metres a second. */
	private static final double EMULATOR_SPEED = 60 / 3.6;
	/** A GPS fix farther than this from the route (metres) asks for a reroute. */
	private static final double DEVIATION = 100;
	/** A GPS fix this near the destination (metres) arrives. */
	private static final double ARRIVAL = 20;
	/** Turn signs (drawables sou<N>): towards a via point, towards the destination. */
	private static final int ICON_VIA = 10, ICON_DESTINATION = 15;

	private IFrameForTBT frame;
	private Handler handler;
	private boolean hasCar;
	private double carLon, carLat;
	private double[] dests;
	/** The route: lon,lat pairs from the start through each destination. */
	private double[] route;
	/** Distance along the route (metres) at each of its points. */
	private double[] along;
	private double driven;
	private int viasReached;
	private boolean emulating, guiding, paused;

	private Runnable emulatorStep = new Runnable() {
		public void run() {
			if (emulating && route != null) {
				if (!paused) {
					moveTo(driven + EMULATOR_SPEED);
				}
				if (emulating) {
					handler.postDelayed(this, 1000);
				}
			}
		}
	};

	public int init(IFrameForTBT frame, String workDir, String productCode, String channel, String deviceId) {
		this.frame = frame;
		handler = new Handler(Looper.getMainLooper());
		return 1;
	}

	public void destroy() {
		stopNavi();
		route = null;
	}

	public int requestRoute(int calcType, int destCount, double[] dests) {
		if (!hasCar) {
			return 0;
		}
		return plan(new double[] { carLon, carLat }, destCount, dests);
	}

	public int requestRouteHaveStart(int calcType, int startCount, double[] start, int destCount, double[] dests) {
		return plan(start, destCount, dests);
	}

	public int reroute() {
		if (!hasCar || dests == null) {
			return 0;
		}
		return plan(new double[] { carLon, carLat }, dests.length / 2, dests);
	}

	private int plan(double[] start, int destCount, double[] dests) {
		if (start == null || start.length < 2 || destCount < 1 || dests == null || dests.length < destCount * 2) {
			return 0;
		}
		this.dests = new double[destCount * 2];
		System.arraycopy(dests, 0, this.dests, 0, destCount * 2);
		route = new double[2 + destCount * 2];
		route[0] = start[0];
		route[1] = start[1];
		System.arraycopy(this.dests, 0, route, 2, destCount * 2);
		along = new double[destCount + 1];
		for (int i = 1; i <= destCount; i++) {
			along[i] = along[i - 1] + distance(route[2 * i - 2], route[2 * i - 1], route[2 * i], route[2 * i + 1]);
		}
		driven = 0;
		viasReached = 0;
		handler.post(new Runnable() {
			public void run() {
				frame.setRequestRouteState(1);
			}
		});
		return 1;
	}

	/** One segment a leg of the route. */
	public int getSegmentNum() {
		return route == null ? 0 : route.length / 2 - 1;
	}

	public PointList getSegCoor(int i) {
		PointList segment = new PointList();
		segment.m_Num = 2;
		segment.m_Point = new double[4];
		System.arraycopy(route, 2 * i, segment.m_Point, 0, 4);
		return segment;
	}

	public int getRouteLength() {
		return route == null ? 0 : (int) along[along.length - 1];
	}

	/** No cameras. */
	public CameraPoint getAllCamera() {
		return null;
	}

	/** No traffic. */
	public TmcBar createTmcBar(int start, int length) {
		return null;
	}

	public void setCarLocation(int type, double lon, double lat) {
		hasCar = true;
		carLon = lon;
		carLat = lat;
	}

	public void setGPSInfor(int type, double lon, double lat, double speed, double track, int year, int month,
			int day, int hour, int minute, int second) {
		setCarLocation(type, lon, lat);
		// the car stands at each fix, guided or not
		CarLocation car = new CarLocation();
		car.m_Longitude = lon;
		car.m_Latitude = lat;
		car.m_CarDir = (int) track;
		car.m_Speed = (int) speed;
		frame.carLocationChange(car);
		if (!guiding || paused || route == null) {
			return;
		}
		// The nearest point of the route to the fix.
		double best = Double.MAX_VALUE, bestAlong = 0;
		for (int i = 0; i + 1 < route.length / 2; i++) {
			double ex = (route[2 * i + 2] - route[2 * i]) * Math.cos(Math.toRadians(lat)) * METRES_PER_DEGREE;
			double ey = (route[2 * i + 3] - route[2 * i + 1]) * METRES_PER_DEGREE;
			double px = (lon - route[2 * i]) * Math.cos(Math.toRadians(lat)) * METRES_PER_DEGREE;
			double py = (lat - route[2 * i + 1]) * METRES_PER_DEGREE;
			double t = ex == 0 && ey == 0 ? 0 : Math.max(0, Math.min(1, (px * ex + py * ey) / (ex * ex + ey * ey)));
			double d = Math.hypot(px - t * ex, py - t * ey);
			if (d < best) {
				best = d;
				bestAlong = along[i] + t * (along[i + 1] - along[i]);
			}
		}
		if (best > DEVIATION) {
			frame.reroute();
			return;
		}
		double length = along[along.length - 1];
		moveTo(length - bestAlong <= ARRIVAL ? length : bestAlong);
	}

	public void startEmulatorNavi() {
		start();
		if (guiding) {
			emulating = true;
			handler.postDelayed(emulatorStep, 1000);
		}
	}

	public void startGPSNavi() {
		start();
	}

	private void start() {
		stopNavi();
		if (route == null) {
			return;
		}
		guiding = true;
		paused = false;
		frame.playNaviSound(1, "开始导航");
		moveTo(driven);
	}

	public void stopEmulatorNavi() {
		emulating = false;
		handler.removeCallbacks(emulatorStep);
	}

	public void stopNavi() {
		stopEmulatorNavi();
		guiding = false;
	}

	public void pauseNavi() {
		paused = true;
	}

	public void resumeNavi() {
		paused = false;
	}

	/** Reports the car at the given distance along the route, and its arrivals. */
	private void moveTo(double distance) {
		double length = along[along.length - 1];
		driven = Math.min(distance, length);
		int leg = 0;
		while (leg + 2 < along.length && driven >= along[leg + 1]) {
			leg++;
		}
		while (viasReached < leg) {
			viasReached++;
			frame.arriveWay(1);
			frame.playNaviSound(1, "到达途经点");
		}
		double legLength = along[leg + 1] - along[leg];
		double t = legLength == 0 ? 1 : (driven - along[leg]) / legLength;
		DGNaviInfor info = new DGNaviInfor();
		info.m_CurSegNum = leg;
		info.m_Longitude = route[2 * leg] + t * (route[2 * leg + 2] - route[2 * leg]);
		info.m_Latitude = route[2 * leg + 1] + t * (route[2 * leg + 3] - route[2 * leg + 1]);
		info.m_CarDirection = bearing(route[2 * leg], route[2 * leg + 1], route[2 * leg + 2], route[2 * leg + 3]);
		info.m_CurRoadName = "";
		boolean last = leg + 2 == along.length;
		info.m_NextRoadName = last ? "目的地" : "途经点";
		info.m_Icon = last ? ICON_DESTINATION : ICON_VIA;
		info.m_CameraDist = -1;
		info.m_SegRemainDis = (int) (along[leg + 1] - driven);
		info.m_RouteRemainDis = (int) (length - driven);
		info.m_SegRemainTime = (int) (info.m_SegRemainDis / EMULATOR_SPEED);
		info.m_RouteRemainTime = (int) (info.m_RouteRemainDis / EMULATOR_SPEED);
		frame.updateNaviInfor(info);
		if (driven >= length) {
			stopNavi();
			frame.playNaviSound(1, "到达目的地，本次导航结束");
			frame.arriveWay(0);
		}
	}

	private static double distance(double lon1, double lat1, double lon2, double lat2) {
		double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2)) * METRES_PER_DEGREE;
		return Math.hypot(dx, (lat2 - lat1) * METRES_PER_DEGREE);
	}

	private static int bearing(double lon1, double lat1, double lon2, double lat2) {
		double dx = (lon2 - lon1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		return (int) ((Math.toDegrees(Math.atan2(dx, lat2 - lat1)) + 360) % 360);
	}

	public void openTMC() {
	}

	public void closeTMC() {
	}

	public void openTrafficRadio() {
	}

	public void closeTrafficRadio() {
	}

	/** No traffic to speak. */
	public int playTrafficRadioManual(int frontDistance) {
		return 0;
	}

	/** The stand-in sends no request, so no answer comes back. */
	public void receiveNetData(int connectId, byte[] data, int length) {
	}

	public void setNetRequestState(int connectId, int state) {
	}
}
