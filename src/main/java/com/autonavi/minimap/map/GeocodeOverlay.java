/*
 * Places one marker at a map coordinate, shows placeholder tip text and asks a
 * ReverseGeocodeModule for the address, which reports back through mGeoHandler with message codes
 * 1005 and 1006. On a successful response the focused item's tip gets the description. If more
 * than one nearby POI came back, a repeating timer calls showNearPoiList to cycle that POI's name
 * into the snippet. The fields list, index and lasttime hold that cycling state, and setItem
 * resets them before each new request.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;

import com.autonavi.minimap.animation.Rotate3dAnimation;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.module.ReverseGeocodeModule;
import com.autonavi.minimap.util.ResUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用来显示反地理编码的结果,是对GeocodeOverlayItem的管理
 * 
 * 
 */
public class GeocodeOverlay extends TipItemizedOverlay implements Animation.AnimationListener {
	/**
	 * Created lazily by startNetWork and reused for later requests; its handler is reassigned on
	 * every call.
	 */
	private ReverseGeocodeModule mReverseGeocodeModule = null;
	private POI[] list = null;
	/**
	 * index is the list entry currently shown; lasttime is when index last moved, with 0 meaning
	 * cycling has not started yet.
	 */
	private int index = 0;
	private long lasttime = 0;
	
	public GeocodeOverlay(Context mContext, MapView mMapView, Drawable defaultMarker) {
		super(mContext, mMapView, defaultMarker, -1);
		if (MapContainer.mMode == MapContainer.MODE_GLMAP) {
			add2Native(mMapView);
		}
	}

	/**
	 * 添加到javamap, nativemap时需要重写，调用AddOverlay
	 * @param mMapView
	 */
	public void add2Native(MapView mMapView) {
		// The overlay's hash code serves as its identifier for AddOverlay, and the handle
		// AddOverlay returns is kept in inst.
		int code = hashCode();
		this.setCode(code);
		this.inst = mMapView.AddOverlay(2, 0, code);
	}
	
