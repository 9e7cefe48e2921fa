/*
 * Hosts a map on an OpenGL surface. Touch gestures become pan, pinch-zoom, two-finger rotate and
 * tilt commands on a GLMapEngine, while the view keeps its own copies of zoom, angle and center.
 * After each frame it draws a compass, asks the engine which tile grids and text glyphs it still
 * needs, queues network loads through ConnectionManager and renders the glyph bitmaps. The engine
 * is built on the GL thread by glInitMap from the static s_* camera values, and glDestroyMap
 * writes the live camera back into them. onPause and onResume block the caller until the GL thread
 * has finished the destroy or the init. Many public methods do nothing while mapEngine is null.
 */
package com.sydedex.minimap.map.gmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.opengl.GLES10;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.autonavi.amap.R;
import com.autonavi.minimap.gesture.MoveGestureDetector;
import com.autonavi.minimap.gesture.RotateGestureDetector;
import com.autonavi.minimap.gesture.ScaleGestureDetector;
import com.autonavi.minimap.map.FPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.MapController;
import com.autonavi.minimap.map.MapFocusPoints;
import com.autonavi.minimap.map.MapHandler;
import com.autonavi.minimap.map.MapLabelItem;
import com.autonavi.minimap.map.MapListener;
import com.autonavi.minimap.map.MapMotion;
import com.autonavi.minimap.map.Overlay;
import com.autonavi.minimap.map.OverlayBundle;
import com.autonavi.minimap.map.Projection;
import com.autonavi.minimap.map.TipTrigger;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.Convert;
import com.autonavi.minimap.util.ResUtil;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import unnamed.TileData;
import unnamed.TileLoadTracker;

/**
 * The view is its own gesture, scale and Projection listener, so getProjection returns this.
 * glInitMap registers it with the engine as the GLDrawFrameListener that receives preDrawFrame,
 * afterDrawFrame and destoryed.
 */
