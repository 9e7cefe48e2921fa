/*
 * Hosts a mall floor map in a custom ViewGroup: it resolves the current floor from the shared
 * floor list, drives an IndoorMapRenderer to download that floor's data, and creates or reloads a
 * FloorMapView with a north-arrow image and a store pop-up once both the data and the view size
 * are known. A draw starts in kickOffDrawCurrentFloor, which locks the map and may first wait for
 * icon data through onIconDataUpdate. loadFloor then downloads, and onIndoorMapDataUpdateSucess
 * finishes by showing the map, or defers it through needsDrawOnSize until onMeasure has a size.
 * While drawingFloor is set, zoom and touch are refused. Floor switches change currentFloorIndex
 * at once, post the redraw one second later and count it in pendingSwitchCount.
 */
package com.melridex.mbsmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * <p>
 * View that displays the indoor map of a mall.<br>
 * This class is platform dependent.<br> 
 * <b>Typical usage</b>:
 *   <pre>
 *       &lt;com.melridex.mbsmap.MBSIndoorMapView android:id="@+id/myMapView"
 *           android:layout_width="fill_parent" android:layout_height="fill_parent" /&gt;
 *   </pre>
 * </p>
 */
public class MBSIndoorMapView extends ViewGroup implements
        IndoorMapUpdateListener, MBSFloorSwitchHelper, IconDataUpdateListener {
    /** 指北针高度(dp) */
    private static int DEFAULT_ARROW_SIZE_DP = 60;
    
    /**真正的渲染器*/
    private IndoorMapRenderer mapRenderer;
    
    /**弹出层触摸事件监听*/
	public View.OnTouchListener mPopViewTouchListener = new MapTouchListener(this);
	
	public boolean mfSwitchMode = true;
	/**弹出层视图*/
	public View mPopView;
	/**弹出层-锚点*/
	public FocusableImageView mPopAnchor;
	/**弹出层-门店名称*/
	public TextView mPopTitle;
	/**弹出层-门店详情*/
	public TextView mPopDetail;
	/**弹出层-转至详情箭头*/
	public ImageView mPopFurtherDetailIndicator;

	/**尺寸确定后是否需要显示地图*/
	private boolean needsDrawOnSize = false;
	
	/**地图视图*/
	private FloorMapView floorView = null;
	/**指北针视图*/
	public ImageView mNorthArrowView = null;
	/**指北针宽度*/
	private int arrowWidth = 0;
	/**指北针高度*/
	private int arrowHeight = 0;
	/**指北针缩放比*/
	private float arrowScale = 0f;
	
	
	/**当前绘制的spid*/
	public String mMallId = null;
	/**当前绘制的spname*/
	public String mMallNm = null;
	
	/**当前选中的storeId*/
	String storeId = null;
	/**即将绘制的storeId*/
	private String nextStoreId = null;
	
	/**当前楼层在楼层列表中的序号*/
	private int currentFloorIndex = -1;
	/**是否已指定楼层*/
	private boolean floorIndexSet = false;

	/**是否正在绘制地图*/
	private boolean drawingFloor = false;
	/**是否正在等待图标数据*/
	private boolean waitingForIconData = false;
	
	/**尚未执行的楼层切换数量*/
	int pendingSwitchCount = 0;

	/**
	 * Optional client callbacks. When null, progress, button and map-shown notifications are
	 * skipped, and loadFloor creates the renderer without configuring it or starting a download.
	 */
	MBSMapViewHelper viewHelper = null;
	/**当前视图宽度*/
	private int viewWidth = 0;
	/**当前视图高度*/
	private int viewHeight = 0;

    /**
     * Insets subtracted from the measure spec in onMeasure, kept separate from the View's own
     * padding.
     */
    public int mPaddingLeft = 0,mPaddingRight = 0,mPaddingTop = 0,mPaddingBottom = 0;

    /**
     * Leaves viewWidth and viewHeight at 0, so the size comes from onMeasure or setSize. Like the
     * XML constructor it registers with the shared icon manager, which onFinish undoes.
     */
    public MBSIndoorMapView(Context context) {
        super(context);
        registerWithManager();
    }
    
    /**
     * Pre-reads the declared layout_width and layout_height so a fixed size is known before the
     * first measure. px is taken as is, while dip and dp are scaled by densityDpi / 160: 100dp at
     * 240 dpi gives 100 * 240 / 160 = 150 px. The number is truncated to an int before scaling, so
     * 10.5dp counts as 10dp. fill_parent or any other unit leaves the dimension at 0.
     */
    public MBSIndoorMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        String widthStr = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "layout_width");
        String heightStr = attrs.getAttributeValue(
                "http://schemas.android.com/apk/res/android", "layout_height");
        DisplayMetrics dm;
        if (widthStr != null && !widthStr.equals("fill_parent")) {
            if (widthStr.endsWith("px"))
                viewWidth = (int) Float.parseFloat(widthStr.substring(0, widthStr.length() - 2));
            else if (widthStr.endsWith("dip")) {
                widthStr = widthStr.substring(0, widthStr.length() - 3);
                dm = getResources().getDisplayMetrics();
                viewWidth = (int) Float.parseFloat(widthStr);
                viewWidth = (int) (viewWidth * dm.densityDpi / 160f);
            }
            else if (widthStr.endsWith("dp")) {
                widthStr = widthStr.substring(0, widthStr.length() - 2);
                dm = getResources().getDisplayMetrics();
                viewWidth = (int) Float.parseFloat(widthStr);
                viewWidth = (int) (viewWidth * dm.densityDpi / 160f);
            }
        }
        if (heightStr != null && !heightStr.equals("fill_parent")) {
            if (heightStr.endsWith("px"))
                viewHeight = (int) Float.parseFloat(heightStr.substring(0, heightStr.length() - 2));
            else if (heightStr.endsWith("dip")) {
                heightStr = heightStr.substring(0, heightStr.length() - 3);
                dm = getResources().getDisplayMetrics();
                viewHeight = (int) Float.parseFloat(heightStr);
                viewHeight = (int) (viewHeight * dm.densityDpi / 160f);
            }
            else if (heightStr.endsWith("dp")) {
                heightStr = heightStr.substring(0, heightStr.length() - 2);
                dm = getResources().getDisplayMetrics();
                viewHeight = (int) Float.parseFloat(heightStr);
                viewHeight = (int) (viewHeight * dm.densityDpi / 160f);
            }
        }
        
        registerWithManager();
    }

    /**
     * 楼层id为"1"的楼层序号
     * @return 如果没有则返回-1
     */
    private int findFirstFloorIndex() {
        // Scans in order for the floor whose mId is exactly "1", skipping null entries and entries
        // without an id; the first match wins.
        ArrayList floors = getFloorList();
        if (floors != null) {
            int size = floors.size();
            for (int i = 0; i < size; i++) {
                FloorInfo info = (FloorInfo) floors.get(i);
                if (info == null || info.mId == null)
                    continue;
                
                if (info.mId.equals("1")) {
                    return i;
                }
            }
        }
        
        return -1;
    }
    
	/**
	 * Every floor lookup in this class comes through here and hands mMallId to the shared manager
	 * first, so mMallId should be set before any floor is read; most callers treat a null list as
	 * no floors.
	 */
	private ArrayList getFloorList() {
	    SingletonFloorManager floorManager = SingletonFloorManager.getInstance();
        floorManager.setMallid(mMallId);
        return floorManager.getFloorList();
	}

    /**
     * 设置指北针的旋转方向
     * @param nAr 弧度
     */
    private void setNorthArrowRotation(float nAr) {
        // Converts radians to degrees, so π/2 becomes 90. Both steps are pre-concatenated, so the
        // bitmap is first scaled by arrowScale and then rotated about the centre of the scaled
        // image, which is arrowWidth by arrowHeight.
        Matrix matrix = new Matrix();
        matrix.preRotate((float) (180.0f * nAr / Math.PI), arrowWidth / 2, arrowHeight / 2);
        matrix.preScale(arrowScale, arrowScale);
        mNorthArrowView.setImageMatrix(matrix);
        // ImageView applies the image matrix only with the MATRIX scale type, so without this the
        // rotation and scale above would have no effect.
        mNorthArrowView.setScaleType(ImageView.ScaleType.MATRIX);
    }
    
    /**
     * 开始读取某一楼层
     * @param floorId
     */
	private void loadFloor(String floorId) {
	    // The first call builds a renderer for this mall and floor, scaled by display density;
	    // later calls reuse it and only change its floor.
	    if (mapRenderer == null) {
	        DisplayMetrics dm = getResources().getDisplayMetrics();
	        mapRenderer = new IndoorMapRenderer(mMallId, floorId, dm.densityDpi / 160f);
	        // Colour and stroke setup, listener registration and the download all depend on
	        // viewHelper, since every colour and stroke width comes from it.
	        if (mapRenderer != null && viewHelper != null) {
	            //設置畫筆
	            float strokeMax = viewHelper.getMaxStrokeWidth();
	            float strokeMin = viewHelper.getMinStrokeWidth();
	            
	            mapRenderer.setStrokeWidths(dm.densityDpi / 160f, strokeMax, strokeMin);
	            CityInfo cityInfo = CityManager.getInstance().cityInfo;
	            mapRenderer.setCacheDir(cityInfo.mCode);
	            
	            int sideLineStrokeColor = viewHelper.getSideLineStrokeColor();
	            int sideLineFillColor = viewHelper.getSideLineFillColor();
                int emptyStrokeColor = viewHelper.getEmptyStrokeColor();
                int emptyFillColor = viewHelper.getEmptyFillColor();
                int unusedFillColor = viewHelper.getUnusedFillColor();
                int storeStrokeColor = viewHelper.getStoreStrokeColor();
                int storeFillColor = viewHelper.getStoreFillColor();
                int iconStrokeColor = viewHelper.getIconStrokeColor();
                int iconFillColor = viewHelper.getIconFillColor();
                int nameStrokeColor = viewHelper.getNameStrokeColor();

                mapRenderer.addListener(this);
                mapRenderer.initPaints(sideLineStrokeColor, sideLineFillColor,
                        emptyStrokeColor, emptyFillColor, unusedFillColor,
                        storeFillColor, storeStrokeColor, iconFillColor,
                        iconStrokeColor, nameStrokeColor);
                // Registration comes before the download so this view is already listening when
                // results arrive.
                mapRenderer.downloadData();
	        }
	    } else {
	        // The renderer already holds this floor: nothing is downloaded, the draw in progress
	        // simply ends, the map is unlocked and progress closes as a success.
	        if (mapRenderer.getFloorId().equals(floorId)) {
	            drawingFloor = false;
	            if (floorView != null)
	                floorView.setLocked(false);
	            if (viewHelper != null)
	                viewHelper.setProgressInvisible(true);
	        } else {
	            // A different floor: the renderer is re-pointed and downloads again. The result is
	            // expected through this view's IndoorMapUpdateListener methods.
	            mapRenderer.setFloorId(floorId);
	            mapRenderer.downloadData();
	        }
	    }
	}
	
	/**
	 * 获取楼层序号
	 */
	private void initFloorIndex() {
        // An explicitly chosen floor is kept. Otherwise the floor with id "1" is used, and if
        // there is none (-1) the first floor, so the index is never negative afterwards.
        if (!floorIndexSet) {
            currentFloorIndex = findFirstFloorIndex();
        }

        if (currentFloorIndex < 0)
            currentFloorIndex = 0;
	}
	
	/**
	 * Shows the callout for a store requested before its floor was ready, then retracts the floor
	 * switcher. nextStoreId is cleared in every case, including when no floor view exists yet.
	 */
	private void applyNextStore() {
	    if (nextStoreId != null && floorView != null) {
            floorView.showCallout(floorView.findFloorByName(nextStoreId));
            if (viewHelper != null)
                viewHelper.takeBackFloorSwitcherIfNeeded();
	    }
        nextStoreId = null;
	}
	
	private void registerWithManager() {
	    // The icon manager is process-wide. Its listener list is created lazily, this view is
	    // added once per construction, and an icon load starts whenever no icons are held yet.
	    IconDataManager mgr = IconDataManagerHolder.instance;
        if (mgr.listeners == null)
            mgr.listeners = new ArrayList<IconDataUpdateListener>();
        mgr.listeners.add(this);
        if (!mgr.hasIcons())
            mgr.loadIcons();
	}
	
    /**
     * 放大地图
     * @return 是否成功
     */
    public boolean ZoomIn() {
        // Refused while a floor is being drawn or before the map view exists; otherwise the floor
        // view's own zoom result is returned.
        return drawingFloor || floorView == null ? false : floorView.zoomIn();
    }

    /**
     * 缩小地图
     * @return 是否成功
     */
    public boolean ZoomOut() {
        return drawingFloor || floorView == null ? false : floorView.zoomOut();
    }

    /**
     * 收起楼层切换器
     */
    protected final void releaseFloorSwitcher() {
        if (viewHelper != null) 
            viewHelper.takeBackFloorSwitcherIfNeeded();
    }
    
    /**
     * 更新放大按钮状态
     */
    protected final void updateZoomIn(boolean enable) {
        if (viewHelper != null)
            viewHelper.updateZoomInBtn(enable);
    }
    
    /**
     * 创建并显示地图视图
     * @return 是否已显示
     */
    protected final boolean showFloorView() {
        // The map view is created only once. Later floors are reloaded into the existing view by
        // onIndoorMapDataUpdateSucess.
        if (floorView != null)
            return false;
        
        FloorInfo curFloorInfo = getCurFloorInfo();
        // No floor information yet: progress closes as a failure, and needsDrawOnSize is left
        // unchanged.
        if (curFloorInfo == null) {
            if (viewHelper != null) 
                viewHelper.setProgressInvisible(false);
            
            return false;
        }
        
        floorView = new FloorMapView(getContext(), mapRenderer,
                getCurFloorInfo(), viewWidth, viewHeight);
        if (floorView != null) {
            FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT);
            addView(floorView, flp);
            floorView.setVisibility(VISIBLE);
            
            // The pop-up and its anchor are added to the floor view only once, tracked through
            // calloutView and markerView. They start hidden until a store is selected.
            if (mPopView != null && mPopAnchor != null) {
                if (floorView.calloutView == null) {
                    floorView.calloutView = mPopView;
                    floorView.addView(mPopView);
                }
                if (floorView.markerView == null) {
                    floorView.addView(mPopAnchor);
                    floorView.markerView = mPopAnchor;
                }
                
                mPopView.setVisibility(View.GONE);
                mPopAnchor.setVisibility(View.GONE);
            }
            
            // A floor angle below -999 hides the north arrow; any other value rotates it.
            // mNorthArrowView must already have been created by setNorthArrowBitmap.
            if (curFloorInfo.mNar < -999f) {
                mNorthArrowView.setVisibility(View.GONE);
            } else {
                setNorthArrowRotation(curFloorInfo.mNar);
                mNorthArrowView.setVisibility(View.VISIBLE);
                mNorthArrowView.bringToFront();
                mNorthArrowView.invalidate();
            }
            
            applyNextStore();
            
            requestLayout();
            
            //界面加载完成之后的回调
            if (viewHelper != null)
               viewHelper.onMapShow(getCurrentFloor());
            
            // Ends the draw started by kickOffDrawCurrentFloor, so zoom and touch work again.
            drawingFloor = false;
            if (floorView != null)
                floorView.setLocked(false);
        }

        // Clears the deferred-draw flag so onMeasure stops scheduling redraws.
        needsDrawOnSize = false;
        
        return true;
    }

    /**
     * 显示店铺弹出层
     * @return 弹出层视图是否齐全
     */
    protected final boolean showPopUp(SvgPathShape shape) {
        // Returns false without changing any state unless all five pop-up views have been
        // supplied.
        if (mPopView == null || mPopAnchor == null || mPopTitle == null
                || mPopDetail == null || mPopFurtherDetailIndicator == null)
            return false;
        
        // Records the selection; getStoreid returns it ahead of any pending store.
        storeId = shape.id;
        
        String title;
        
        //弹出层
        title = shape.fill;
        // The title comes from the shape's fill field. When that is empty or null, a fixed
        // placeholder line is shown at 18sp, filling the height with a 9 px top margin, and the
        // detail line is hidden. Otherwise the title wraps its content at 16sp above a visible
        // detail line.
        if (title == null || title.equals("")) {
            title = "新店开张 报道给示例地图!";
            mPopTitle.setTextSize(18f);
            
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
            ll.topMargin = 9;
            mPopDetail.setVisibility(View.GONE);
            mPopTitle.setLayoutParams(ll);
        } else {
            LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ll.topMargin = 0;
            mPopTitle.setLayoutParams(ll);
            
            mPopDetail.setVisibility(View.VISIBLE);
            mPopDetail.invalidate();
            mPopView.invalidate();
            mPopTitle.setTextSize(16f);
        }
        mPopTitle.setText(title);
        
        // The detail text comes from the shape's strokeColor field.
        mPopDetail.setText(shape.strokeColor);
        
        if (mPopAnchor != null) {
            viewHelper.switchPopUpImage(false);
            mPopAnchor.switchImage(false);
        }
        
        // When shape.visible is set, the further-detail arrow is hidden and the tag is false.
        // Otherwise the arrow shows, the tag is true and the pop-up gets mPopViewTouchListener.
        if (shape.visible) {
            mPopView.setTag(false);
            mPopFurtherDetailIndicator.setVisibility(View.GONE);
        } else {
            mPopFurtherDetailIndicator.setVisibility(View.VISIBLE);
            mPopView.setTag(true);
            mPopView.setOnTouchListener(mPopViewTouchListener);
        }
        
        return true;
    }
    
    /**
     * 取消选中店铺并隐藏弹出层
     */
    protected final void dismissPopUp() {
        // Clearing storeId makes getStoreid fall back to any pending store.
        storeId = null;
        
        hidePopUp();
        
        if (viewHelper != null) {
            viewHelper.takeBackFloorSwitcherIfNeeded();
        }
    }
    
    /**
     * 更新缩小按钮状态
     */
    protected final void updateZoomOut(boolean enable) {
        if (viewHelper != null)
            viewHelper.updateZoomOutBtn(enable);
    }
    
	/**
	 * 获取当前楼层信息
	 * @return 如果无则返回null
	 */
	public FloorInfo getCurFloorInfo() {
        // The index is used as is, so currentFloorIndex must already be valid, through
        // initFloorIndex or a setter, whenever a floor list exists.
        ArrayList<FloorInfo> floors = getFloorList();
        return floors == null ? null : (FloorInfo) floors.get(currentFloorIndex);
	}
	
    /**
     * 获取当前楼层名称
     * @return 如果无则返回null
     */
	public String getCurrentFloor() {
	    ArrayList floors = getFloorList();
	    return floors != null ? ((FloorInfo) floors.get(currentFloorIndex)).mNm : null;  
	}
	
	public String getCurrentFloorBrief() {
	    // Requires a non-null floor list and a valid current index.
	    return ((FloorInfo) getFloorList().get(currentFloorIndex)).mBrief;
	}
	
	/**
	 * 获取当前楼层序号
	 * @return 如果未指定楼层，返回楼层id为"1"的楼层序号
	 */
	public int getCurrentFloorIndex() {
	    // Resolves the default floor lazily, but only while nothing has been chosen. Unlike
	    // initFloorIndex it does not clamp, so -1 can still be returned when no floor has id "1".
	    if (!floorIndexSet && currentFloorIndex == -1)
             currentFloorIndex = findFirstFloorIndex();
	    
	    return currentFloorIndex;
	}
	
	/**
	 * 获取当前店铺id
	 * @return 如果未选中任何具体店铺则返回即将显示的目标店铺的storeId
	 */
	public String getStoreid() {
	    return storeId != null ? storeId : nextStoreId;
	}
	
    @Override
    public boolean getSwitchToNextFloorEnable() {
        // False at the last index or when there is no list: with 3 floors, the switch is disabled
        // at index 2.
        ArrayList floors = getFloorList();
        return floors != null && floors.size() - 1 != currentFloorIndex;
    }
    
    @Override
    public boolean getSwitchToPreviousFloorEnable() {
        ArrayList floors = getFloorList();
        // False on the first floor or when there is no list.
        return floors != null && currentFloorIndex != 0;
    }

	/**
	 * 隐藏弹出层
	 */
	public void hidePopUp() {
	    // Only mPopView is checked, so mPopAnchor is expected to be set whenever mPopView is.
	    if (mPopView != null) {
    		mPopView.setVisibility(View.GONE);
    		mPopAnchor.setVisibility(View.GONE);
	    }
	}
	
	public void kickOffDrawCurrentFloor() {
	    // Main entry for drawing the current floor. It marks a draw in progress, which blocks zoom
	    // and touch, locks any existing map and shows progress.
	    drawingFloor = true;
	    
	    if (floorView != null)
            floorView.setLocked(true);
	    
        if (viewHelper != null)
            viewHelper.setProgressVisible();
        
	    IconDataManager iconMgr = IconDataManagerHolder.instance;
        // Without icon data the floor load is deferred; onIconDataUpdate resumes it because
        // waitingForIconData is set.
        if (!iconMgr.hasIcons()) {
            waitingForIconData = true;
            iconMgr.loadIcons();
        } else {
            // Requires a non-null floor list at this point.
            initFloorIndex();
            loadFloor(((FloorInfo) getFloorList().get(currentFloorIndex)).mId);
        }
	}
	
	/**
	 * 关闭视图时需要手动调用
	 */
	public void onFinish() {
	    // Unregistering matters because the icon manager is shared and would otherwise keep this
	    // view in its listener list.
	    IconDataManager iconMgr = IconDataManagerHolder.instance;
	    if (iconMgr.listeners != null)
	        iconMgr.listeners.remove(this);
	    
        if (floorView != null) {
            floorView.clearLayers();
            floorView = null;
        }
	}
	
    @Override
    public void onIconDataUpdate(boolean success) {
        // A failed icon load only closes progress as a failure. waitingForIconData stays set, so a
        // later successful update still resumes the pending draw.
        if (!success) {
            if (viewHelper != null)
                viewHelper.setProgressInvisible(false);
        } else {
            if (waitingForIconData) {
                initFloorIndex();
                loadFloor(((FloorInfo) getFloorList().get(currentFloorIndex)).mId);
                waitingForIconData = false;
            }
        }
        
    }
	
	@Override
    public void onIndoorMapDataUpdateFailure(String buildingId) {
        // Results are keyed by the renderer's "buildingId/floorId", so reports for a floor the
        // renderer has since left are ignored.
        if (buildingId.equals(mapRenderer.buildingId + "/"
                + mapRenderer.floorId)) {
            if (viewHelper != null)
                viewHelper.setProgressInvisible(false);
        }
    }

    @Override
    public void onIndoorMapDataUpdateSucess(String buildingId) {
        if (buildingId.equals(mapRenderer.buildingId + "/"
                + mapRenderer.floorId)) {
            // An existing map view is reloaded in place, with scrolling turned off first. Without
            // a map view, one is created, or creation is deferred through needsDrawOnSize to
            // onMeasure while the size is still unknown.
            if (floorView != null) {
                floorView.scrollable = false;
                
                FloorInfo curFloorInfo = getCurFloorInfo();
                // If the floor view rejects the data, progress closes as a failure and
                // drawingFloor stays set, so the map stays locked.
                if (!floorView.loadFloor(curFloorInfo)) {
                    if (viewHelper != null)
                        viewHelper.setProgressInvisible(false);
                    
                    return ;
                }

                if (curFloorInfo.mNar < -999f) {
                    mNorthArrowView.setVisibility(View.GONE);
                } else {
                    setNorthArrowRotation(curFloorInfo.mNar);
                    mNorthArrowView.setVisibility(View.VISIBLE);
                    mNorthArrowView.bringToFront();
                    mNorthArrowView.invalidate();
                }
                
                applyNextStore();
                
                //界面加载完成之后的回调
                if (viewHelper != null)
                   viewHelper.onMapShow(getCurrentFloor());
                
                drawingFloor = false;
                if (floorView != null)
                    floorView.setLocked(false);
            } else {
                if (viewWidth == 0 || viewHeight == 0) {
                    needsDrawOnSize = true;
                } else
                    showFloorView();
            }
                
            // Reached on every path except the early return above, so progress closes as a success
            // even when creation was deferred.
            if (viewHelper != null) 
                viewHelper.setProgressInvisible(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Only a visible map view is placed, filling viewWidth by viewHeight from the top-left
        // corner. The arrow sits 10 px in at its scaled size.
        if (floorView != null && floorView.getVisibility() == View.VISIBLE) {
            floorView.measure(viewWidth, viewHeight);
            floorView.layout(0, 0, viewWidth, viewHeight);
        }
        
        if (mNorthArrowView != null && mNorthArrowView.getVisibility() == View.VISIBLE) {
            //指北针固定在左上角
            mNorthArrowView.layout(10, 10, arrowWidth + 10, arrowHeight + 10);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        boolean postNeedsDrawOnSize = false;
        int mWidth = MeasureSpec.getSize(widthMeasureSpec);
        int mHeight = MeasureSpec.getSize(heightMeasureSpec);
        
        // Horizontal padding is subtracted, and a changed positive value replaces viewWidth. A
        // zero spec keeps the value from the constructor or setSize.
        if (mWidth != 0) {
            mWidth -= (mPaddingLeft + mPaddingRight);
            if(mWidth > 0 && viewWidth != mWidth) {
                viewWidth = mWidth;
                postNeedsDrawOnSize = true;
            }
        }
        if (mHeight != 0) {
            //高度非零时总是检查是否需要显示地图
            postNeedsDrawOnSize = true;
            mHeight -= (mPaddingTop + mPaddingBottom);
            // The height is replaced when it grows, or when it shrinks by any amount other than
            // mPaddingTop. With viewHeight 800 and mPaddingTop 20, an available 780 keeps 800,
            // while 700 sets 700.
            if (mHeight > 0 && 
                    (viewHeight < mHeight || 
                            Math.abs(mHeight - viewHeight) != mPaddingTop)) {
                
                viewHeight = mHeight;
            }
        }
        
        // resolveSize honours the parent's spec, so the measured size can differ from viewWidth
        // and viewHeight, which keep the inner values.
        setMeasuredDimension(resolveSize(viewWidth, widthMeasureSpec), 
                resolveSize(viewHeight, heightMeasureSpec));
        
        // A draw postponed by the success callback is retried 150 ms later through RedrawRunnable,
        // once a size is known and no map view exists yet.
        if (postNeedsDrawOnSize && floorView == null && needsDrawOnSize) {
            new Handler().postDelayed(new RedrawRunnable(this), 150);
        }
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch is ignored while a floor is drawing. Otherwise each touch first retracts the floor
        // switcher, and only a scrollable map view receives the event; returning false leaves the
        // event unconsumed.
        if (!drawingFloor) {
            if (viewHelper != null)
                viewHelper.takeBackFloorSwitcherIfNeeded();
            
            if (floorView != null && floorView.scrollable)
                return floorView.onTouchEvent(event);
        }

        return false;
    }
    
    /**
     * 将地图内容进行偏移
     * @param x x轴偏移量
     * @param y y轴偏移量
     * @param animate 是否平滑滚动
     */
    public void scrollMapContent(int x, int y, boolean animate) {
        if (floorView != null) {
        	if (animate) {
        		floorView.smoothScrollBy(x, y);
        	} else {
        		floorView.scrollBy(x, y);
        	}
        }
    }
	
	/**
	 * 指定定位点和楼层
	 * @param floorId 楼层id
	 * @param storeId 定位点storeId
	 */
	public void setCurrentFloorAndDraw(String floorId, String storeId) {
	    // The floor counts as explicitly chosen even when no list exists. An unknown floorId falls
	    // back to the current index.
	    floorIndexSet = true;
	    
        int floorIndex = currentFloorIndex;

        ArrayList floors = getFloorList();
        if (floors != null) {
            for (int i = 0; i < floors.size(); i++) {
                if (((FloorInfo) floors.get(i)).mId.equals(floorId)) {
                    floorIndex = i;
                    break;
                }
            }
            
            setCurrentFloorIndexAndDraw(floorIndex, storeId);
        }
	}
	
	/**
	 * 指定楼层
	 * @param index 要显示的楼层序号
	 */
	public void setCurrentFloorIndex(int index) {
	    // Neither checks the range nor draws.
	    floorIndexSet = true;
        currentFloorIndex = index;
	}
	
	/**
	 * 指定楼层并执行绘制
	 * @param index 要显示的楼层序号
	 * @param storeId 定位点storeId
	 */
	public void setCurrentFloorIndexAndDraw(int index, String storeId) {
	    // Any open pop-up is hidden first. A null storeId keeps an earlier pending store.
	    if (mPopView != null && mPopView.getVisibility() == View.VISIBLE) {
            mPopView.setVisibility(View.GONE);
            mPopAnchor.setVisibility(View.GONE);
	    }

	    if (storeId != null)
            nextStoreId = storeId;

        ArrayList floors = getFloorList();
        if (floors != null) {
            // An index out of range is ignored, although the pop-up was already hidden and the
            // store recorded.
            if (index >= 0 && index < floors.size()) {
                // The renderer already holds this floor's data, so only the index and the store
                // callout change; nothing is downloaded.
                if (mapRenderer != null && mapRenderer.getFloorId().equals(((FloorInfo) floors.get(index)).mId)) {
                    floorIndexSet = true;
                    currentFloorIndex = index;
                    applyNextStore();
                } else {
                    floorIndexSet = true;
                    currentFloorIndex = index;
                    
                    // Otherwise the draw is posted 1000 ms later through FloorDrawRunnable, and
                    // pendingSwitchCount counts the posted switch, so each rapid call leaves its
                    // own pending runnable.
                    Handler handler = new Handler();
                    pendingSwitchCount++;
                    handler.postDelayed(new FloorDrawRunnable(this), 1000);
                }
            }
        }
    }

	/**
	 * 指定楼层
	 * @param floorId 楼层id
	 */
	public void setCurrentFloorNumber(String floorId) {
	    // Looks up the index by floor id without drawing; an unknown id keeps the current index.
	    floorIndexSet = true;
        
        ArrayList floors = getFloorList();
        if (floors != null) {
            int floorIndex = currentFloorIndex;
            for (int i = 0; i < floors.size(); i++) {
                if (((FloorInfo) floors.get(i)).mId.equals(floorId)) {
                    floorIndex = i;
                    break;
                }
            }
            
            if (floorIndex < floors.size()) {
                currentFloorIndex = floorIndex;
            }
        }
    }
	
    /**
     * 指定定位店铺的id
     * @param storeId 定位点storeId
     */
    public void setNextStoreId(String storeId) {
        // A null id is ignored, so this cannot clear a pending store; applyNextStore clears it
        // after use.
        if (storeId != null)
            nextStoreId = storeId;
    }
    
    /**
     * 设置指北针图片（共通逻辑）
     * @param bmp 图片
     */
    public void setNorthArrowBitmap(Bitmap bmp) {
        // Creates the arrow view lazily on the first call, hidden until a floor with a usable
        // angle is shown.
        if (mNorthArrowView == null) {
            mNorthArrowView = new ImageView(getContext());
            addView(mNorthArrowView);
            mNorthArrowView.setVisibility(View.GONE);
        }
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();
        DisplayMetrics dm;
        
        dm = getResources().getDisplayMetrics();
        
        //指北针高度按屏幕密度换算为像素
        int arrowIdealHeight = MBSIndoorMapView.DEFAULT_ARROW_SIZE_DP;
        // The arrow is DEFAULT_ARROW_SIZE_DP tall on screen, with its width kept in proportion. At
        // 320 dpi the height is 60 * 320 / 160 = 120 px, and an 80 by 100 bitmap gets scale 1.2
        // and width 96 px.
        arrowHeight = (int) (dm.densityDpi * arrowIdealHeight / 160.0f);
        arrowScale = (float)arrowHeight / (float)bmpHeight;
        arrowWidth = (int)(bmpWidth * arrowScale); 
        
        mNorthArrowView.setImageBitmap(bmp);
        mNorthArrowView.bringToFront();
    }
    
    public void setSize(int width, int height) {
        // Overrides the XML or measured size; the next onMeasure pass may replace it again.
        viewWidth = width;
        viewHeight = height;
    }
    
    public void setViewHelper(MBSMapViewHelper helper) {
        viewHelper = helper;
    }
    
    public boolean switchToNextFloor() {
        // The index changes at once, so getCurrentFloor reports the new floor before its data is
        // drawn. The redraw is posted 1000 ms later through FloorRefreshRunnable.
        floorIndexSet = true;
        
        //把弹出层收起来
        hidePopUp();

        ArrayList floors = getFloorList();
        // At the last floor, or without a floor list, false is returned, although the pop-up has
        // already been hidden.
        if (floors != null && currentFloorIndex < floors.size() - 1) {
            currentFloorIndex++;
            
            Handler handler = new Handler();
            ++pendingSwitchCount;
            handler.postDelayed(new FloorRefreshRunnable(this), 1000);
            
            return true;
        }
        return false;
    }
    
    public boolean switchToPreviousFloor() {
        floorIndexSet = true;
        
        //把弹出层收起来
        hidePopUp();
        
        if (currentFloorIndex > 0 && getFloorList() != null) {
            currentFloorIndex--;
            
            Handler handler = new Handler();
            ++pendingSwitchCount;
            // Posts FloorRedrawRunnable, a different runnable from the one the next-floor path
            // uses.
            handler.postDelayed(new FloorRedrawRunnable(this), 1000);
            
            return true;
        }
        return false;
    }

    @Override
    public void switchToSpecialFloor(int floorIndex) {
        // Passes no store, so a store requested earlier stays pending.
        setCurrentFloorIndexAndDraw(floorIndex, null);

    }
    
    


}
