/*
 * Wraps a native map rendering engine: the constructor picks a cache directory, copies texture
 * asset files, creates a native engine handle and a map-state handle, then most public methods
 * forward straight to static native methods with that handle. Camera, overlay and parameter
 * changes can instead be queued on messageQueue; drawFrame, on the GL thread, takes at most one
 * queued message per frame through processMessage, applies it, draws, and rebuilds the per-source
 * lists of visible grids by decoding a native-filled byte buffer. A surface message skips drawing
 * for that frame and hands the surface to the listener. Coordinate conversions use GLMapState's
 * static natives with mapStateHandle.
 */
package com.sydedex.minimap.map.gmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Environment;
import android.view.SurfaceHolder;

import com.autonavi.minimap.map.FPoint;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.util.ResUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

import unnamed.AngleMessage;
import unnamed.CompositeMessage;
import unnamed.GpsOverlayMessage;
import unnamed.OverlayMessage;
import unnamed.ParameterMessage;
import unnamed.PointMessage;
import unnamed.RectMessage;
import unnamed.ScaleMessage;
import unnamed.SizeMessage;
import unnamed.SurfaceMessage;

public class GLMapEngine {

    public static final int ICON_HEIGHT = 12;
    public static final int ICON_WIDTH = 12;
    public static final int MAX_ICON_SIZE = 128;
    /**
     * Map data source ids: getScreenGridList and drawFrame pick the per-source grid list by these
     * values, and the same values are passed to native code as sourceType.
     */
    public static final int MAPDATA_SOURCE_BASEMAP = 0;
    /** 大比例尺*/
    public static final int MAPDATA_SOURCE_BLDMAP = 1;
    /** BMP地图*/
    public static final int MAPDATA_SOURCE_BMP_BASEMAP = 2;
    /** 卫星地图*/
    public static final int MAPDATA_SOURCE_SETELLIT = 3;
    /** 道路交通态势*/
    public static final int MAPDATA_SOURCE_VEC_TMC = 4;
    /** 屏幕标注*/
    public static final int MAPDATA_SOURCE_SCREEN = 5;
    public static final int MAX_LABELAINE = 7;
    // load libary
    static {
        try {
            System.loadLibrary("amapmapgv10");
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    MapMessageQueue messageQueue = new MapMessageQueue();// 消息堆栈
    /**
     * Per-source visible-grid lists; drawFrame replaces each with a new list after every drawn
     * frame, so a list obtained from getScreenGridList reflects only the frame before it was
     * fetched.
     */
    private ArrayList<MapSourceGridData> baseMapGrids = new ArrayList<MapSourceGridData>();
    private ArrayList<MapSourceGridData> bldMapGrids = new ArrayList<MapSourceGridData>();
    private ArrayList<MapSourceGridData> bmpBaseMapGrids = new ArrayList<MapSourceGridData>();
    private ArrayList<MapSourceGridData> vecTmcMapGrids = new ArrayList<MapSourceGridData>();
    private ArrayList<MapSourceGridData> satelliteMapGrids = new ArrayList<MapSourceGridData>();
    private ArrayList<MapSourceGridData> screenGrids = new ArrayList<MapSourceGridData>();
    /**
     * Optional hooks; drawFrame checks for null before the pre- and post-draw calls.
     */
    private GLDrawFrameListener drawFramelistener = null;
    /**
     * Native engine pointer held as an int; 0 before creation and after destory, which uses 0 as
     * its already-released flag.
     */
    int engineHandle = 0;
    /**
     * Obtained from the engine in the constructor and used by the coordinate conversion methods;
     * destory does not reset it.
     */
    int mapStateHandle = 0;
    /**
     * Reused on every GetScreenGridList call; the native side writes a count byte followed by the
     * grid entries into these 2048 bytes.
     */
    byte[] gridBuffer;
    /**
     * Returned as is by getRequiredChars, so each call overwrites what earlier callers received.
     */
    byte[] requiredCharsBuffer;
    /**
     * Returned as is by getLabelBuffer and overwritten on every call.
     */
    byte[] labelBuffer;
    public static final int DATA_NOTEXIT = 0;
    public static final int DATA_IN_DISK = 1;
    public static final int DATA_IN_MEMORY = 2;
    

    /**
     * Order matters: the texture files must be copied before nativeCreate receives their
     * directory, the map-state handle can only be fetched once the engine exists, and character
     * widths are set last on the created engine.
     */
    public GLMapEngine(Context context) {
        String cachePath = "";
        // Falls back to the app's internal cache directory when external storage is not mounted;
        // otherwise a two-level directory on external storage is used.
        if (!Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = context.getCacheDir().toString() + "/";
        } else {
            File dir = Environment.getExternalStorageDirectory();
            File baseFile = new File(dir, "autonavi");
            // Each level is created separately because mkdir only makes the last path element.
            if (!baseFile.exists()) {
                baseFile.mkdir();
            }
            File file = new File(baseFile, "mini_mapv3");
            if (!file.exists()) {
                file.mkdir();
            }
            cachePath = file.toString() + "/";
        }
        // Both paths passed here end with "/", so the native side can append file names directly.
        engineHandle = nativeCreate(cachePath, checkAssetsFiles(context));
        mapStateHandle = nativeGetMapStateInstance(engineHandle);
        // allocate(...).array() simply yields a zeroed 2048-byte array.
        gridBuffer = ByteBuffer.allocate(2048).array();
        requiredCharsBuffer = ByteBuffer.allocate(2048).array();
        labelBuffer = ByteBuffer.allocate(2048).array();
        // The width table from TextTextureGenerator is handed to the engine once, at construction.
        byte[] charWdiths = TextTextureGenerator.getCharWidths();
        nativeSetCharWidths(engineHandle, charWdiths);
    }

    /**
     * Writes the asset only when the target file is absent, so an existing file is never
     * refreshed; if ResUtil returns null nothing is written.
     */
    private void copyFiles(Context context, String assetName, File outFile)
            throws Exception {
        File directory = outFile;
        if (!directory.exists()) {
            byte[] data = ResUtil.decodeAssetResData(context, assetName);
            if (data != null) {
                FileOutputStream os = new FileOutputStream(directory);
                os.write(data);
                os.close();
            }
        }
    }

    /**
     * Ensures files/texs exists and copies five texture assets into it; an exception stops the
     * remaining copies, is printed, and the directory path is still returned.
     */
    private String checkAssetsFiles(Context context) {
        File dir = context.getFilesDir();
        File file = new File(dir, "texs");
        if (!file.exists()) {
            file.mkdir();
        }
        try {
            copyFiles(context, "bktile.data", new File(file, "bktile.data"));
            copyFiles(context, "icn.data", new File(file, "icn.data"));
            copyFiles(context, "lr.data", new File(file, "lr.data"));
            copyFiles(context, "ra.data", new File(file, "ra.data"));
            copyFiles(context, "alr.data", new File(file, "alr.data"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file.toString() + "/";
    }

    public void setDrawFrameListener(GLDrawFrameListener listener) {
        this.drawFramelistener = listener;
    }

    /**
     * Chooses two style assets by screen density: 120 dpi gives style_ssv3/style_sv3; 160 dpi
     * gives style_slv3/style_lv3 when the longer side exceeds 480 px, else style_smv3/style_mv3;
     * above 240 gives style_shv3/style_hv3; any other density, such as 240, keeps
     * style_slv3/style_lv3. Example: 160 dpi at 480x800, max is 800 > 480, so style_slv3.data and
     * style_lv3.data.
     */
    public void initStyleData(Context context) {
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        String levelString = "";
        if (context.getResources().getDisplayMetrics().densityDpi == 120) {
            levelString = "style_ssv3.data";
        } else {
            levelString = "style_slv3.data";
        }

        // This chain overrides the first choice; 120 dpi is untouched because it is neither 160
        // nor above 240.
        if (context.getResources().getDisplayMetrics().densityDpi == 160) {
            if (Math.max(width, height) > 480) {
                levelString = "style_slv3.data";
            } else {
                levelString = "style_smv3.data";
            }
        } else if (context.getResources().getDisplayMetrics().densityDpi > 240) {
            levelString = "style_shv3.data";
        }
        byte[] data = ResUtil.decodeAssetResData(context, levelString);
        // The first style set is passed with 1 and the second below with 0.
        setStyleData(data, 1);

        String levelString2 = "";
        if (context.getResources().getDisplayMetrics().densityDpi == 120) {
            levelString2 = "style_sv3.data";
        } else {
            levelString2 = "style_lv3.data";
        }
        if (context.getResources().getDisplayMetrics().densityDpi == 160) {
            if (Math.max(width, height) > 480) {
                levelString2 = "style_lv3.data";
            } else {
                levelString2 = "style_mv3.data";
            }
        } else if (context.getResources().getDisplayMetrics().densityDpi > 240) {
            levelString2 = "style_hv3.data";
        }

        byte[] data2 = ResUtil.decodeAssetResData(context, levelString2);
        setStyleData(data2, 0);
    }

    /**
     * Frees the native engine when the object is collected if destory was not already called;
     * destory's 0 check prevents a second release.
     */
    @Override
    protected void finalize() throws Throwable {
        destory();
        gridBuffer = null;
        labelBuffer = null;
    }

    /**
     * 返回瓦片图信息栈
     */
    public ArrayList<MapSourceGridData> getScreenGridList(int type) {
        if (type == MAPDATA_SOURCE_BASEMAP) {
            return baseMapGrids;
        } else if (type == MAPDATA_SOURCE_BLDMAP) {
            return bldMapGrids;
        } else if (type == MAPDATA_SOURCE_BMP_BASEMAP) {
            return bmpBaseMapGrids;
        } else if (type == MAPDATA_SOURCE_VEC_TMC) {
            return vecTmcMapGrids;
        } else if (type == MAPDATA_SOURCE_SCREEN) {
            return screenGrids;
        } else if (type == MAPDATA_SOURCE_SETELLIT) {
            return satelliteMapGrids;
        }
        return null;
    }

    /** 释放分配的内存 */
    public void destory() {
        if (engineHandle != 0) {
            nativeDestroy(engineHandle);
            engineHandle = 0;
        }
    }

    /**
     * The GL10 argument is unused; the native engine handles the surface itself.
     */
    public void surfaceCreate(GL10 gl) {
        nativeSurfaceCreate(engineHandle);
    }

    public void surfaceChange(GL10 gl, int w, int h) {
        nativeSurfaceChange(engineHandle, w, h);
    }

    /**
     * Per frame: apply one queued message; if it was a surface message nothing is drawn and
     * neither listener hook runs; otherwise pre-draw hook, native draw, rebuild all six grid
     * lists, post-draw hook, so afterDrawFrame already sees the grids of this frame.
     */
    public void drawFrame(GL10 gl) {
        if (processMessage(gl)) {

            if (drawFramelistener != null)
                drawFramelistener.preDrawFrame(this, gl);

            nativeDrawFrame(engineHandle);

            // 取当前显示的瓦片信息
            baseMapGrids = GetScreenGridList(MAPDATA_SOURCE_BASEMAP);
            bldMapGrids = GetScreenGridList(MAPDATA_SOURCE_BLDMAP);
            bmpBaseMapGrids = GetScreenGridList(MAPDATA_SOURCE_BMP_BASEMAP);
            vecTmcMapGrids = GetScreenGridList(MAPDATA_SOURCE_VEC_TMC);
            screenGrids = GetScreenGridList(MAPDATA_SOURCE_SCREEN);
            satelliteMapGrids = GetScreenGridList(MAPDATA_SOURCE_SETELLIT);
            System.currentTimeMillis();

            if (drawFramelistener != null)
                drawFramelistener.afterDrawFrame(this, gl);
        }
    }

    /** 处理消息队列中的一条消息 */
    private boolean processMessage(GL10 gl) {
        MapMessage message = messageQueue.getMessage();
        if (message == null) {
            return true;
        }
        switch (message.getType()) {
        // Each case casts to the message class that goes with its getType value.
        case 4: {
            SizeMessage sizeMessage = (SizeMessage) message;
            nativeSetMapCenter(engineHandle, sizeMessage.width,
                    sizeMessage.height);
            break;
        }
        case 1: {
            ScaleMessage scaleMessage = (ScaleMessage) message;
            nativeSetMapZoomer(engineHandle, scaleMessage.scale);
            break;
        }
        case 2: {
            AngleMessage rotateMessage = (AngleMessage) message;
            nativeSetCameraDegree(engineHandle, rotateMessage.angle);
            break;
        }
        case 0: {
            PointMessage pointMessage = (PointMessage) message;
            nativeSetTouch(engineHandle, pointMessage.tileX, pointMessage.tileY,
                    pointMessage.zoomLevel);
            break;
        }
        case 5: {
            // Applies whichever parts are non-null in a fixed order: zoom, center, camera degree,
            // rotate degree.
            CompositeMessage compositeMessage = (CompositeMessage) message;
            if (compositeMessage.scale != null) {
                nativeSetMapZoomer(engineHandle, compositeMessage.scale.scale);
            }
            if (compositeMessage.size != null) {
                nativeSetMapCenter(engineHandle, compositeMessage.size.width,
                        compositeMessage.size.height);
            }
            if (compositeMessage.angle != null) {
                nativeSetCameraDegree(engineHandle, compositeMessage.angle.angle);
            }
            if (compositeMessage.level != null) {
                nativeSetCameraRotateDegree(engineHandle,
                        compositeMessage.level.level);
            }
            break;
        }
        case 12: {
            GpsOverlayMessage gpsOverlayMessage = (GpsOverlayMessage) message;

            nativeAddGpsOverlayItem(engineHandle, gpsOverlayMessage.overlayId,
                    gpsOverlayMessage.methodType, gpsOverlayMessage.centerX,
                    gpsOverlayMessage.centerY, gpsOverlayMessage.rotateAngle,
                    gpsOverlayMessage.accuracy, gpsOverlayMessage.updateTimes,
                    gpsOverlayMessage.barNum);

            break;
        }
        // Installs the overlay geometry and car, then recenters: with an offset, a temporary copy
        // of the map state, optionally recentered on target, converts the screen offset to a P20
        // point that becomes the new center; with only a target, the target becomes the center
        // directly.
        case 13: {
            OverlayMessage naviOverlayMessage = (OverlayMessage) message;
            setupNaviOverlay(naviOverlayMessage.overlayId,
                    naviOverlayMessage.points, naviOverlayMessage.outlinePoints,
                    naviOverlayMessage.holePoints,
                    naviOverlayMessage.pixelWidth,
                    naviOverlayMessage.pixelHeight,
                    naviOverlayMessage.zoomLevel);
            setNaviCar(naviOverlayMessage.overlayId,
                    naviOverlayMessage.anchor.x, naviOverlayMessage.anchor.y,
                    naviOverlayMessage.flags);
            if (naviOverlayMessage.offset != null) {// 偏移中心点
                GeoPoint p = new GeoPoint();
                GLMapState state = new GLMapState();
                copyToMapState(state);
                if (naviOverlayMessage.target != null) {// 如果有设置中心点，则直接修改中心点在计算
                    state.centerX = naviOverlayMessage.target.x;
                    state.centerY = naviOverlayMessage.target.y;
                }
                // A state with zero width or height cannot project, so the center is then left
                // unchanged.
                if (state.width != 0 && state.heigth != 0) {
                    state.recalProjection();
                    state.screenToP20Point(naviOverlayMessage.offset.x,
                            naviOverlayMessage.offset.y, p);
                    // Recycled before setMapCenter; p already holds the converted point.
                    state.recycle();// 回收
                    setMapCenter(p.x, p.y);
                }
            } else if (naviOverlayMessage.target != null) {
                setMapCenter(naviOverlayMessage.target.x,
                        naviOverlayMessage.target.y);
            }
            break;
        }
        case 19: {
            ParameterMessage message2 = (ParameterMessage) message;
            nativeSetParmater(engineHandle, message2.parameter, message2.value,
                    message2.action, message2.level, message2.mapId);
            break;
        }
        case 20: {
            SurfaceMessage surfaceMessage = (SurfaceMessage) message;
            // The surface holder goes to the listener, and false tells drawFrame to skip this
            // frame.
            drawFramelistener.destoryed(surfaceMessage.surfaceHolder, gl);
            return false;
        }
        // The four rectangle values are passed straight to nativeSetNaviCar.
        case 11:{
            RectMessage rectMessage=(RectMessage)message;
            nativeSetNaviCar(engineHandle, rectMessage.left, rectMessage.top, rectMessage.right, rectMessage.bottom);
            break;
        }
        }
        
        return true;
    }

    /**
     * Every native taking engineHandle expects the value from nativeCreate; after destory they
     * receive 0.
     */
    private static native void nativeSurfaceCreate(int engineHandle);

    private static native void nativeSurfaceChange(int engineHandle, int w,
            int h);

    private static native void nativeDrawFrame(int engineHandle);

    private static native void nativeDestroy(int engineHandle);

    private static native void nativeSetMapZoomer(int engineHandle, float z);

    private static native int nativeGetMapStateInstance(int engineHandle);

    private static native void nativeSetMapCenter(int engineHandle, int x,
            int y);

    private static native void nativeGetMapCenter(int engineHandle,
            GeoPoint point);

    private static native float nativeGetMapZoomer(int engineHandle);

    private static native void nativeSetCameraDegree(int engineHandle, int jiao);

    private static native int nativeGetCameraDegree(int engineHandle);

    private static native void nativeGetRequiredChars(int engineHandle,
            byte[] requiredCharsBuffer);

    private static native void nativePutStringBitmap(int engineHandle,
            String txt, byte[] bytes, int width, int height, int pixelCount);

    private static native void nativePutGridData(int engineHandle,
            byte[] gridData, int size, int x, int y, int z, int sourceType);

    private static native void nativeSetCameraRotateDegree(int engineHandle,
            int jiao);

    private static native int nativeGetCameraRotateDegree(int engineHandle);

    private static native int nativeCreate(String dir, String texDir);

    private static native void nativeSetTouch(int engineHandle, int x, int y,
            int movePixels);

    /**
     * Fills gridBuffer in the layout that GetScreenGridList decodes.
     */
    private static native void nativeGetScreenGrids(int engineHandle,
            byte[] gridBuffer, int sourceType);

    private static native void nativeAddGpsOverlayItem(int engineHandle,
            int iD, int methodType, int center_x, int center_y, int rotate_ang,
            int accuracy, int update_times, int bar_num);

    private static native void nativeSetNaviCar(int engineHandle, int x, int y,
            int flag, int hasAngle);
    
    private static native void nativeSetNaviMode(int engineHandle,int mode,int myData) ; 

    private static native void nativeSetNaviTexture(int engineHandle,
            int index, int startDis, int totalDis,int erroLinLen);

    private static native void nativeSetNaviOverlay(int engineHandle,
            int zoomLevel, int[] points, int[] outlinePoints, int[] holePoints,
            int arrowCount, int lineCount, int colorBand);

    private static native void nativeSetCharWidths(int engineHandle,
            byte[] widths);

    private static native void nativeFillLabelBuffer(int engineHandle,
            byte[] buffer);

    private static native void nativeCopyToMapState(int engineHandle,
            GLMapState mapStated);
    
    private static native void nativeSetStyleData(int engineHandle,byte[] styleData,int size );

    private static native boolean nativeOnSingleTap(int engineHandle,int x,int y); 
    
    private static native void nativeSetDstRotateDegree(int engineHandle,int degree);
    
    private static native void nativeSetEndPoint(int engineHandle, int x,
            int y, int isShowPoint);
    
    private static native void nativeSetGpsOverlayAngle(int engineHandle,
            int p20X, int p20Y, int level);
    private static native float nativeSetParmater(int engineHandle, int parameter, int value,
            int action, int level, int mapId);
    
    private static native void nativeSetGpsOverlayCenterLocked(int engineHandle,int iD,int isLocked); 
    
    private static native void nativeSetDstFlyoverDegree(int engineHandle,int degree); 
    
    private static native void nativeClearOverlays(int engineHandle); 
    
    /**
     * Takes no engine handle, which lets translatePointLocal be static.
     */
    private static native int nativeTranslatePointLocal(int p20X, int p20Y,GeoPoint outPoint);
    
    private static  native void nativeFocusOverlayItem(int engineHandle,int overlayId,int index); 
    
    private  static native void nativeClearFocus(int engineHandle,int overlayId);
    
    private static native int  nativeAddOverlay(int engineHandle,int overylayId,int priority,int attrs2);
    
    private static native void nativeRemoveOverlayItem(int engineHandle,int objId,int overlayId);
    
    private static native boolean nativeIsOverlayVisible(int engineHandle,int overlayId);
    
    private static native void nativeClearOverlay(int engineHandle, int overlayId);
    
    private static native void nativeAddPointOverlayItem(int engineHandle,int overlayId,int center_x,int center_y,int ang,int callIndex,boolean isFocus);
    
    private static native void nativeAddLineOverlayItem(int engineHandle,int overlayId,int width,int[] points,int centerX,int centerY,int angle);
    
    private static native void nativeSetOverlayVisible(int engineHandle,int overlayId,boolean visible); 
    
    private static native void nativePutMarkerBitmap(int engineHandle,int markerId,byte[] markerBuffer,int pixelsCount,int width,int height);
    
    private static native void nativeSetDstLevel(int engineHandle,float d); 
    
    private static native void nativeSetDstCenter(int engineHandle,int x,int y); 
    
    /**
     * 屏幕坐标转图面坐标
     */
    public void screenToMapGPoint(float x, float y, FPoint point) {
        // These conversions use mapStateHandle rather than engineHandle and reflect whatever state
        // the engine last set.
        GLMapState.nativeScreenToMapGPoint(mapStateHandle, x, y, point);
    }

    public void p20ToGPoint(int x, int y, FPoint fpt) {
        GLMapState.nativeP20ToGPoint(mapStateHandle, x, y, fpt);
    }

    /**
     * p20坐标转屏幕坐标
     */
    public void p20ToScreenPoint(int x, int y, FPoint point) {
        GLMapState.nativeP20ToScreenPoint(mapStateHandle, x, y, point);
    }

    /**
     * 图面转屏幕坐标
     */
    public void gToScreenPoint(float x, float y, FPoint point) {
        GLMapState.nativeGToScreenPoint(mapStateHandle, x, y, point);
    }

    /**
     * 取图面坐标值取p20 点
     */
    public void gToP20Point(float x, float y, GeoPoint point) {
        GLMapState.nativeGToP20Point(mapStateHandle, x, y, point);
    }

    /**
     * 设置地图缩放比例
     */
    public void setMapScale(float arg) {
        GLMapState.nativeSetMapZoomScale(mapStateHandle, arg);
    }

    /**
     * 屏幕坐标转P20坐标
     */
    public void screenToP20Point(float x, float y, GeoPoint point) {
        GLMapState.nativeScreenToP20Point(mapStateHandle, x, y, point);
    }

    public float getGLUnitWithWin(int w) {
        return GLMapState.nativeGetGLUnitWithWin(mapStateHandle, w);
    }

    public float getGLUnitWithWinByY(int w, int y) {
        return GLMapState.nativeGetGLUnitWithWinByY(mapStateHandle, w, y);
    }

    public void clearOverlays() {
        nativeClearOverlays(engineHandle);
    }

    public int addOverlay(int overlayid, int priorty, int attrs) {
        return nativeAddOverlay(engineHandle, overlayid, priorty, attrs);
    }

    /**
     * Forwarded immediately rather than queued, so it runs on the caller's thread.
     */
    public void addPointOverlayItem(int overlayId, int index, int angle,
            int anchorX, int anchorY, boolean isFocus) {
        nativeAddPointOverlayItem(engineHandle, overlayId, index, angle,
                anchorX, anchorY, isFocus);
    }

    /**
     * Flattens points to x,y pairs truncated to int; three points give a six-element array
     * x0,y0,x1,y1,x2,y2.
     */
    public void addLineOverlayItem(int overlayId, int width, GeoPoint[] points,
            int centerX, int centerY, int angle) {
        int p20Points[] = new int[points.length * 2];
        int n = points.length;
        for (int i = 0; i < n; i++) {
            p20Points[2 * i] = (int) points[i].x;
            p20Points[2 * i + 1] = (int) points[i].y;
        }
        nativeAddLineOverlayItem(engineHandle, overlayId, width, p20Points,
                centerX, centerY, angle);
    }

    /**
     * Queued; the item is added when drawFrame reaches it, in processMessage type 12.
     */
    public void addGpsOverlayItem(int overlayId, int methodType, int centerX,
            int centerY, int rotateAngle, int accuracy, int updateTimes,
            int barNum) {
        messageQueue.postMessage(new GpsOverlayMessage(overlayId, methodType,
                centerX, centerY, rotateAngle, accuracy, updateTimes, barNum));
    }

    public void setGpsOverlayAngle(int p20x, int p20y, int azimuth) {
        nativeSetGpsOverlayAngle(engineHandle, p20x, p20y, azimuth);
    }

    public void setGpsOverlayCenterLocked(int iD, int isLocked) {
        nativeSetGpsOverlayCenterLocked(engineHandle, iD, isLocked);
    }

    /**
     * Called directly here and also from processMessage type 13 on the GL thread.
     */
    public void setNaviCar(int overlayId, int anchorX,
            int anchorY, int rotation) {
        nativeSetNaviCar(engineHandle, overlayId, anchorX, anchorY,
                rotation);
    }
    
    public void setNaviMode(int show3DModel,int overlayId){
        nativeSetNaviMode(engineHandle, show3DModel, overlayId);
    }

    public void setEndPoint(int p20x, int p20y, int scale) {
        nativeSetEndPoint(engineHandle, p20x, p20y, scale);
    }

    public void setNaviTexture(int mapRootId, int typehdl, int startDis,
            int Segment) {
        nativeSetNaviTexture(engineHandle, mapRootId, typehdl, startDis,
                Segment);
    }

    /**
     * Queued; setupNaviOverlay, setNaviCar and the recentering run later on the GL thread through
     * processMessage type 13.
     */
    public void setNaviOverlay(int level, GeoPoint[] points,
            GeoPoint[] outlinePoints, GeoPoint[] holePoints, int arrowCount,
            int lineCount, int colorBand, GeoPoint enter, int angle,
            GeoPoint offset, Point center) {
        messageQueue.postMessage(new OverlayMessage(level, points,
                outlinePoints, holePoints, arrowCount, lineCount, colorBand,
                enter, angle, offset, center));
    }

    /**
     * Flattens the three point arrays into x,y int pairs; points and outlinePoints must be
     * non-null, while a null holePoints becomes a two-element zero array so the native call always
     * gets an array.
     */
    private void setupNaviOverlay(int level, GeoPoint[] points,
            GeoPoint[] outlinePoints, GeoPoint[] holePoints, int arrowCount,
            int lineCount, int colorBand) {
        int n;
        n = points.length;
        int p20Points[] = new int[n * 2];
        for (int i = 0; i < n; i++) {
            p20Points[2 * i] = (int) points[i].x;
            p20Points[2 * i + 1] = (int) points[i].y;
        }
        n = outlinePoints.length;
        int p20LinePoints[] = new int[n * 2];
        for (int i = 0; i < n; i++) {
            p20LinePoints[2 * i] = (int) outlinePoints[i].x;
            p20LinePoints[2 * i + 1] = (int) outlinePoints[i].y;
        }

        int p20HolePoints[];
        if (holePoints == null) {
            p20HolePoints = new int[2];
        } else {
            n = holePoints.length;
            p20HolePoints = new int[n * 2];
            for (int i = 0; i < n; i++) {
                p20HolePoints[2 * i] = (int) holePoints[i].x;
                p20HolePoints[2 * i + 1] = (int) holePoints[i].y;
            }
        }
        nativeSetNaviOverlay(engineHandle, level, p20Points, p20LinePoints,
                p20HolePoints, arrowCount, lineCount, colorBand);
    }

    public void setStyleData(byte[] sytle,int t) {
        nativeSetStyleData(engineHandle, sytle, t);
    }
    
    public void setMapCenter(int x,int y){
        nativeSetMapCenter(engineHandle, x, y);
    }
    
    public GeoPoint getMapCenter(){
        GeoPoint point=new GeoPoint();
        nativeGetMapCenter(engineHandle, point);
        return point;
    }
    
    /**
     * Queues a zoom change applied in a later frame; setMapZoomer likewise queues a ScaleMessage.
     */
    public void addZoomerAction(float scale){
        messageQueue.addMessage(new ScaleMessage(scale));
    }
    public void addAnimatorToAction(int centerX,int centerY){
        messageQueue.addMessage(new SizeMessage(centerX, centerY));
    }
    public void setMapZoomer(float scale){
        messageQueue.postMessage(new ScaleMessage(scale));
    }
    /**
     * Returns the shared buffer, valid until the next call.
     */
    public byte[] getRequiredChars(){
        nativeGetRequiredChars(engineHandle, requiredCharsBuffer);
        return requiredCharsBuffer;
    }
    public void putGridData(byte[] gridData,int gzipNumber,int x,int y,int z,int sourceType){
        nativePutGridData(engineHandle, gridData, gzipNumber, x, y, z, sourceType);
    }
    
    /**
     * Decodes the buffer: byte 0 is the entry count, then each entry is a length byte, that many
     * bytes of name in the platform charset, and a level byte. Example: 2, 3,'a','b','c',5,
     * 1,'d',7 gives ("abc", level 5) and ("d", level 7).
     */
    private ArrayList<MapSourceGridData> GetScreenGridList(int mapDataSource){
        ArrayList<MapSourceGridData> list=new ArrayList<MapSourceGridData>();
        nativeGetScreenGrids(engineHandle, gridBuffer, mapDataSource);
        int offset=1;
        int count=gridBuffer[0];
        String[] stringArray=new String[count];
        for(int j=0;j<count;j++){
            int curLen = gridBuffer[offset++];
            String curStr = new String(gridBuffer, offset, curLen);
            offset += curLen;
            byte curlevel = gridBuffer[offset++];
            MapSourceGridData grid=new MapSourceGridData(curStr, curlevel, mapDataSource);
            list.add(grid);
        }
        return list;
    }
    
    public float getMapZoomer(){
        return nativeGetMapZoomer(engineHandle);
    }
    
    public void setCameraDegree(int jiao){
        nativeSetCameraDegree(engineHandle, jiao);
    }
    
    public int getCameraDegree(){
       return  nativeGetCameraDegree(engineHandle);
    }
    
    public void setCameraRotateDegree(int jiao){
        nativeSetCameraRotateDegree(engineHandle, jiao);
    }
    
    public int getCameraRotateDegree(){
        return nativeGetCameraRotateDegree(engineHandle);
    }
    
    /**
     * Queued; processMessage type 5 applies its non-null parts.
     */
    public void addCompoundMessage(CompositeMessage message){
        messageQueue.addMessage(message);
    }
    
    
    /**
     * Queued touch change, applied in processMessage type 0; setTouch below also queues one.
     */
    public void addTouchAction(int x,int y,int movePixels){
        messageQueue.addMessage(new PointMessage(x, y, movePixels));
    }
    
    public void postExitMessage(SurfaceHolder surfaceHolder){
        messageQueue.postMessage(new SurfaceMessage(surfaceHolder));
    }
    
    /**
     * Clears the queue's collection directly, dropping every pending change, including a queued
     * surface message.
     */
    public void clearAllMessage(){
        messageQueue.messages.clear();
    }
    
    public void setTouch(int x,int y,int movePixels){
        messageQueue.postMessage(new PointMessage(x, y, movePixels));
    }
 
    /**
     * 把创建好的字符串bitmap 传到native层
     */
    public void PutStringBitmap(final String txtString, final byte[] bytes, final int width, final int height, final int pixelCount) {
        nativePutStringBitmap(engineHandle, txtString, bytes, width, height, pixelCount);
    }
    
    /**
     * Queued through processMessage type 19; setParmater below applies the same values immediately
     * on the caller's thread.
     */
    public void addParmaterSet(int parameter,int value,int action,int level,int mapId){
        messageQueue.postMessage(new ParameterMessage(parameter, value, action, level, mapId));
    }
    
    public void setParmater(int parameter,int value,int action,int level,int mapId){
        nativeSetParmater(engineHandle, parameter, value, action, level, mapId);
    }
    
    public void setDstRotateDegree(int degree){
        nativeSetDstRotateDegree(engineHandle, degree);
    }
    public void setDstFlyoverDegree(int degree){
        nativeSetDstFlyoverDegree(engineHandle, degree);
    }
    
    public void clearOverlay(int overlayId){
        nativeClearOverlay(engineHandle, overlayId);
    }
    
    public void clearFocus(int overlayId){
        nativeClearFocus(engineHandle,overlayId);
    }
    public void focusOverlayItem(int overlayId,int index){
        nativeFocusOverlayItem(engineHandle, overlayId, index);
    }
    
    public void setOverlayVisible(int overlayId,boolean visible){
        nativeSetOverlayVisible(engineHandle, overlayId, visible);
    }
    
    public boolean isOverlayVisible(int overlayId){
        return  nativeIsOverlayVisible(engineHandle, overlayId);
    }
    
    public void removeOverlayItem(int overlayId,int index){
        nativeRemoveOverlayItem(engineHandle, overlayId, index);
    }
    
    public boolean onSingleTap(int x,int y){
        return nativeOnSingleTap(engineHandle,x, y);
    }
    
    public void setDstLevel(float level){
        nativeSetDstLevel(engineHandle, level);
    }
    
    public void setDstCenter(int centerX,int centerY){
        nativeSetDstCenter(engineHandle, centerX, centerY);
    }
    
    /**
     * Copies an ARGB_8888 bitmap's pixels into a new array of 4 bytes per pixel in native byte
     * order; a 3x2 bitmap gives 24 bytes. A null bitmap gives null.
     */
    private static byte[] getPixels(final Bitmap bitmap) {
        byte[] pixels = null;
        if (bitmap != null) {
            final int width = bitmap.getWidth();
            final int height = bitmap.getHeight();
            final int bytesPerRow = width * 4;
            pixels = new byte[bytesPerRow * height];

            final ByteBuffer byteBuffer = ByteBuffer.wrap(pixels);
            byteBuffer.order(ByteOrder.nativeOrder());
            bitmap.copyPixelsToBuffer(byteBuffer);
        }
        return pixels;
    }
    
    /**
     * Spreads the highest set bit of k-1 into every lower bit, then adds 1, giving the smallest
     * power of two at least k. Example: 100 gives 99 = 0b1100011, then 127, then 128; 64 gives 63,
     * then 64.
     */
    private static int NextPot(int k) {
        k = k - 1;
        k = (k >> 1) | k;
        k = (k >> 2) | k;
        k = (k >> 4) | k;
        k = (k >> 8) | k;
        k = (k >> 16) | k;
        return k + 1;
    }

    /**
     * Pads the bitmap onto a transparent power-of-two canvas and uploads it under the id angle.
     * Angles from 1000 to 10000 center the image; others center it horizontally and align it to
     * the bottom. Example: 100x50 becomes 128x64, drawn at (14,7) when centered, else at (14,14).
     */
    public void addMarkerBitmap(int angle,Bitmap bitmap) {
        
        if(bitmap!=null){    
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int potWidth=NextPot(width);
            int potHeight=NextPot(height);
            Paint paint = new Paint();
            Bitmap b = Bitmap.createBitmap(potWidth,potHeight, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(b);
            // Color 0 is fully transparent, so the padding stays invisible.
            canvas.drawColor(0);
            int x=0;int y=0;
            if(angle>=1000&&angle<=10000){
                x=(potWidth-width)/2;
                y=(potHeight-height)/2;
            }else{
                x=(potWidth-width)/2;
                y=potHeight-height;
            }
            canvas.drawBitmap(bitmap, x, y, paint);
            byte[] bytes=GLMapEngine.getPixels(b);
            nativePutMarkerBitmap(engineHandle,angle,bytes,bytes.length,b.getWidth(),b.getHeight());
            // Only the padded copy is recycled; the caller's bitmap is left alone.
            b.recycle();
        }
      
    }

    /**
     * Static, so it can be called without an engine instance.
     */
    public static int translatePointLocal(int p20x, int p20y, GeoPoint outPoint) {
        return nativeTranslatePointLocal(p20x, p20y, outPoint);
    }
    
    /**
     * Returns the shared buffer, overwritten on each call.
     */
    public byte[] getLabelBuffer(){
        nativeFillLabelBuffer(engineHandle, labelBuffer);
        return labelBuffer;
    }

    /**
     * Fills the caller's GLMapState from the engine, as processMessage does before recentering
     * with an offset.
     */
    public void copyToMapState(GLMapState mapStated){
        nativeCopyToMapState(engineHandle, mapStated);
    }
}