public class GLMapView extends GLSurfaceView implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener, ScaleGestureDetector.OnScaleGestureListener, Projection, MapView,
		GLDrawFrameListener {

	// 地图所在的上下文环境
	Context context;
	// 地图地理中心经度
	int centerX;
	// 地图地理中心纬度
	int centerY;

	// 图层渲染引擎，动画处理机
	GLMapEngine mapEngine;
	/**
	 * Created in glInitMap around the same engine instance. It is not cleared by glDestroyMap.
	 */
	GLMapMotion mapMotion;
	// 连接管理类
	ConnectionManager connectionManager = null;
	/**
	 * Holds the grid keys whose requests are in flight. sendMapDataRequest adds keys, and both
	 * grid passes skip any key it reports pending, so queued grids are not requested again on the
	 * next frame.
	 */
	public TileLoadTracker tileProcessCtrl = null;

	// 自定义文本纹理生成类
	TextTextureGenerator textGenerator = null;

	// 触摸事件缓冲属性
	int touchState = 0;
	/**
	 * Set only by onDown while the state is idle. onFling, onScroll, onLongPress, onDoubleTap and
	 * onSingleTapConfirmed all require it. checkHover and onTouchEvent clear it once a tilt,
	 * rotate or pinch takes over, so that gesture is not also read as a pan or a tap.
	 */
	private boolean touchDown = false;

	/**
	 * These are compared only with ==, never masked, so the values act as plain codes rather than
	 * bit flags.
	 */
	private static final int STATE_DEFAULT = 0x00;
	private static final int STATE_MOVING = 0x01;
	private static final int STATE_ROTATE = 0x02;
	private static final int STATE_ZOOM = 0x04;
	private static final int STATE_CAMERADEGREE = 0x03;
	private static final int STATE_COMPASS = 0x05;

	/**
	 * Last known surface size, written by surfaceChange and onWindowVisibilityChanged. Double-tap
	 * zoom, the fit-to-box zoom loops and getPixel20Bound all read it.
	 */
	int viewWidth, viewHeight;

	/**
	 * Makes repeated glInitMap or glDestroyMap calls no-ops. drawFrame skips drawing while it is
	 * false.
	 */
	private boolean engineInitialized = false;
	/**
	 * Cleared in surfaceDestroyed. If surfaceChange arrives while it is still false, surfaceChange
	 * redoes the engine surface setup and the compass texture.
	 */
	private boolean surfaceReady = false;

	// 地图图层状态值
	boolean trafficEnabled = false;
	/**
	 * Remembered here so that surfaceCreate can push both toggles into a freshly created engine.
	 */
	boolean stiEnabled = false;

	int mapAngle = 0;
	/**
	 * Fractional levels come from pinch and setMapZoom. getZoomLevel truncates, so 15.7 reports
	 * 15.
	 */
	float zoomLevel = 15f;
	int cameraDegree = 35;

	/**
	 * Tilt captured while the move detector is in a non-tilt mode. A tilt drag adds delta/6 to it:
	 * saved 20 with delta 60 gives 30.
	 */
	float savedCameraDegree;

	/**
	 * Clamping bounds for setMapLevel and animateZoomTo. zoomIn and zoomOut test the integer part
	 * of the level against them.
	 */
	protected final int minZoom = 4;
	protected final int maxZoom = 20;

	/**
	 * Camera state shared by every instance. glInitMap starts the engine from these values, and
	 * glDestroyMap overwrites them through updateMapParam, so a recreated engine reopens at the
	 * last camera.
	 */
	public static int s_x = 221072480;
	public static int s_y = 101633521;
	public static int s_z = 15;
	public static int s_r = 0;
	public static int s_c = 0;

	public MapListener mapListener = null;

	MapContainer mapContainer;

	MapController mapController;

	GLRenderer renderer;

	// 全局结构数据
	private OverlayBundle overlayBundle;
	private TipTrigger tipTrigger;

	// 手势监控类
	GestureDetector gestureDetector;
	RotateGestureDetector rotateDetector;
	ScaleGestureDetector scaleDetector;
	MoveGestureDetector moveDetector;

	/**
	 * Single texture name for the compass. It is generated in initCompassTexture and deleted in
	 * destoryed.
	 */
	int[] textureIds = new int[1];

	/**
	 * Screen hit box of the compass. Each frame either refreshes it (paintCompass) or zeroes it
	 * when the compass is hidden; onTouchEvent tests touches against it.
	 */
	Rect compassRect = new Rect();
	/**
	 * Set to 2 when the compass is tapped or animateResoreMap runs. Once the map is flat and
	 * north-up, paintCompass lowers it by 0.05 per frame and uses min(fade, 1) as alpha: 20 frames
	 * fully opaque, then 20 frames fading out.
	 */
	float compassFade = 0;

	/**
	 * Start values in dp, converted to pixels in the constructor. paintCompass later recomputes
	 * compassY from the header height.
	 */
	int compassY = 36;
	int compassX = 33;

	/**
	 * Replaced by pixel conversions of 35, 10 and 34 dp in initCompassTexture.
	 */
	int compassHalfSize = 35;
	int compassHalfWidth = 10;
	int compassHeight = 34;

	protected String srvURL = "http://m.amap.com";

	/**
	 * Builds the detectors, the overlay bundle and the renderer, but not the engine. The engine
	 * exists only once the GL thread runs onSurfaceCreated or initMap. GLSurfaceView requires
	 * setRenderer before the view is attached, which is why it is called here.
	 */
	public GLMapView(final MapContainer container, final Context context,
			AttributeSet attributeSet) {

		super(context, attributeSet);

		mapContainer = container;

		this.context = context;
		mapController = new MapController(this);
		this.context = context;

		// 创建叠加图层数据
		this.overlayBundle = new OverlayBundle();
		this.tipTrigger = new TipTrigger();

		// The bundle and getTipTrigger share this one TipTrigger instance.
		overlayBundle.setTipTrigger(tipTrigger);

		gestureDetector = new GestureDetector(this);
		rotateDetector = new RotateGestureDetector();
		scaleDetector = new ScaleGestureDetector(getContext(), this);
		moveDetector = new MoveGestureDetector();

		textGenerator = new TextTextureGenerator();

		renderer = new GLRenderer();
		setRenderer(renderer);
		engineInitialized = false;

		compassY = ResUtil.dipToPixel(this.context, compassY);
		compassX = ResUtil.dipToPixel(this.context, compassX);
		// Written here; no other read of it is shown.
		rendering[0] = 0;
	}

	@Override
	public boolean isZooming() {

		return false;
	}

	@Override
	public void setLogoBitmap(int resID) {

	}

	// 动画到相应地理中心点
	@Override
	public void animateTo(GeoPoint geopoint) {
		// Passes the target first and the current center second, so the animation starts from
		// where the map is now. getMapCenter also refreshes centerX and centerY.
		GeoPoint pt = getMapCenter();
		if (pt != null)
			mapMotion.doAnimateTo(geopoint.x, geopoint.y, pt.x, pt.y);
	}

	/**
	 * Runs on the GL thread, from surfaceCreate when no engine exists or from renderer.initMap
	 * queued by onResume. It increments surfaceExist, restores the camera from the statics, then
	 * starts the connection thread with this view attached.
	 */
	protected void glInitMap() {

		if (engineInitialized)
			return;
		Log.d("minimap", "glInitMap");
		MapContainer.surfaceExist++;
		mapEngine = new GLMapEngine(context);
		zoomLevel = s_z;
		mapAngle = s_r;
		centerX = s_x;
		centerY = s_y;
		cameraDegree = s_c;

		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// On screens wider than 480 px the map scale is shrunk: 1080 px gives 480/1080*1.1, about
		// 0.489.
		if (screenWidth > 480) {
			mapEngine.setMapScale(480.0f / screenWidth * 1.1f);
		}

		mapEngine.setCameraRotateDegree(mapAngle);
		mapEngine.setMapZoomer(zoomLevel);
		mapEngine.setMapCenter(centerX, centerY);
		mapEngine.setDrawFrameListener(this);
		mapEngine.setCameraDegree(cameraDegree);
		mapMotion = new GLMapMotion(mapEngine);

		connectionManager = new ConnectionManager();
		tileProcessCtrl = new TileLoadTracker(this);
		connectionManager.mapView = GLMapView.this;
		connectionManager.start();
		engineInitialized = true;
	}

	/**
	 * Saves the camera into the statics before destroying the engine, so the next glInitMap
	 * resumes at the same place. The loader thread and the tracker are stopped only through their
	 * flags. Clearing engineInitialized first makes drawFrame stop using the engine.
	 */
	protected void glDestroyMap() {

		if (!engineInitialized)
			return;
		Log.d("minimap", "gldestroymap");
		engineInitialized = false;

		if (mapEngine != null) {
			// Called for its side effect: it copies the engine center into centerX and centerY,
			// which updateMapParam then stores.
			getMapCenter();
			mapAngle = mapEngine.getCameraRotateDegree();
			cameraDegree = mapEngine.getCameraDegree();
		}
		// The zoom is truncated to int here, so a fractional level such as 15.5 resumes as 15.
		GLMapView.updateMapParam(centerX, centerY, (int) zoomLevel, mapAngle,
				cameraDegree);

		if (connectionManager != null) {
			connectionManager.running = false;
		}
		if (tileProcessCtrl != null) {
			tileProcessCtrl.enabled = false;
		}
		if (mapEngine != null) {
			mapEngine.destory();
			mapEngine = null;
		}

		MapContainer.surfaceExist--;
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder surfaceholder) {

		Log.d("minimap", "surface destroy");
		// Cleared so that the next surfaceChange redoes the engine surface setup.
		surfaceReady = false;
		super.surfaceDestroyed(surfaceholder);
	}

	@Override
	public int getMaxZoomLevel() {
		return 20;
	}

	@Override
	public int getMinZoomLevel() {
		return 4;
	}

	@Override
	public GeoPoint getMapCenter() {
		// With an engine, the returned center is also cached in centerX and centerY. Without one,
		// a new (0,0) point is returned and the cache is left alone.
		GeoPoint pt = null;
		if (mapEngine != null) {
			pt = mapEngine.getMapCenter();
			centerX = pt.x;
			centerY = pt.y;
			return pt;
		}
		return new GeoPoint(0, 0);
	}

	@Override
	public int getCenterX() {
		if (mapEngine != null) {
			return mapEngine.getMapCenter().x;
		}
		return 0;
	}

	@Override
	public int getCenterY() {
		if (mapEngine != null) {
			return mapEngine.getMapCenter().y;
		}
		return 0;
	}

	@Override
	public void setMapCenter(int x, int y) {
		// Coordinates outside these bounds are ignored silently. The cached fields change only
		// when an engine exists.
		if (x < 0 || x > 268435455) {
			return;
		}
		if (y < 20 || y > 268435431) {
			return;
		}
		if (mapEngine != null) {
			centerX = x;
			centerY = y;
			mapEngine.setMapCenter(x, y);
		}
	}

	protected void getPixel20Pnt(Point screenPoint, GeoPoint mapPoint,
			int centerX, int centerY) {
		// Asks the engine for level-20 pixel coordinates of the screen point. mapPoint is left
		// untouched when there is no engine.
		if (mapEngine != null)
			mapEngine.screenToP20Point(screenPoint.x, screenPoint.y, mapPoint);
	}

	protected void getPixelPnt(Point screenPoint, GeoPoint mapPoint) {
		getPixel20Pnt(screenPoint, mapPoint, centerX, centerY);
		// Shifts level-20 coordinates down to the current integer zoom: at zoom 15 the shift is 5,
		// so 3200 becomes 100.
		mapPoint.x >>= 20 - (int) zoomLevel;
		mapPoint.y >>= 20 - (int) zoomLevel;
	}

	protected void getScreenPnt(int mapX, int mapY, Point point) {
		// Inverse of getPixelPnt: at zoom 15, 100 is shifted up by 5 to 3200 before the engine
		// converts it.
		getScreenPntBy20Pixel(mapX << (20 - (int) zoomLevel), mapY << (20 - (int) zoomLevel), point);
	}

	protected void getScreenPntBy20Pixel(int mapX, int mapY, Point point) {
		if (mapEngine != null) {
			FPoint fpt = new FPoint();
			mapEngine.p20ToScreenPoint(mapX, mapY, fpt);
			// Screen coordinates are truncated toward zero.
			point.x = (int) fpt.x;
			point.y = (int) fpt.y;
		}
	}

	public boolean getTrafficState() {
		return trafficEnabled;
	}

	@Override
	public void setTrafficState(boolean enabled) {
		this.trafficEnabled = enabled;
		// Traffic goes in through setParmater, while setStiState uses addParmaterSet. Both states
		// are remembered for surfaceCreate either way.
		int tf = trafficEnabled ? 1 : 0;
		if (mapEngine != null)
			mapEngine.setParmater(2010, tf, 0, 0, 0);
	}

	@Override
	public void setStiState(boolean enabled) {
		this.stiEnabled = enabled;
		int sti = stiEnabled ? 1 : 0;
		if (mapEngine != null) {
			mapEngine.addParmaterSet(2011, sti, 0, 0, 0);
		}
	}

	// 地图移动到指定点
	public void animateTo(GeoPoint pt, int animTime) {
		// Jumps straight to the point through setMapCenter and its range checks, with no
		// animation.
		setMapCenter(pt.x, pt.y);
	}

	// 带动画效果的地图旋转
	@Override
	public void animateRoateTo(int angle) {
		// The animation starts from the cached mapAngle, and the target is stored at once, so a
		// following call starts from this target even if the current animation is unfinished.
		float rotate = mapAngle;
		mapMotion.animateRotateTo(rotate, angle);
		mapAngle = angle;
	}

	// 带动画效果的地图缩放
	@Override
	public void animateZoomTo(float zoomFactor) {
		// The target is clamped to 4..20, so 22 becomes 20. The cache is updated before the
		// animation ends, and the listener gets true only when the level rises. An equal target
		// does nothing.
		float oldzoomLevel = zoomLevel;
		if (zoomFactor != oldzoomLevel) {
			if (zoomFactor > maxZoom) {
				zoomFactor = maxZoom;
			} else if (zoomFactor < minZoom) {
				zoomFactor = minZoom;
			}
			mapMotion.zoomToAction(oldzoomLevel, zoomFactor, false);

			zoomLevel = zoomFactor;

			if (oldzoomLevel < zoomFactor) {
				if (mapListener != null) {
					mapListener.onMapLevelChange(true);
				}
			} else {
				if (mapListener != null) {
					mapListener.onMapLevelChange(false);
				}
			}
		}
	}

	/**
	 * The engine value follows animations and pinches. zoomLevel is only the view's cached copy.
	 */
	public float getPreciseLevel() {

		if (mapEngine != null) {
			return mapEngine.getMapZoomer();
		} else

			return zoomLevel;
	}

	@Override
	public int getZoomLevel() {
		return (int) zoomLevel;
	}

	@Override
	public void setMapLevel(int level) {

		setMapLevel((float) level);
	}

	public void setMapLevel(float level) {

		// Without an engine, neither the level nor the cache changes and no listener call is made.
		if (mapEngine != null) {
			float oldzoomLevel = zoomLevel;
			if (level != oldzoomLevel) {
				if (level > maxZoom) {
					level = maxZoom;
				} else if (level < minZoom) {
					level = minZoom;
				}
				mapEngine.setMapZoomer(level);

				zoomLevel = level;

				if (oldzoomLevel < level) {
					if (mapListener != null) {
						mapListener.onMapLevelChange(true);
					}
				} else {
					if (mapListener != null) {
						mapListener.onMapLevelChange(false);
					}
				}

			}
		}
	}

	// 地图放大到下一整精度级别
	@Override
	public void zoomIn() {

		float nextZoomLevel = zoomLevel;
		// Acts only while the integer part is below 20. The cache moves to the next whole level,
		// counting a fraction of 0.5 or more as already rounded up: 15.3 becomes 16, 15.6 becomes
		// 17.
		if ((int) nextZoomLevel < maxZoom) {
			mapMotion.zoomInAction(nextZoomLevel);
			nextZoomLevel += 1.0f;
			float decimal = zoomLevel - (int) zoomLevel;
			zoomLevel = decimal >= 0.5f ? ((int) zoomLevel + 2)
					: (int) zoomLevel + 1.0f;

			if (!(mapListener == null))
				mapListener.onMapLevelChange(true);
		}

	}

	// 地图放大到下一整精度级别,在某个屏幕点上
	public void zoomIn(Point touchPoint, int viewWidth, int viewHeight) {

		float nextZoomLevel = zoomLevel;
		if ((int) nextZoomLevel < maxZoom) {
			// Zoom centered on a screen point for double-tap. The listener is notified before the
			// cache is updated, and the cache uses the same rounding as zoomIn.
			mapMotion.addZoomInAction(touchPoint, viewWidth, viewHeight, nextZoomLevel);
			if (!(mapListener == null))
				mapListener.onMapLevelChange(true);
			nextZoomLevel += 1.0f;
			float decimal = zoomLevel - (int) zoomLevel;
			zoomLevel = decimal >= 0.5f ? ((int) zoomLevel + 2)
					: (int) zoomLevel + 1.0f;
		}

	}

	// 地图缩小到下一整精度级别
	@Override
	public void zoomOut() {

		float nextZoomLevel = zoomLevel;
		// Acts only while the integer part is above 4. The cache drops to a whole level: 15.3
		// becomes 14, 15.6 becomes 15.
		if ((int) nextZoomLevel > minZoom) {
			mapMotion.zoomOutAction(nextZoomLevel);

			nextZoomLevel -= 1.0f;
			float decimal = zoomLevel - (int) zoomLevel;
			zoomLevel = decimal < 0.5f ? ((int) zoomLevel - 1) : (int) zoomLevel;

			if (!(mapListener == null))
				mapListener.onMapLevelChange(false);

		}
	}

	/**
	 * Runs only while idle or already tilting, so a rotate or pinch in progress is never read as
	 * tilt. Tilt is the saved angle plus delta/6, capped at 45 when rising and floored at 0 when
	 * falling. Returning true keeps the event away from the rotate, pinch and gesture detectors in
	 * onTouchEvent.
	 */
	public boolean checkHover(MotionEvent event) {
		if (touchState == STATE_DEFAULT || touchState == STATE_CAMERADEGREE) {
			float delta = moveDetector.onTouchEvent(event);

			if (delta != 0) {
				// 模式2：拖动调整俯仰角
				if (moveDetector.getMode() == 2) {
					touchState = STATE_CAMERADEGREE;

					if (delta > 0) {
						// Saved 30 with delta 120 gives 50, which is capped to 45.
						float cameraDegree = savedCameraDegree + delta / 6;
						if (cameraDegree > 45)
							cameraDegree = 45;
						mapEngine.setCameraDegree((int) cameraDegree);
					} else {
						float cameraDegree = savedCameraDegree + delta / 6;
						if (cameraDegree < 0)
							cameraDegree = 0;
						mapEngine.setCameraDegree((int) cameraDegree);
					}
					return true;
				}
			}

			if (moveDetector.getMode() == 0) {
				// Mode 0 refreshes the baseline, and any non-idle state becomes moving, which
				// keeps taps and pans off for the rest of the touch.
				savedCameraDegree = mapEngine.getCameraDegree();
				if (touchState != STATE_DEFAULT)
					touchState = STATE_MOVING;
			} else {
				// Other modes also refresh the baseline and clear touchDown, so this touch cannot
				// later fire a fling, scroll or tap.
				savedCameraDegree = mapEngine.getCameraDegree();
				touchDown = false;
			}
		}

		return false;
	}

	private boolean handleRotate(MotionEvent event) {
		// Runs while idle, rotating or zooming, so a pinch can turn into a rotation but a tilt
		// cannot. The cast happens before %, and Java keeps the sign: 350 minus -20 gives 370,
		// which wraps to 10, while 10 minus 40 stays -30.
		if (touchState == STATE_DEFAULT || touchState == STATE_ROTATE
				|| touchState == STATE_ZOOM) {
			float delta = rotateDetector.onTouchEvent(event);

			if (delta != 0) {

				// 模式2：双指旋转
				if (rotateDetector.getMode() == 2) {
					touchState = STATE_ROTATE;

					float f = mapEngine.getCameraRotateDegree() - delta;
					int value = (int) f % 360;

					mapEngine.setCameraRotateDegree(value);
					return true;
				}
			}

			if (rotateDetector.getMode() == 0) {
				if (touchState != STATE_DEFAULT)
					touchState = STATE_MOVING;
			}
		}

		return false;
	}

	/**
	 * The action first sets touchState. The event then goes to tilt, then rotation, then pinch
	 * plus the gesture detector, and the first handler that claims it wins. With no engine the
	 * touch is left unconsumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mapEngine == null) {
			return false;
		}

		boolean consume = false;

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			// A down inside the compass captures the whole sequence. Every later event then
			// returns true early, until the next down.
			if (compassRect.contains((int) event.getX(), (int) event.getY())) {
				touchState = STATE_COMPASS;
				consume = true;
			} else
				touchState = STATE_DEFAULT;
			break;
		case MotionEvent.ACTION_UP:
			if (touchState == STATE_COMPASS) {
				// Lifting inside the compass restores rotation and restarts the fade. Lifting
				// outside returns false, and the state stays compass until the next down.
				if (compassRect
						.contains((int) event.getX(), (int) event.getY())) {
					compassFade = 2;
					mapMotion.animateRestoreRotate();
					if (mapListener != null) {
						mapListener.onCompassClicked();
					}
					consume = true;
				}
				return consume;
			}
			// 非指南针的抬起与多指抬起同样处理
		case MotionEvent.ACTION_POINTER_UP:
			// The detectors see the lift so they can end their gestures. The state then goes back
			// to idle before the chain below runs with this same event.
			moveDetector.onTouchEvent(event);
			rotateDetector.onTouchEvent(event);
			scaleDetector.onTouchEvent(event);
			touchState = STATE_DEFAULT;

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// A second finger resets the state, so the next rotate, pinch or tilt decision starts
			// fresh.
			touchState = STATE_DEFAULT;
			break;
		case MotionEvent.ACTION_MOVE:
			// Sliding onto the compass also captures the sequence.
			if (compassRect.contains((int) event.getX(), (int) event.getY())) {
				touchState = STATE_COMPASS;
				consume = true;
			}
			break;
		default:
			break;
		}

		if (touchState == STATE_COMPASS) {
			return true;
		}

		if (checkHover(event)) {
			consume = true;
		} else if (handleRotate(event)) {
			consume = true;
		} else {
			// The pinch detector is fed only while idle, zooming or rotating, so tilting or moving
			// blocks pinch.
			if (touchState == STATE_DEFAULT || touchState == STATE_DEFAULT
					|| touchState == STATE_ZOOM || touchState == STATE_ROTATE)
				scaleDetector.onTouchEvent(event);
			mapListener.onUserMapTouchEvent(event);
			// Any non-idle state cancels touchDown, so the GestureDetector callbacks below refuse
			// to pan or tap.
			if (touchState != STATE_DEFAULT)
				touchDown = false;
			consume = gestureDetector.onTouchEvent(event);
		}
		return consume;
	}

	/**
	 * Floor of log base 2 for n of 1 or more: 5 halves to 2, then 1, giving 2. Any n below 2,
	 * including 0 and negatives, gives 0.
	 */
	private int log2(int n) {
		int result = 0;
		while (n >= 2) {
			result++;
			n /= 2;
		}
		return result;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		// Factors between 0.9 and 1.1 are ignored as jitter. Each accepted call computes an
		// absolute level from scaleStartLevel, not from the current level.
		if (detector.getScaleFactor() < 1.1
				&& detector.getScaleFactor() > 0.9)
			return false;

		touchState = STATE_ZOOM;
		float nextZoomLevel = scaleStartLevel;
		int l;
		float factor = 0;

		float scaleFactor = detector.getScaleFactor();
		if (scaleFactor > 1) {
			l = log2((int) scaleFactor);
			// l above 2 means the integer factor is 8 or more. The pinch is then abandoned and the
			// touch switches to moving.
			if (l > 2) {
				touchState = STATE_MOVING;
				return false;
			}

			int v = (int) Math.pow(2, l);
			// Whole doublings add full levels, and the remainder is a linear fraction of the next
			// doubling. Factor 3 gives l=1, v=2 and fraction 0.5, so the level is start+1.5;
			// factor exactly 2 gives start+1.
			factor = scaleFactor > v ? (scaleFactor - v) / v : 0;
			nextZoomLevel = factor + (nextZoomLevel + l);
		} else {
			// Shrinking uses the reciprocal: factor 0.4 becomes 2.5, giving l=1 and fraction 0.25,
			// so the level is start-1.25.
			scaleFactor = 1 / scaleFactor;
			l = log2((int) scaleFactor);
			if (l > 2) {
				touchState = STATE_MOVING;
				return false;
			}

			int v = (int) Math.pow(2, l);

			factor = scaleFactor > v ? (scaleFactor - v) / v : 0;
			nextZoomLevel = nextZoomLevel - l - factor;
		}
		// setMapLevel clamps to 4..20 and notifies the listener.
		setMapLevel(nextZoomLevel);
		return false;
	}

	private float scaleStartLevel = 0;

	@Override
	public boolean onScaleBegin(ScaleGestureDetector detector) {
		// Fixes the base level for every onScale call of this gesture.
		scaleStartLevel = zoomLevel;
		return true;
	}

	@Override
	public void onScaleEnd(ScaleGestureDetector detector) {
		// Ends in the moving state, so leftover fingers do not pan. A near-1 factor with
		// getTimeDelta under 200 counts as a quick two-finger tap and zooms out one level.
		touchState = STATE_MOVING;

		if (detector.getScaleFactor() < 1.1 && detector.getScaleFactor() > 0.9
				&& detector.getTimeDelta() < 200) {
			zoomOut();
		}
	}

	@Override
	public boolean onDown(MotionEvent event) {

		if (touchState != STATE_DEFAULT)
			return false;
		// The engine receives code 1 at the down point. onScroll sends code 2 at each new point,
		// and onFling sends ten code-2 points followed by code 4.
		touchDown = true;

		if (mapEngine != null)
			mapEngine.setTouch((int) event.getX(), (int) event.getY(), 1);

		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		if (touchState != STATE_DEFAULT || !touchDown) {
			return false;
		}
		// Point i lies i*temp from the last event position, and speed is taken off temp on each
		// step. With zero speed, velocityX 1000 gives tempX 10, so the points run 0, 10, ..., 90
		// px along x.
		float tempX = velocityX / 10 / 10;
		float tempY = velocityY / 10 / 10;
		float startX = e2.getX();
		float startY = e2.getY();
		float destX = 0;
		float destY = 0;
		float speedX = destX != 0 ? (tempX / Math.abs(tempX) * (tempX / 10))
				: 0;
		float speedY = destY != 0 ? (tempY / Math.abs(tempY) * (tempY / 10))
				: 0;
		if (mapEngine != null) {
			for (int i = 0; i < 10; i++) {
				tempX -= speedX;
				tempY -= speedY;
				int x = (int) (i * tempX + startX);
				int y = (int) (i * tempY + startY);
				mapEngine.addTouchAction(x, y, 2);
				if (i == 9) {
					mapEngine.addTouchAction(x, y, 4);
				}
			}
		} else
			return false;
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// 长按显示提示动作
		if (touchState == STATE_DEFAULT && touchDown) {
			if (mapListener != null)
				mapListener.onLongPress(e);
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		if (touchState != STATE_DEFAULT || !touchDown) {
			return false;
		}
		// Pans by handing the engine the newer event's position. The engine works out the movement
		// itself.
		if (mapEngine != null)
			mapEngine.setTouch((int) e2.getX(), (int) e2.getY(), 2);

		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {

		if (touchState != STATE_DEFAULT || !touchDown) {
			return false;
		}

		// Zooms one level around the tap using the last known view size, and always returns false.
		if (mapEngine != null) {
			int x = 0;
			int y = 0;
			x = (int) e.getX();
			y = (int) e.getY();
			zoomIn(new Point(x, y), viewWidth, viewHeight);
		}
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {

		if (touchState != STATE_DEFAULT || !touchDown) {
			return false;
		}

		boolean result = false;
		if (mapEngine != null) {
			// The engine's own hit test goes first, then the listener. If neither takes the tap,
			// clearFocus(0) is posted to the map handler.
			if (mapEngine.onSingleTap((int) event.getX(), (int) event.getY()))
				result = true;
			else {
				if (mapListener != null && mapListener.onSingleTapUp(event))
					result = true;
				else
					clearFocus(0);
			}
		}
		return result;
	}

	public static int GetParam1001(String renderer) {
		int hasTexBuffer = 0;

		// Result is 0 for a null or empty renderer name. It is 1 when the upper-cased name
		// contains any of the first three markers, 0 when it contains only the fourth, and 1 for
		// any other name.
		if (renderer != null && renderer.length() != 0)
			if (renderer.toUpperCase().indexOf("SGX") > -1
					|| renderer.toUpperCase().indexOf("NVIDIA") > -1
					|| renderer.toUpperCase().indexOf("MALI") > -1) {
				hasTexBuffer = 1;
			} else if (renderer.toUpperCase().indexOf("ADRENO") <= -1) {
				hasTexBuffer = 1;
			}

		return hasTexBuffer;
	}

	/**
	 * Called on the GL thread from onSurfaceCreated. It creates the engine if it is missing and
	 * pushes the GPU flag, traffic and STI toggles so a new engine matches the view. It then loads
	 * style data and builds the compass texture.
	 */
	protected void surfaceCreate(GL10 gl) {
		if (mapEngine == null) {
			glInitMap();
		}
		surfaceReady = true;

		mapEngine.surfaceCreate(gl);

		// The renderer string can only be read here, with the GL context current.
		String renderer = gl.glGetString(GL10.GL_RENDERER);
		/* 根据显卡型号设置参数 */
		mapEngine.setParmater(1001,
				GetParam1001(renderer), 0, 0, 0);

		if (trafficEnabled) {
			mapEngine.setParmater(2010, 1, 0, 0, 0);
		} else {
			mapEngine.setParmater(2010, 0, 0, 0, 0);
		}

		if (stiEnabled) {
			mapEngine.setParmater(2011, 1,
					0, 0, 0);
		} else {
			mapEngine.setParmater(2011, 0,
					0, 0, 0);
		}
		mapEngine.initStyleData(context);

		initCompassTexture();
	}

	protected void surfaceChange(GL10 gl, int width, int height) {
		if (mapEngine != null) {
			// Covers a size change that arrives after surfaceDestroyed without a new
			// onSurfaceCreated: the surface and compass setup are redone first.
			if (!surfaceReady) {
				surfaceReady = true;
				mapEngine.surfaceCreate(gl);

				mapEngine.initStyleData(context);
				initCompassTexture();
			}
			viewWidth = width;
			viewHeight = height;
			mapEngine.surfaceChange(gl, width, height);
		}
	}

	protected void drawFrame(GL10 gl) {

		// Both checks are needed because glDestroyMap clears the flag before nulling the engine.
		if (mapEngine != null && engineInitialized) {
			mapEngine.drawFrame(gl);
		}
	}

	@Override
	public void preDrawFrame(GLMapEngine engine, GL10 gl) {

	}

	@Override
	public void destoryed(SurfaceHolder holder, GL10 gl) {

		// Frees the compass texture from initCompassTexture through the GL handle passed in.
		gl.glDeleteTextures(1, textureIds, 0);
	}

	@Override
	public void afterDrawFrame(GLMapEngine engine, GL10 gl) {
		// The compass is painted after the map frame, so it lies on top. A hidden compass gets a
		// zero hit box so touches pass through to the map.
		if (mapContainer != null && mapContainer.isCompassVisible) {
			paintCompass(gl);
		} else
			compassRect.set(0, 0, 0, 0);
		// Grids for layers 0 to 3 are requested straight from the network. Layer 4 tries the
		// offline cache first. Glyph requests are served last.
		requestMissingGrids(engine, 0);
		requestMissingGrids(engine, 1);
		requestMissingGrids(engine, 2);
		requestMissingGrids(engine, 3);
		loadTileGrids(engine, 4);
		byte[] b = mapEngine.getRequiredChars();

		procesRequiredChars(b);
	}

	// 先从离线缓存读取瓦片数据，缓存中没有的再发起请求
	private void loadTileGrids(GLMapEngine engine, int layerType) {
		// Grids whose exit flag is non-zero are skipped. Cached grids go straight to the engine
		// with the cached timestamp. The rest are batched into one request unless already pending.
		VTMCDataCache offlineCache = VTMCDataCache.getInstance();
		ArrayList<MapSourceGridData> grids = engine
				.getScreenGridList(layerType);

		ArrayList<MapSourceGridData> requestTiles = new ArrayList<MapSourceGridData>();
		for (int i = 0; i < grids.size(); i++) {
			MapSourceGridData pGridData = grids.get(i);

			if (pGridData.getExitFlag() != 0) {
				continue;
			}
			// 检查是否可以从离线缓存中读到缓存
			TileData cacheData = offlineCache.GetData(pGridData.getGridName());
			if (cacheData != null) {
				mapEngine.putGridData(cacheData.data, 0, cacheData.data.length,
						4,
						cacheData.timestamp, 0);

			} else {
				if (!tileProcessCtrl.isPending(pGridData.getKeyGridName())) {
					requestTiles.add(pGridData);
				}
			}
		}

		if (requestTiles.size() > 0) {
			sendMapDataRequest(requestTiles, layerType);
		}

		// The list is local, so clearing it has no effect outside this call.
		requestTiles.clear();
	}

	/**
	 * Same as loadTileGrids without the cache: every grid with a zero exit flag that is not
	 * already pending is batched into one request.
	 */
	private void requestMissingGrids(GLMapEngine engine, int layerType) {
		ArrayList<MapSourceGridData> grids = engine
				.getScreenGridList(layerType);

		ArrayList<MapSourceGridData> requestTiles = new ArrayList<MapSourceGridData>();
		for (int i = 0; i < grids.size(); i++) {
			MapSourceGridData pGridData = grids.get(i);

			if (pGridData.getExitFlag() != 0) {
				continue;
			}

			if (!tileProcessCtrl.isPending(pGridData.getKeyGridName())) {
				requestTiles.add(pGridData);
			}
		}

		if (requestTiles.size() > 0) {
			sendMapDataRequest(requestTiles, layerType);
		}
	}

	/**
	 * Layout: a 4-byte count, then per entry a length byte, that many 2-byte characters, a bold
	 * byte, a 4-byte max width and a 4-byte max height. A 2-character entry uses 1+4+1+4+4 = 14
	 * bytes.
	 */
	public void procesRequiredChars(byte[] b) {
		int size = Convert.getInt(b, 0);

		int index = 4;

		for (int i = 0; i < size; i++) {
			int strlen = b[index];

			StringBuffer buffer = new StringBuffer();
			index++;
			for (int j = 0; j < strlen; j++) {
				char c = (char) Convert.getShort(b, index);
				index += 2;
				buffer.append(c);
			}

			boolean isbold = b[index] > 0;
			index++;

			int lengthMax = Convert.getInt(b, index);
			index += 4;

			int heightMax = Convert.getInt(b, index);
			index += 4;
			// A new generator per string, so the bitmapWidth and bitmapHeight read below belong to
			// this string.
			TextTextureGenerator textGenerator = new TextTextureGenerator();
			byte[] bitmap = textGenerator.getTextPixelBuffer(buffer.toString(),
					isbold, lengthMax, heightMax);
			// After both ints have been read, index-9 points back at the bold byte, whose raw
			// value is what PutStringBitmap receives.
			if (bitmap != null)
				mapEngine.PutStringBitmap(buffer.toString(), bitmap,
						b[index - 9], textGenerator.bitmapWidth, textGenerator.bitmapHeight);
		}
	}

	/* 发送数据请求包 */
	public void sendMapDataRequest(ArrayList pgdArray, int layerType) {
		if (pgdArray.size() == 0) {
			return;
		}

		MapLoader tcb = new MapLoader(this, layerType);

		for (int i = 0; i < pgdArray.size(); i++) {
			MapSourceGridData g = (MapSourceGridData) pgdArray.get(i);
			tileProcessCtrl.addPending(g.getKeyGridName());
			tcb.addReuqestTiles(g);
		}

		connectionManager.insertConntionTask(tcb);
	}

	/**
	 * True as soon as any given grid name is still in the engine's screen list for the layer.
	 * False for empty input or no engine; true if anything throws.
	 */
	public boolean isGridsInScreen(ArrayList<MapSourceGridData> pgdArray,
			int layer) {
		try {
			if (pgdArray.size() == 0)
				return false;
			if (mapEngine != null) {
				ArrayList<MapSourceGridData> grids = mapEngine
						.getScreenGridList(layer);

				for (int i = 0; i < pgdArray.size(); i++) {
					MapSourceGridData g = pgdArray.get(i);
					if (isGridInList(g, grids))
						return true;
				}
				return false;
			}
			return false;

		} catch (Exception e) {
			Log.d("minimap", "isGridsInScreen error");
			return true;
		}

	}

	/**
	 * Linear scan comparing grid names with equals.
	 */
	public boolean isGridInList(MapSourceGridData grid,
			ArrayList<MapSourceGridData> gridList) {
		boolean flag = false;
		for (int i = 0; i < gridList.size(); i++) {
			if (gridList.get(i).getGridName().equals(grid.getGridName())) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * These overlay wrappers forward to the engine and are silently dropped while there is no
	 * engine. AddOverlay then returns 0.
	 */
	public void ClearOverlays() {
		if (mapEngine != null) {
			mapEngine.clearOverlays();
		}
	}

	@Override
	public void ClearOverlay(int id) {
		if (mapEngine != null) {
			mapEngine.clearOverlay(id);
		}
		return;
	}

	/** 设置某层图元是否可见 */
	@Override
	public void SetOverlayVisible(int id, boolean visible) {
		if (mapEngine != null) {
			mapEngine.setOverlayVisible(id, visible);
		}
		return;
	}

	@Override
	public int AddOverlay(int id, int geoType, int priorty) {
		if (mapEngine != null) {
			return mapEngine.addOverlay(id, geoType, priorty);
		}
		return 0;
	}

	@Override
	public void AddPointOverlayItem(int olId, int id, int px, int py,
			int iconId, boolean bRotate) {
		if (mapEngine != null) {
			mapEngine.addPointOverlayItem(olId, id, px, py, iconId, bRotate);
		}
	}

	@Override
	public void AddLineOverlayItem(int olId, int id, GeoPoint[] points,
			int width, int color, int focusType) {
		if (mapEngine != null) {
			mapEngine.addLineOverlayItem(olId, id, points, width, color,
					focusType);
		}
	}

	@Override
	public void AddGpsOverlayItem(int olId, int id, int x, int y, int angle,
			int width, int precision, int precisionWidth) {
		if (mapEngine != null) {
			mapEngine.addGpsOverlayItem(olId, id, x, y, angle, width, precision, precisionWidth);
		}
	}

	@Override
	public void SetGpsOverlayAngle(int olId, int id, int angle) {
		if (mapEngine != null) {
			mapEngine.setGpsOverlayAngle(olId, id, angle);
		}
	}

	@Override
	public void SetGpsOverlayCenterLocked(int olId, int locked) {
		if (mapEngine != null) {
			mapEngine.setGpsOverlayCenterLocked(olId, locked);
		}
	}

	@Override
	public void SetNaviCar(int x, int y, int angle, int resId) {
		if (mapEngine != null) {
			mapEngine.setNaviCar(x, y, angle, resId);
		}
	}

	@Override
	public void SetNaviMode(int olId, int mode) {
		if (mapEngine != null) {
			mapEngine.setNaviMode(olId, mode);
		}
	}

	@Override
	public void SetNaviTexture(int olId, int resId, int naviBitmapWidth,
			int naviBitmapHeight) {
		if (mapEngine != null) {
			mapEngine.setNaviTexture(olId, resId, naviBitmapWidth,
					naviBitmapHeight);
		}
	}

	@Override
	public void SetNaviOverlay(int olId, GeoPoint[] routeArray,
			GeoPoint[] routeLinesArray, GeoPoint[] hollowLinesArray, int color,
			int remainNum, int hollowColor, GeoPoint carP, int carAngel,
			GeoPoint carPixel20Bound, Point endP) {
		if (mapEngine != null) {
			mapEngine.setNaviOverlay(olId, routeArray, routeLinesArray,
					hollowLinesArray, color, remainNum, hollowColor, carP,
					carAngel, carPixel20Bound, endP);
		}
	}

	@Override
	public void SetNaviEndPoint(int x, int y, int iconId) {
		if (mapEngine != null) {

			mapEngine.setEndPoint(x, y, iconId);
		}
	}

	@Override
	public void ClearFocus(int layerId) {
		if (mapEngine != null) {
			mapEngine.clearFocus(layerId);
		}
	}

	@Override
	public void FocusOverlayItem(int layerId, int focusId) {
		if (mapEngine != null) {
			mapEngine.focusOverlayItem(layerId, focusId);
		}
	}

	@Override
	public void removeOverlayItem(int overlayId, int nId) {
		if (mapEngine != null) {
			mapEngine.removeOverlayItem(overlayId, nId);
		}
	}

	/**
	 * These static helpers post to MapContainer's handler, which runs them on its own looper.
	 * Codes 3, 1 and 0 are used, with layer and item in arg1 and arg2. They do nothing while the
	 * handler is null.
	 */
	public static void focusOverlayItemSimple(int layerId, int focusId) {
		MapHandler mapHandler = MapContainer.mMapHandler;
		if (mapHandler == null)
			return;

		Message message = mapHandler
				.obtainMessage(3, null);
		message.arg1 = layerId;
		message.arg2 = focusId;
		mapHandler.sendMessage(message);
	}

	public static void focusOverlayItem(int layerId, int focusId) {
		MapHandler mapHandler = MapContainer.mMapHandler;
		if (mapHandler == null)
			return;

		Message message = mapHandler.obtainMessage(
				1, null);
		message.arg1 = layerId;
		message.arg2 = focusId;
		mapHandler.sendMessage(message);
	}

	public static void focusOverlayItems(int layerId, int focusId,
			MapFocusPoints[] polygons) {
		MapHandler mapHandler = MapContainer.mMapHandler;
		if (mapHandler == null)
			return;

		Message message = mapHandler.obtainMessage(
				1, null);
		message.arg1 = layerId;
		message.arg2 = focusId;
		// Same message code as focusOverlayItem; only the polygon array in obj differs.
		message.obj = polygons;
		mapHandler.sendMessage(message);
	}

	public static void clearFocus(int layerId) {
		MapHandler mapHandler = MapContainer.mMapHandler;
		if (mapHandler == null)
			return;

		Message message = mapHandler
				.obtainMessage(0, null);
		message.arg1 = layerId;
		mapHandler.sendMessage(message);
	}

	@Override
	public void onPause() {
		// Handshake: set the flag, queue the destroy on the GL thread, then wait on the array
		// until the runnable clears it. wait releases the monitor so the runnable can enter.
		// super.onPause stops the GL thread only afterwards, while the engine could still be freed
		// with a live context. An interrupt ends the wait early.
		synchronized (pausing) {
			pausing[0] = true;
			queueEvent(new Runnable() {
				@Override
				public void run() {
					synchronized (pausing) {
						renderer.destroyMap();
						pausing[0] = false; // we consumed it so reset
						pausing.notifyAll();
					}
				}
			});
			try {
				// wait for it to be read
				while (pausing[0]) {
					pausing.wait();
				}
			} catch (InterruptedException e) {
			}
			super.onPause();
		}
	}

	@Override
	public void onResume() {
		// super.onResume runs first so the GL thread is alive to execute the queued init. The
		// caller then waits the same way until glInitMap has run.
		super.onResume();
		synchronized (resuming) {
			resuming[0] = true; // mark it to be read
			queueEvent(new Runnable() {
				@Override
				public void run() {
					synchronized (resuming) {
						renderer.initMap();
						resuming[0] = false; // we consumed it so reset
						resuming.notifyAll();
					}
				}
			});
			try {
				// wait for it to be read
				while (resuming[0]) {
					resuming.wait();
				}
			} catch (InterruptedException e) {
			}
		}
	}

	public void clearException() {
		if (mapListener != null) {
			mapListener.onMapTipClear();
		}
	}

	public void OnException(int errCode) {
		// Only codes 1001 and 1002 have text. Any other code passes null to the listener.
		String errInfo = getErrorInfo(errCode);
		if (mapListener != null) {
			mapListener.onMapTipInfo(errInfo);
		}
	}

	protected String getErrorInfo(int err) {
		String errInfo = null;
		switch (err) {
		case 1001:
			errInfo = "数据连接失败，请检查网络";
			break;
		case 1002:
			errInfo = "数据连接失败，请检查网络";
			break;
		}
		if (err > 0) {
			Paint paint = new Paint();
			paint.setColor(Color.RED);
			paint.setTextSize(20f);
			paint.setAntiAlias(true);

		}

		return errInfo;

	}

	/**
	 * 设置地图方向角，地图逆时针方向顺时针360
	 * 
	 * @param rotateDegree
	 *            夹角
	 */
	@Override
	public synchronized void setMapAngle(int rotateDegree) {

		// Only one turn is corrected: -30 becomes 330 and 400 becomes 40, but -400 stays -40.
		if (rotateDegree < 0) {
			mapAngle = rotateDegree + 360;
		} else if (rotateDegree >= 360) {
			mapAngle = rotateDegree - 360;
		} else
			mapAngle = rotateDegree;
		if (mapEngine != null) {

			mapEngine.setCameraRotateDegree(mapAngle);

		}

	}

	@Override
	public GeoPoint fromPixels(int x, int y) {
		GeoPoint dstPos = new GeoPoint();
		// Returns level-20 pixel coordinates, or (0,0) with no engine.
		getPixel20Pnt(new Point(x, y), dstPos, centerX, centerY);
		return dstPos;
	}

	@Override
	public float metersToEquatorPixels(float arg0) {

		return 0;
	}

	@Override
	public Point toPixels(GeoPoint gp, Point dst) {
		Point result = null;
		// A given dst is filled in place and returned. Otherwise a new point is filled, and
		// whatever getScaledPoint returns for it is the result.
		if (dst!=null) {
			getScreenPntBy20Pixel(gp.x, gp.y, dst);
			result = dst;
		} else {
			result = new Point();
			getScreenPntBy20Pixel(gp.x, gp.y, result);
			result = getScaledPoint(result);
		}
		return result;
	}

	public Point getScaledPoint(Point in) {
		return null;
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {

		// GONE runs the pause handshake, which destroys the engine. VISIBLE resumes only once the
		// view has a non-zero size, recording that size first. INVISIBLE does neither.
		if (visibility == GONE) {
			onPause();
		} else if (visibility == VISIBLE) {
			int vWidth = getWidth();
			int vHeight = getHeight();
			if (vWidth > 0 && vHeight > 0) {
				viewWidth = getWidth();
				viewHeight = getHeight();
				onResume();
			}

		}
		super.onWindowVisibilityChanged(visibility);
	}

	@Override
	protected void onDetachedFromWindow() {
		onPause();
		super.onDetachedFromWindow();
	}

	@Override
	public int getMapZoom(int pLeftX, int pLeftY, int pRightX, int pRightY) {
		int zoom = 0;
		if (pLeftX == pRightX && pLeftY == pRightY)
			zoom = (int) zoomLevel;
		else {
			zoom = getMaxZoomLevel();

			// Searches from zoom 20 down for the first level at which the box spans less than the
			// view, measured as view size shifted into level-20 units. With viewWidth 1000 and
			// span 100000, zoom 14 needs 64000 (too small) and zoom 13 gives 128000, so 13. The
			// loop stops at 4 without testing it.
			for (zoom = getMaxZoomLevel(); zoom > getMinZoomLevel(); zoom--) {
				if (pRightX - pLeftX >= viewWidth << (20 - zoom)
						|| pRightY - pLeftY >= viewHeight << (20 - zoom))
					continue;
				else
					break;
			}
		}

		return zoom;
	}

	@Override
	public List<Overlay> getOverlays() {

		return overlayBundle.getOverlays();
	}

	@Override
	public void setMapZoom(int pLeftX, int pLeftY, int pRightX, int pRightY) {
		int zoom = 0;

		if (pLeftX == pRightX && pLeftY == pRightY) {
			setMapCenter(pLeftX, pLeftY);
			return;
		} else {

			// + binds tighter than >>, so this is the midpoint (left+right)>>1.
			setMapCenter(pLeftX + pRightX >> 1, pLeftY + pRightY >> 1);

			for (zoom = getMaxZoomLevel(); zoom > getMinZoomLevel(); zoom--) {
				if (pRightX - pLeftX >= viewWidth << (20 - zoom)
						|| pRightY - pLeftY >= viewHeight << (20 - zoom))
					continue;
				else

					break;
			}
		}

		// Animates half a level below the fitted zoom, so 13 becomes 12.5 and slightly more area
		// shows.
		animateZoomTo(zoom - 0.5f);

	}

	@Override
	public void setZoomLevel(int zoom) {
		// Changes only the cached level; the engine is not told.
		zoomLevel = zoom;

	}

	@Override
	public void destoryMap() {

	}

	@Override
	public ArrayList<MapLabelItem> getLabelItems() {
		ArrayList<MapLabelItem> labels = new ArrayList<MapLabelItem>();
		try {
			if (mapEngine != null) {
				// Layout: a 2-byte count, then per label a length byte, 2-byte characters, and
				// 4-byte level-20 x and y. Any exception is printed and the labels parsed so far
				// are returned.
				byte[] buffer = mapEngine.getLabelBuffer();
				short size = Convert.getShort(buffer, 0);

				int index = 2;

				for (int i = 0; i < size; i++) {

					MapLabelItem tmp = new MapLabelItem();

					int len = buffer[index];

					StringBuffer strbuf = new StringBuffer();

					index++;

					for (int j = 0; j < len; j++) {
						char c = (char) Convert.getShort(buffer, index);
						index += 2;
						strbuf.append(c);
					}
					tmp.name = strbuf.toString();

					tmp.pixel20X = Convert.getInt(buffer, index);
					index += 4;

					tmp.pixel20Y = Convert.getInt(buffer, index);
					index += 4;
					FPoint pixel = new FPoint();

					mapEngine.p20ToScreenPoint(tmp.pixel20X, tmp.pixel20Y,
							pixel);
					tmp.x = (int) pixel.x;
					// y is stored as view height minus the engine's screen y.
					tmp.y = getHeight() - (int) pixel.y;

					labels.add(tmp);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();

		}
		return labels;
	}

	@Override
	public Rect getPixel20Bound() {
		GeoPoint dstPos1 = new GeoPoint();
		GeoPoint dstPos2 = new GeoPoint();

		// Level-20 coordinates of the view's top-left and bottom-right corners.
		getPixel20Pnt(new Point(0, 0), dstPos1, centerX, centerY);
		getPixel20Pnt(new Point(viewWidth, viewHeight), dstPos2, centerX,
				centerY);

		return new Rect(dstPos1.x, dstPos1.y, dstPos2.x, dstPos2.y);

	}

	@Override
	public Projection getProjection() {
		return this;
	}

	@Override
	public float getScale() {
		return 0;
	}

	@Override
	public ArrayList<String> getScreenTiles() {
		if (mapEngine != null) {

			ArrayList<MapSourceGridData> grids = mapEngine
					.getScreenGridList(GLMapEngine.MAPDATA_SOURCE_SCREEN);

			if (grids != null && grids.size() > 0) {
				ArrayList<String> ids = new ArrayList<String>();
				int size = grids.size();
				for (int i = 0; i < size; i++) {
					MapSourceGridData grid = grids.get(i);
					if (grid != null && grid.getGridName() != null) {
						ids.add(grid.getGridName());
					}
				}
				return ids;
			}
		}
		return null;
	}

	@Override
	public TipTrigger getTipTrigger() {
		return tipTrigger;
	}

	@Override
	public void setMapListener(MapListener mapListener) {

		this.mapListener = mapListener;
	}

	@Override
	public MapController getController() {
		return mapController;
	}

	@Override
	public int getMapAngle() {
		if (mapEngine != null) {

			return mapEngine.getCameraRotateDegree();

		}
		return 0;
	}

	@Override
	public MapMotion getMapMotion() {

		return null;
	}

	@Override
	public void setMapCenterScreen(int centerX, int centerY) {
		if (mapEngine != null) {
			// Uses a copied, recomputed map state so the conversion does not touch the engine's
			// own state, then recycles it. The parameters shadow the cached center fields. Nothing
			// happens while the copied size is zero.
			GeoPoint geo = new GeoPoint();
			this.centerX = getCenterX();
			this.centerY = getCenterY();
			GLMapState head = new GLMapState();
			mapEngine.copyToMapState(head);
			if (head.width != 0 && head.heigth != 0) {
				head.recalProjection();

				head.screenToP20Point(centerX, centerY, geo);

				head.recycle();

				setMapCenter(geo.x, geo.y);
			}
		}
	}

	@Override
	public void addMarkerBitmap(int id, Bitmap bmp) {
		if (mapEngine != null) {

			mapEngine.addMarkerBitmap(id, bmp);
		}

	}

	@Override
	public int getCameraDegree() {
		if (mapEngine != null)
			return mapEngine.getCameraDegree();
		return 0;
	}

	@Override
	public void setCameraDegree(int cameraDegreeOfView) {
		if (mapEngine != null) {

			this.cameraDegree = cameraDegreeOfView;
			mapEngine.setCameraDegree(cameraDegreeOfView);

		}

	}

	public void paintCompass(GL10 gl) {
		// Runs on the GL thread each frame. It waits until the header view is measured. When the
		// map is flat and north-up it fades out, then hides and zeroes the hit box. Otherwise it
		// draws a textured quad at the compass point in map GL units.
		if (mapContainer.mHeaderView == null
				|| mapContainer.mHeaderView.getHeight() == 0)
			return;
		// Header 100 px, compassHeight 68 px and 12 dp = 24 px at density 2 give compassY = 100 +
		// 34 + 24 = 158.
		compassY = mapContainer.mHeaderView.getHeight() + compassHeight / 2
				+ ResUtil.dipToPixel(context, 12);
		int cameraDegree = mapEngine.getCameraDegree();
		int roateAngle = mapEngine.getCameraRotateDegree();

		float a;
		if (cameraDegree == 0 && roateAngle == 0) {
			if (compassFade <= 0) {
				compassRect.set(0, 0, 0, 0);
				return;
			}

			compassFade = compassFade - 0.05f;
			a = compassFade < 1 ? compassFade : 1;
		} else
			a = 1;

		FPoint fp = new FPoint();

		int compassX = this.compassX;
		int compassY = this.compassY;

		mapEngine.screenToMapGPoint(compassX, compassY, fp);

		// Pixel sizes are turned into GL units at the compass's screen row, so the quad keeps its
		// on-screen size under tilt.
		float halfWidthGl = mapEngine.getGLUnitWithWinByY(compassHalfWidth, compassY);
		float heightGl = mapEngine.getGLUnitWithWinByY(compassHeight, compassY);

		float[] pos = { fp.x - halfWidthGl, fp.y - heightGl, fp.x + halfWidthGl, fp.y - heightGl,
				fp.x + halfWidthGl, fp.y + heightGl, fp.x - halfWidthGl, fp.y + heightGl };

		// The hit box is a square 2*compassHalfSize pixels wide, independent of the drawn quad.
		compassRect.set(compassX - compassHalfSize, compassY
				- compassHalfSize, compassX + compassHalfSize, compassY
				+ compassHalfSize);

		// glVertexPointer needs direct buffers in native byte order.
		ByteBuffer vbb = ByteBuffer.allocateDirect(48);
		vbb.order(ByteOrder.nativeOrder());

		FloatBuffer vertexBuffer = vbb.asFloatBuffer();

		vertexBuffer.put(pos);
		vertexBuffer.position(0);

		ByteBuffer uvb = ByteBuffer.allocateDirect(32);
		uvb.order(ByteOrder.nativeOrder());
		FloatBuffer uvBuffer = uvb.asFloatBuffer();
		// The texture coordinates cover the full width but only the top 90% of the texture height.
		float[] uv = { 0, 0, 1, 0, 1, 0.9f, 0, 0.9f };
		uvBuffer.put(uv);
		uvBuffer.position(0);

		gl.glEnable(GL10.GL_TEXTURE_2D);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);

		gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_BLEND);

		gl.glEnable(GL10.GL_BLEND); // 啓用混合
		// With blend env mode, glColor's alpha carries the fade value into the compass.
		gl.glColor4f(1, 1, 1, a);

		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		// Depth testing is off so the tilted map cannot hide the compass.
		gl.glDisable(GL10.GL_DEPTH_TEST);

		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY); // 启用纹理
		gl.glVertexPointer(2 /* size */, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, uvBuffer);
		gl.glDrawArrays(GL10.GL_TRIANGLE_FAN, 0, 4);

		// Client states and the texture binding are reset so the engine's next frame starts from
		// them disabled.
		gl.glDisableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glDisableClientState(GL10.GL_TEXTURE_COORD_ARRAY);

		gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
	}

	/**
	 * Must run on the GL thread with a current context, from surfaceCreate or surfaceChange. The
	 * bitmap is uploaded with linear filtering and edge clamping, then recycled, since the upload
	 * no longer depends on it.
	 */
	void initCompassTexture() {
		compassHalfWidth = ResUtil.dipToPixel(context, 10);
		compassHeight = ResUtil.dipToPixel(context, 34);
		compassHalfSize = ResUtil.dipToPixel(context, 35);

		GLES10.glGenTextures(1, textureIds, 0);

		GLES10.glBindTexture(GL10.GL_TEXTURE_2D, textureIds[0]);
		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
				GL10.GL_LINEAR);
		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
				GL10.GL_LINEAR);

		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
				GL10.GL_CLAMP_TO_EDGE);
		GLES10.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
				GL10.GL_CLAMP_TO_EDGE);
		GLES10.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
				GL10.GL_REPLACE);

		InputStream is = context.getResources().openRawResource(R.drawable.cps);
		Bitmap texture;
		try {
			texture = BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}

		if (texture != null) {
			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, texture, 0);
			texture.recycle();

		}
	}

	@Override
	public float getGLUnitWithWinByY(int x, int y) {
		if (mapEngine != null)
			return mapEngine.getGLUnitWithWinByY(x, y);
		// With no engine, the pixel value is returned unchanged.
		return x;
	}

	@Override
	public void addView(View view, MapContainer.LayoutParams layout) {

		((ViewGroup) getParent()).addView(view, layout);
	}

	// 带动画效果恢复地图旋转
	@Override
	public void animateResoreMap() {
		if (mapMotion != null) {
			// Setting the fade keeps the compass visible while the rotation animates back, before
			// it fades out.
			compassFade = 2;

			mapMotion.animateRestoreRotate();
		}

	}

	// 带动画效果取消恢复地图旋转
	@Override
	public void animateUnResoreMap(int duration) {
		if (mapMotion != null) {

			mapMotion.animateUnRestoreRotate(duration);
		}
	}

	@Override
	public void setSvrUrl(String url) {
		this.srvURL = url;
	}

	@Override
	public String getSvrUrl() {

		return srvURL;
	}

	@Override
	public Overlay getOverlay(int id) {
		return overlayBundle.getOverlay(id);

	}

	/**
	 * Fills the statics that glInitMap reads on the next engine start.
	 */
	public static void updateMapParam(int x, int y, int z, int r, int c) {
		s_x = x;
		s_y = y;
		s_z = z;
		s_r = r;
		s_c = c;
	}

	@Override
	public void setMapDstAngle(int degreeAngle) {
		mapEngine.setDstRotateDegree(degreeAngle);
	}

	@Override
	public void setMapDstFlyoverAngle(int flyoverDegree) {
		mapEngine.setDstFlyoverDegree(flyoverDegree);
	}

	@Override
	public void setMapDstCenter(GeoPoint geopoint) {
		mapEngine.setDstCenter(geopoint.x, geopoint.y);

	}

	@Override
	public void renderPause() {
		// Frames are drawn only on requestRender or surface events until renderResume restores
		// continuous drawing.
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}

	@Override
	public void renderResume() {
		setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
	}

	public void renderRequest() {
		requestRender();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// One frame is requested so a size change is drawn even in on-demand mode.
		renderRequest();
	}

	/**
	 * GL-thread entry points. Each delegates to the outer view, so engine creation, drawing and
	 * teardown all run on the GL thread.
	 */
	private class GLRenderer implements GLSurfaceView.Renderer {
		@Override
		public void onDrawFrame(GL10 gl) {
			// Draws only while exactly one map surface is counted. Otherwise it sleeps 200 ms each
			// frame, for example after a destroy has brought the count to 0.
			if (MapContainer.surfaceExist == 1) {
				GLMapView.this.drawFrame(gl);
			} else {
				try {
					Thread.sleep(200);
				} catch (Exception e) {
				}
			}
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			GLMapView.this.surfaceChange(gl, w, h);
		}

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLMapView.this.surfaceCreate(gl);
			// The background view is hidden on the UI thread one second after the surface is
			// created.
			mapContainer.postDelayed(new Runnable() {

				@Override
				public void run() {
					mapContainer.mBackGroundView.setVisibility(GONE);
				}
			}, 1000);
		}

		public void destroyMap() {
			GLMapView.this.glDestroyMap();
		}

		public void initMap() {
			GLMapView.this.glInitMap();
		}
	}

	ArrayList<Long> pendingTimestamps = new ArrayList<Long>();

	/**
	 * Each one-element array serves as both the monitor and the flag for the pause or resume
	 * handshake.
	 */
	public boolean pausing[] = new boolean[1];
	public boolean resuming[] = new boolean[1];

	public int rendering[] = new int[1];

	@Override
	public ViewGroup getContainer() {

		return mapContainer;
	}

	protected Bitmap SavePixels(int x, int y, int w, int h, GL10 gl) {
		int b[] = new int[w * h];
		int bt[] = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		// 读取frame buffer中的数据
		gl.glReadPixels(x, y, w, h, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, ib);

		int i, k;
		int p;

		for (i = 0; i < h; i++) {
			for (k = 0; k < w; k++) {
				p = b[i * w + k];

				// 交换红蓝通道并上下翻转
				int pix = ((p >> 16) & 0xff) | ((p << 16) & 0xff0000)
						| (p & 0xff00ff00);

				// Row i is written to row h-1-i, so the GL bottom row becomes the bitmap's top.
				bt[(h - i - 1) * w + k] = pix;
			}
		}

		Bitmap bmap = Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
		return bmap;
	}
	
	
}
