/*
 * Hosts the map view and its on-map widgets. The constructor resolves the render mode (vector,
 * OpenGL, or auto-detected from a stored GL renderer string). It then adds the matching map view,
 * a top-left column and a scale line, and sets the server URL. Its own LayoutParams place a child
 * either at fixed pixels or at a geographic point, and onLayout converts those points to screen
 * pixels on every pass. While tip bubbles are shown, onDraw keeps requesting layout so that they
 * follow the map. The static mMode resolved here is read by overlays such as LocationOverlay.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.map.vmap.VMapView;
import com.autonavi.minimap.util.ConfigerHelper;
import com.autonavi.minimap.util.Log;
import com.autonavi.minimap.util.ResUtil;
import com.sydedex.minimap.map.gmap.GLMapView;

import java.util.ArrayList;

public class MapContainer extends FrameLayout {
	/**
	 * MODE_AUTO is only a request value; the constructor replaces it with the result of
	 * getMapModeWithRender.
	 */
	public static final int MODE_AUTO = -1, MODE_BMAP = 0, MODE_VMAP = 1,
	MODE_GLMAP = 2;

	public static int surfaceExist = 0;
	/**
	 * This field is static, so every container constructed overwrites it. Overlays read it to
	 * decide whether to register native overlays.
	 */
	public static int mMode = MODE_VMAP; // mode of map, 1 for Vmap, 2 for Openglmap
	public static MapHandler mMapHandler = null;

	public ArrayList<FrameLayout> mTipOverlayViewList = null;
	public final static int MARGIN_LEFT = 10;
	public final static int MARGIN_BOTTOM = 6;
	public final static int SCALELINE_WIDTH = 150;
	public final static int SCALELINE_HEIGHT = 35;
	public ScaleLineView scaleLineView = null;

	public MapView mBMap = null;
	public MapView mVMap = null;
	public MapView mGLMap = null;
	private MapView mCurrentMap = null;
	public FrameLayout mBackGroundView;

	protected LinearLayout mLeftTop;
	protected LinearLayout mFooterView;
	public FrameLayout mHeaderView;

	public boolean isCompassVisible = true;
	public FrameLayout mTipOverlayView;

	private Point mLayoutPoint = null;

	public MapContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		try {
			// A missing "mode" attribute makes parseInt receive null. That throws
			// NumberFormatException, which falls back to vector mode like any non-numeric value.
			mMode = Integer.parseInt(attrs.getAttributeValue(null, "mode"));
		} catch (NumberFormatException e) {
			mMode = MODE_VMAP;
		}

		if (mMode == MODE_AUTO) {
			SharedPreferences shared = context.getSharedPreferences(
					"SharedPreferences", Context.MODE_PRIVATE);
			String strRender = shared.getString("glrender", "");
			Log.d("minimap", "mapcontainre render stirng =" + strRender);
			// For example, a stored renderer "Adreno (TM) 320" gives GLMAP, and an empty string
			// gives VMAP.
			mMode = getMapModeWithRender(strRender);
		}
		final android.view.ViewGroup.LayoutParams lpFill=new android.view.ViewGroup.LayoutParams(  
	               android.view.ViewGroup.LayoutParams.FILL_PARENT,  
	               android.view.ViewGroup.LayoutParams.FILL_PARENT); 
		// The copy constructor sets TOP|LEFT alignment in MODE_VIEW at x=0, y=0, so onLayout puts
		// the map at the container's top-left corner.
		LayoutParams paramsMap = new MapContainer.LayoutParams(lpFill);  
       
		if (mMode == MODE_VMAP) {
			// ADD vector MapView
			mVMap = new VMapView(this, context, attrs);
			this.addView((VMapView) mVMap, paramsMap);
			mCurrentMap = mVMap;
		} else if (mMode == MODE_GLMAP) {
			// ADD OpenGL MapView
			mGLMap = new GLMapView(this, context, attrs);
			this.addView((GLMapView) mGLMap, paramsMap);
			mCurrentMap = mGLMap;

			paramsMap = new MapContainer.LayoutParams(
					new MapContainer.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.MATCH_PARENT));
			// In GL mode a white FrameLayout is added after the GL view, so it is drawn above the
			// map.
			mBackGroundView = new FrameLayout(context);
			mBackGroundView.setBackgroundResource(android.R.color.white);
			this.addView(mBackGroundView, paramsMap);
		}
		
		// The (width, height) constructor sets alignment to -1. onLayout then defers to
		// FrameLayout's own layout, which honours the TOP|LEFT gravity set here.
		android.view.ViewGroup.LayoutParams params = new MapContainer.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		((MapContainer.LayoutParams) params).gravity = Gravity.TOP | Gravity.LEFT;
		((MapContainer.LayoutParams) params).setMargins(
				ResUtil.dipToPixel(context, 0), 0, 0,
				ResUtil.dipToPixel(context, 0));
		mLeftTop = new LinearLayout(context);
		mLeftTop.setOrientation(LinearLayout.VERTICAL);
		this.addView(mLeftTop, params);

		// This also has alignment -1, so the LEFT|BOTTOM gravity and margins place the scale line
		// at the bottom-left.
		params = new MapContainer.LayoutParams(
				ResUtil.dipToPixel(context, SCALELINE_WIDTH),
				ResUtil.dipToPixel(context, SCALELINE_HEIGHT));
		// add ScaleLineView
		scaleLineView = new ScaleLineView(context, mCurrentMap);
		scaleLineView.setParent(this);
		((MapContainer.LayoutParams) params).gravity = Gravity.LEFT
				| Gravity.BOTTOM;
		((MapContainer.LayoutParams) params).setMargins(
				ResUtil.dipToPixel(context, MARGIN_LEFT), 0, 0,
				ResUtil.dipToPixel(context, MARGIN_BOTTOM));
		this.addView(scaleLineView, params);

		//设置请求地址, 以$开头的server属性从配置中读取实际地址
		String svr = attrs.getAttributeValue(null, "server");
		// A server value starting with "$" is a config key: "$mapsvr" becomes
		// getKeyValue("mapsvr"). Any other value, including null, is passed on unchanged.
		if ( svr != null && svr.startsWith("$")) {
			svr = svr.substring(1);
			ConfigerHelper configerHelper = ConfigerHelper.getInstance(context);
			svr = configerHelper.getKeyValue(svr);
		}
		mCurrentMap.setSvrUrl(svr);
		
		this.setBackgroundColor(1);
		
	}

	// 先测量所有可见的子视图
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Children are measured against the container's specs, but the container's own size comes
		// only from padding and the background's minimum size. resolveSize then takes the spec
		// size for EXACTLY.
		int count = getChildCount();
		for (int i = 0; i < count; ++i) {
			View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				measureChild(child, widthMeasureSpec, heightMeasureSpec);
			}
		}

		int maxWidth = 0;
		int maxHeight = 0;
		maxWidth += getPaddingLeft() + getPaddingRight();
		maxHeight += getPaddingTop() + getPaddingBottom();
		Drawable drawable = getBackground();
		if (drawable != null) {
			maxHeight = Math.max(maxHeight, drawable.getMinimumHeight());
			maxWidth = Math.max(maxWidth, drawable.getMinimumWidth());
		}
        setMeasuredDimension(resolveSize(maxWidth, widthMeasureSpec),
                resolveSize(maxHeight, heightMeasureSpec));
	}

	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = super.getChildCount();
		// One Point is kept and reused across layout passes.
		if (mLayoutPoint == null) {
			mLayoutPoint = new Point();
		}

		for (int i = 0; i < count; i++) {
			View child = this.getChildAt(i);
			if (child.getVisibility() != GONE) {
				LayoutParams lp = (LayoutParams) child.getLayoutParams();
				// MODE_MAP converts the geo point to pixels and then adds the x/y offset.
				if (lp.mode == LayoutParams.MODE_MAP) {
					convertGeoToPixels(lp.point, mLayoutPoint);
					mLayoutPoint.x += lp.x;
					mLayoutPoint.y += lp.y;
					// 反向处理文字大小
					int textHeight = child.getPaddingBottom();
					if (textHeight != 0) {
						float z = 1 - mCurrentMap.getGLUnitWithWinByY(
								textHeight, mLayoutPoint.y)
								/ mCurrentMap.getGLUnitWithWinByY(textHeight,
										mCurrentMap.getHeight() / 2);
						int maxHeight = (int) (textHeight * z);
						mLayoutPoint.y -= maxHeight;
					}

				} else {
					// super.onLayout places every child by FrameLayout rules, once for each such
					// child. Children later in this loop are then placed again by the code below.
					if(lp.alignment == -1) {
						super.onLayout(changed, l, t, r, b);
						continue;
					}
					mLayoutPoint.x = lp.x;
					mLayoutPoint.y = lp.y;
				}
				int childWidth = child.getMeasuredWidth();
				int childHeight = child.getMeasuredHeight();
				// Alignment moves the anchor. For example, BOTTOM_CENTER on a 100x40 child
				// anchored at (300, 500) gives left 250 and top 460.
				switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
					case Gravity.RIGHT:
						mLayoutPoint.x -= childWidth;
						break;
					case Gravity.CENTER_HORIZONTAL:
						mLayoutPoint.x -= (childWidth / 2);
						break;
				}

				switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
					case Gravity.BOTTOM:
						mLayoutPoint.y -= childHeight;
						break;
					case Gravity.CENTER_VERTICAL:
						mLayoutPoint.y -= (childHeight / 2);
						break;
				}

				int childLeft = getPaddingLeft() + mLayoutPoint.x;
				int childTop = getPaddingTop() + mLayoutPoint.y;
				child.layout(childLeft, childTop, childLeft + childWidth,
						childTop + childHeight);
			}
		}
	}

	@Override
    public void onDraw(Canvas canvas) {
		super.onDraw( canvas);
		// Layout is requested on every draw while a single tip is visible or any bubble is listed,
		// so bubbles are repositioned as the map moves.
		if ((mTipOverlayView != null && mTipOverlayView.getVisibility() == View.VISIBLE)
				|| (mTipOverlayViewList != null && mTipOverlayViewList.size() > 0)) {
			requestLayout();
		}
	}


	/**
	 * If the mode's map view is null, out is left untouched and keeps its previous value.
	 */
	private void convertGeoToPixels(GeoPoint point, Point out) {
		if (mMode == MODE_BMAP && mBMap != null) {
			mBMap.toPixels(point, out);
		} else if (mMode == MODE_VMAP && mVMap != null) {
			mVMap.toPixels(point, out);
		} else if (mMode == MODE_GLMAP && mGLMap != null) {
			// The GL map's y is flipped against the container height. A returned y of 100 in an
			// 800-pixel-high container becomes 700.
			Point _out = new Point();
			mGLMap.toPixels(point, _out);
			out.x = _out.x;
			out.y = this.getHeight() - _out.y;
		}
	}

	public void setHeaderAndFooter(FrameLayout header, LinearLayout footer) {
		mHeaderView = header;
		mFooterView = footer;
	}
	
	/**
	 * Null or empty input gives VMAP. The first five names are matched case-insensitively, and the
	 * last two case-sensitively. For example, "Mali-400 MP" gives GLMAP, and "Android PixelFlinger
	 * 1.4" stays VMAP.
	 */
	public static int getMapModeWithRender(String render) {
		int nMode = MapContainer.MODE_VMAP;
		if (render == null || render.length() == 0)
			return nMode;
		if ((render.toUpperCase().indexOf("SGX") > -1)
				|| (render.toUpperCase().indexOf("ADRENO") > -1)
				|| (render.toUpperCase().indexOf("NVIDIA") > -1)
				|| (render.toUpperCase().indexOf("MALI") > -1)
				|| (render.toUpperCase().indexOf("GC530") > -1)
				) {
			nMode = MapContainer.MODE_GLMAP;
		} else {
			// 如果是模拟器就不用OpenGL地图
			if (render.indexOf("PixelFlinger") > -1)
				nMode = MapContainer.MODE_VMAP;
			else if(render.indexOf("VideoCore IV HW") > -1){
				nMode = MapContainer.MODE_GLMAP;
			}
		}

		return nMode;
	}

	public LinearLayout getTopView() {
		return mLeftTop;
	}

	/**
	 * Adds a placement mode, a geo point, x/y and an alignment to FrameLayout's params. The copy
	 * and XML constructors default to TOP|LEFT, while the (width, height) constructor uses -1 to
	 * hand placement to FrameLayout's gravity.
	 */
	public static class LayoutParams extends FrameLayout.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;

		public static final int TOP = Gravity.TOP;

		public static final int RIGHT = Gravity.RIGHT;

		public static final int BOTTOM_CENTER = Gravity.CENTER_HORIZONTAL
		| Gravity.BOTTOM;

		public static final int BOTTOM = Gravity.BOTTOM;

		public static final int CENTER = Gravity.CENTER;

		public static final int CENTER_VERTICAL = Gravity.CENTER_VERTICAL;

		public static final int CENTER_HORIZONTAL = Gravity.CENTER_HORIZONTAL;

		public static final int LEFT = Gravity.LEFT;

		public static final int MODE_MAP = 0;

		public static final int MODE_VIEW = 1;

		public int mode = MODE_VIEW;// mode == MODE_VIEW use 'x and y';
		// mode== MODE_MAP use 'point', offset by 'x and y'

		public GeoPoint point;// it works when mode==MODE_MAP

		public int x;// position when mode==MODE_VIEW, offset when mode==MODE_MAP

		public int y;// position when mode==MODE_VIEW, offset when mode==MODE_MAP

		public int alignment;// alignment of the child relative to its position


		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			alignment = Gravity.TOP | Gravity.LEFT;
		}

		/**
		 * -1 is the value onLayout checks to delegate to super.onLayout.
		 */
		public LayoutParams(int width, int height) {
			super(width, height);
			alignment = -1;
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			alignment = Gravity.TOP | Gravity.LEFT;
		}

		public LayoutParams(int width, int height, int vx, int vy, int align) {
			super(width, height);
			mode = MODE_VIEW;
			x = vx;
			y = vy;
			alignment = align;
		}

		public LayoutParams(int width, int height, GeoPoint gp, int align) {
			super(width, height);
			mode = MODE_MAP;
			point = gp;
			x = 0;
			y = 0;
			alignment = align;
		}

		public LayoutParams(int width, int height, GeoPoint gp, int vx, int vy,
				int align) {
			super(width, height);
			mode = MODE_MAP;
			point = gp;
			x = vx;
			y = vy;
			alignment = align;
		}
	}
}