	/**
	 * 在地图上增加某一位置的item 包括了启动网络
	 * @param x
	 * @param y
	 * @param mmarker
	 */
	public void setItem(int x, int y, Drawable mmarker){
		super.setTipDetailsMode(true);
		String name = "正在获取地址...";
		GeoPoint geopoint = new GeoPoint(x, y);
		GeocodeOverlayItem item = new GeocodeOverlayItem(geopoint);
		item.setMarker(mmarker, -1);
		item.reset();
		item.setTipContent(name);
		super.setItem(item);
		// Clearing list, index and lasttime before the request keeps POIs from a previous point
		// from being cycled. A failure while starting the request is printed and swallowed,
		// leaving the placeholder text shown.
		try {
			list = null;
			index = 0;
			this.lasttime = 0;
			this.startNetWork(x, y);
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 网络访问成功,解析网络数据,更新标题
	 * @param bSuccess
	 */
	private void onConnectionOk(boolean bSuccess)
	{
		final GeocodeOverlayItem focustitem = (GeocodeOverlayItem)this.getFocus();
		if (focustitem != null) {
			// arg1 of 0 from the handler lands here and shows the fallback text instead of an
			// address.
			if (bSuccess == false) {
				focustitem.setTipContent("地图选点");
			} else {
				super.setTipDetailsMode(true);
				String name = mReverseGeocodeModule.getDesc();
				focustitem.setTipContent(name);
				list = mReverseGeocodeModule.getNearList();
				String snippet = mReverseGeocodeModule.getNearDesc();
				// Cycling starts only with two or more POIs; otherwise a non-empty near
				// description becomes the item's snippet.
				if (list!=null && (list.length>1)) {
					showNearPoiList();	
				} else if (snippet!=null && (snippet.length()>0)) {
					focustitem.setNearDesc(snippet);
				}
			}
			focustitem.setSuccess(true);
			mTipOverlayView.setItem(this, focustitem);
			// Cancelling the old timer keeps one cycling timer per overlay. The new one first
			// fires after 10 s and then every 10 s, on the timer's thread.
			if (mRefreshTimer != null) {
				mRefreshTimer.cancel();
			}
			mRefreshTimer = new Timer();
			mRefreshTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					showNearPoiList();
				}
			}, 10*1000, 10*1000);
			// The tip position is adjusted 500 ms later rather than right away.
			mMapView.postDelayed(new Runnable() {
				@Override
				public void run() {
					adjustPosition();//调整位置  
				}
			}, 500);
		}
	}
	
	/**
	 * 访问网络错误，则显示"地图选点"
	 */
	private void onConnectionError()
	{
		final GeocodeOverlayItem focusItem = (GeocodeOverlayItem)this.getFocus();
		if ( focusItem!=null ) {
			focusItem.setTipContent("地图选点");
			focusItem.setSuccess(true);		
			mMapView.postInvalidate();
		}
	}
	
	/**
	 * 开始启动网络
	 * @param geox
	 * @param geoy
	 */
	public void startNetWork(int geox, int geoy) {
		if ( mReverseGeocodeModule==null )
			mReverseGeocodeModule = new ReverseGeocodeModule(mContext );
		mReverseGeocodeModule.setHandler(mGeoHandler);
		mReverseGeocodeModule.setShowProgress(false);
		mReverseGeocodeModule.startReverseGeocode(geox, geoy);
	}
	
	/**
	 * 网络连接的处理器,在处理消息后通知主界面来更新网络连接.
	 */
	private Handler mGeoHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what){
				case 1005:{
						// arg1 values other than 0 and 1 are ignored.
						if ( msg.arg1 == 1 ){
							onConnectionOk(true);
						}else if( msg.arg1 == 0 ){//非法
							onConnectionOk(false);
						}
					}break;
				case 1006:{
						onConnectionError() ;
					}break;
			}
		}
	};
	
	private void showNearPoiList() {
		final GeocodeOverlayItem item = (GeocodeOverlayItem) this.getFocus();
		if (item != null) {
			String showtext = "";
			if (list != null) {
				long curtime = 0;
				// Example with ticks every 10 s: the first call sets lasttime and shows entry 0.
				// At 10 s the elapsed time is not over 15 s, so nothing moves; at 20 s, index
				// becomes 1. With two entries, the next advance wraps index back to 0.
				if (lasttime == 0) {
					lasttime = System.currentTimeMillis();
					index = 0;
				} else {
					curtime = System.currentTimeMillis();
					if (curtime - lasttime > 15*1000) {
						lasttime = curtime;
						index ++;
						if (index > list.length - 1) {
							index = 0;
						}
					}
				}
				// A null entry or an empty name leaves the current snippet unchanged.
				if (list[index] != null) {
					showtext = list[index].getmName();
					if(showtext!= null && showtext.length()>0){
						showtext += "附近";
						final String desc = showtext;
						item.setSnippet(desc);
						// The view update is posted because this method also runs on the timer
						// thread.
						mTipOverlayView.post(new Runnable() {
							@Override
							public void run() {
								mTipOverlayView.setSnippet(desc);
							}
						});
					}
				}
			}
		}
	}
	
	
	/**
	 * 重载setFocus, 设置焦点后创建气泡.
	 */
	public void setFocus(OverlayItem item) {
		super.setFocus(item);
		createTip(item);
	}

	/**
	 *  初始化动画
	 */
	@Override
	protected Animation initAnim() {
		Point point = new Point();
		OverlayItem overLayItem = getFocus();
		mMapView.getProjection().toPixels(overLayItem.mPoint, point);
		float fromDegrees = 90;
		float toDegrees = 0;
		int center_posX = 0;
		// The tip rotates from 90 to 0 degrees about the pivot (0, 60 dp) over 200 ms.
		int center_posY = ResUtil.dipToPixel(mContext, 60);
		Rotate3dAnimation rotation = new Rotate3dAnimation(
				fromDegrees, toDegrees, center_posX, center_posY,
				0, false);
		rotation.setDuration(200);	
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(this);
		return rotation;
	}

	
	/**
	 * 动画结束的监听
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		
	}
}
