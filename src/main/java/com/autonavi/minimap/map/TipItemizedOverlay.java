/*
 * Keeps a synchronized list of overlay items and shows one popup view (TipOverlayView) for the
 * item the user taps, anchored at the item's geo point with bottom-center gravity. A tap enters
 * onTap, which sets focus through the superclass and then calls createTip. createTip builds the
 * popup once, hides the popups of other TipItemizedOverlay instances on the same map, binds the
 * item and plays a scale-in animation. When that animation ends, adjustPosition pans the map if
 * the popup sticks out sideways. The drawTip flag ties a shown popup to doTipViewRender, which
 * posts the focused item's screen pixel to the map container's handler.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;

/**
 * ItemizedOverlay是一个容器类，封装重叠的OverlayItem
 *
 *
 */
public class TipItemizedOverlay extends ItemizedOverlay implements Animation.AnimationListener
{

	protected  Context        	mContext;
	
	/**
	 * 重叠物列表
	 */
	protected List<OverlayItem>	mOverlays  				= Collections.synchronizedList(new ArrayList<OverlayItem>());
	/**
	 * 绘制气泡标记
	 */
	public TipOverlayView		 mTipOverlayView =null;	
	/**
	 * Cancelled by TipOverlayView.onVisibilityChanged whenever the popup view turns GONE.
	 */
	protected Timer mRefreshTimer;
	/**
	 * 是否已经绘制了气泡
	 */
	protected boolean           drawTip = true;
	/*
	 *气泡详情模式
	 */
	protected boolean bDetailsTip 		=false;
	/**
	 * TipItemizedOverlay接口对象
	 */
	TipItemizedOverlayEventListener	mOverlayEventListener			=null;
	TipItemizedOverlayDetailsEventListener mOverlayDetailsEventListener=null;
	/**
	 * 默认的marker ID
	 */
	protected int defaultMarkerID   =-1;  
	/**
	 * 气泡的布局默认是overlay_tip
	 */
	protected int mLayoutID = R.layout.overlay_tip;
	
	protected Paint paint = new Paint();
	
	/**
	 * Set to true on every tap; adjustPosition pans the map only while this is true.
	 */
	protected boolean mNeedAdjustTip=true;
	
	public int mType = 0;
	
	/**
	 * 构造器
	 * @param defaultMarker 默认的marker
	 */
	public TipItemizedOverlay(Context context,MapView mapview, Drawable defaultMarker, int markerid)
	{
		super(defaultMarker,mapview);
		mContext = context;
		this.mMapView = mapview;
		defaultMarkerID = markerid;
	}
	
	/**
	 * 更新MapView对象
	 */
	public void setMapView(MapView aMap) {
		this.mMapView = aMap;
	}
	/**
	 * 设置焦点
	 */
	@Override
	public void setFocus(OverlayItem item) {
		// Only a non-null focus turns tip rendering back on; clearing focus with null leaves
		// drawTip as it was.
		if (item != null) {
			drawTip = true;
		}
		super.setFocus(item);
	}
	/**
	 * 设置气泡详情模式
	 */
	public void setTipDetailsMode(boolean bDetails){
		bDetailsTip=bDetails;      
	}
	

	/*
	 * 设置TipItemizedOverlayEventListener
	 * @param overlayEventListener 被创建的TipItemizedOverlayEventListener侦听器对象的引用
	 */
	public void setOverlayEventListener(TipItemizedOverlayEventListener overlayEventListener)
	{
		mOverlayEventListener = overlayEventListener;
	}
	/*
	 * 设置TipItemizedOverlayDetailsEventListener 
	 * @param detailsEventListener 被创建的TipItemizedOverlayDetailsEventListener 侦听器对象的引用
	 */
	public void setOverlayDetailsEventListener(TipItemizedOverlayDetailsEventListener detailsEventListener)
	{
		mOverlayDetailsEventListener = detailsEventListener;
	}
	
	/*
	 * 响应被单击之后的抬起
	 * @param e - 当前的触摸事件
	 * @param mapView - 地图视图
	 * @return true  隐藏亦或者显示气泡
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e, MapView mapView)  { 
		/**
		 * 在绘制了气泡的状态下点击才响应Tap事件
		 */
		if ((mTipOverlayView!=null)&&
				(mTipOverlayView.getVisibility()==View.VISIBLE)){
			
			Rect rt =new Rect();
			mTipOverlayView.getGlobalVisibleRect(rt);
			// Touch raw coordinates are compared with the popup's global visible rect, so a tap
			// inside the popup returns false and leaves it shown.
			if(rt.contains((int)e.getRawX(), (int)e.getRawY())){
				return false;
			}
			
			// A tap anywhere else hides the popup, stops tip rendering and drops focus; the method
			// also returns true when no popup was visible.
			mTipOverlayView.setVisibility(View.GONE);	
			drawTip=false;
			clearFocus();
		}
		return true;
	}
	
	/**
	 * With an empty list, wraps the point in a new item carrying marker and text and calls
	 * populate so the base class sees it. Otherwise it only resets item 0 and moves it to (x, y),
	 * so marker, markerid and tipContent are not applied and populate is not called.
	 */
	public void setItem(int x, int y, Drawable marker, int markerid, String tipContent) {
		GeoPoint geoPoint = new GeoPoint(x, y);
		if (mOverlays.size() == 0) {
			TipItemizedOverlayItem overlayItem = new TipItemizedOverlayItem(geoPoint);
			overlayItem.setMarker(marker,markerid);
			overlayItem.setTipContent(tipContent);
			mOverlays.add(overlayItem);
			populate();
		}
		else {
			
			// Requires item 0 to be a TipItemizedOverlayItem, or the cast throws.
			TipItemizedOverlayItem overlayItem = (TipItemizedOverlayItem)mOverlays.get(0);
			overlayItem.reset();
			overlayItem.mPoint.x = geoPoint.x;
			overlayItem.mPoint.y = geoPoint.y;
		}
	}
	
	/**
	 * The first item is stored by reference. Later calls copy fields into the existing item 0
	 * through itemCopy, so the object passed in is not kept. If item 0 is not a
	 * TipItemizedOverlayItem, nothing changes.
	 */
	public void setItem(TipItemizedOverlayItem item) {
		if(mOverlays.size() == 0) {
			mOverlays.add(item);
			populate();
		}
		else {
			OverlayItem _item = (OverlayItem)mOverlays.get(0);
			if (_item instanceof TipItemizedOverlayItem) {
				TipItemizedOverlayItem Item = (TipItemizedOverlayItem)_item;
				try {
					Item.itemCopy(item);
				} catch (Exception e) {
					// Any exception from itemCopy, such as a null item, is printed and swallowed,
					// leaving item 0 partly or wholly unchanged.
					e.printStackTrace();
				}
			}

		}
	}
	
	/**
	 * Returns null on an empty list, otherwise always item 0, whatever index is focused.
	 */
	public TipItemizedOverlayItem getItem() {
		if(size()==0)	{
			return  null;
		}else{
			TipItemizedOverlayItem item = (TipItemizedOverlayItem)mOverlays.get(0);
			return item;
		}
	}
	
	/**
	 * Hands the base class the item at index i straight from mOverlays.
	 */
	@Override
	protected OverlayItem createItem(int i)
	{
		return mOverlays.get(i);
	}
	
	public boolean removeAll() {
		// In GL map mode, the native overlay identified by inst is cleared only when there were
		// items to remove.
		if (MapContainer.mMode == MapContainer.MODE_GLMAP && mOverlays.size() > 0) {
			mMapView.ClearOverlay(this.inst);
		}
		// Removing the list from itself empties it; the result is true only if something was
		// removed. Unlike clear, focus and the popup are left alone.
		return mOverlays.removeAll(mOverlays);
	}

	/**
	 * An out-of-range index returns false and changes nothing except mNeedAdjustTip. The
	 * superclass tap runs before createTip so focus is set first.
	 */
	@Override
	public boolean onTap(int index) {
		mNeedAdjustTip = true;
		if (index >= 0 && index < mOverlays.size()) {
			drawTip = true;
			super.onTap(index);
			OverlayItem overLayItem = mOverlays.get(index);
			createTip(overLayItem);
			return true;			
		} else {
			return false;
		}
	}
	
    /**
     * bCreated stays true when the popup already exists and is attached, so only its layout params
     * are replaced. A new popup is added to the map with addView instead. A null item still
     * creates the view and hides other tips, but does not attach or show it.
     */
    public void createTip(OverlayItem overLayItem){
    	MapContainer.LayoutParams mapParam =null;
    	boolean bCreated=true;
		//如果气泡还没有创建，创建一个气泡。
		if(mTipOverlayView==null) 
		{   
			mTipOverlayView   = new TipOverlayView(mMapView, mMapView.getContext(), this);
			bCreated          =false;
		}
		List<Overlay> arrayOfOverlay = mMapView.getOverlays();
		//同时隐藏其他气泡
		if (arrayOfOverlay.size()>1) {
			hideOtherTips(arrayOfOverlay);
		}
		if(overLayItem!=null)
		{   
			((MapContainer)mMapView.getContainer()).mTipOverlayView = this.mTipOverlayView;
			GeoPoint point = overLayItem.getPoint();
			// Geo-anchored params with bottom-center gravity put the popup's bottom middle at the
			// item's point. TipOverlayView's bottom padding then lifts it above the marker.
			mapParam = new MapContainer.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					point,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			mapParam.mode = 0;
			
			mTipOverlayView.setVisibility(View.VISIBLE);
			// The item must be a TipItemizedOverlayItem, or this cast throws.
			mTipOverlayView.setItem( this, (TipItemizedOverlayItem) overLayItem);
			if (bCreated) {
				mTipOverlayView.setLayoutParams(mapParam);
			} else {   
				mMapView.addView(mTipOverlayView, mapParam);
			}
			((MapContainer)mMapView.getContainer()).mTipOverlayView = this.mTipOverlayView;
			// initAnim registers this overlay as the animation listener, so adjustPosition runs
			// when the scale-in ends.
			mTipOverlayView.startAnimation(initAnim());
		}
	}

    /**
     * Same flow as onTap(int), but the popup becomes a list built from ranks.
     */
    public boolean onTap(int focusedIndex, int[] ranks) {
		mNeedAdjustTip = true;
		if (focusedIndex >= 0 && focusedIndex < mOverlays.size()) {
			drawTip = true;
			super.onTap(focusedIndex);
			createTip(focusedIndex, ranks);
			return true;			
		} else {
			return false;
		}
	}
    
    /**
     * Has no null or range check of its own; focusedIndex must be valid, which onTap(int, int[])
     * checks before calling.
     */
    public void createTip(int focusedIndex, int[] ranks){
    	MapContainer.LayoutParams mapParam =null;
    	boolean bCreated=true;
		//如果气泡还没有创建，创建一个气泡。
		if(mTipOverlayView==null) 
		{   
			mTipOverlayView   = new TipOverlayView(mMapView, mMapView.getContext(), this);
			bCreated          =false;
		}
		List<Overlay> arrayOfOverlay = mMapView.getOverlays();
		//同时隐藏其他气泡
		if (arrayOfOverlay.size() > 1) {
			hideOtherTips(arrayOfOverlay);
		}
		OverlayItem overLayItem = mOverlays.get(focusedIndex);
		GeoPoint point = overLayItem.getPoint();
		mapParam = new MapContainer.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				point,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		mapParam.mode = 0;
		
		mTipOverlayView.setVisibility(View.VISIBLE);
		// Binds through the list form of TipOverlayView.setItem, which fills rows from ranks.
		mTipOverlayView.setItem(this, (TipItemizedOverlayItem) overLayItem, ranks);
		if (bCreated) {
			mTipOverlayView.setLayoutParams(mapParam);
		} else {   
			mMapView.addView(mTipOverlayView, mapParam);
		}
		((MapContainer)mMapView.getContainer()).mTipOverlayView = this.mTipOverlayView;
		mTipOverlayView.startAnimation(initAnim());
	}

	
	/*
	 *设置气泡隐藏
	 */
	public void hideTip(){
		//气泡隐藏
		if ((mTipOverlayView!=null)){
			// Hides the popup even if it is already gone and keeps the current focus, unlike
			// setTipViewGone.
			mTipOverlayView.setVisibility(View.GONE);
			drawTip=false;
		}
	}
	/**
	 * Acts only when the popup is visible and currently bound to the item whose hashCode matches.
	 * TipOverlayView stores that hashCode on each setItem.
	 */
	public void hideTip(int hashcode){
		if ((mTipOverlayView!=null)&&
			(mTipOverlayView.getVisibility()== View.VISIBLE)
			&&(mTipOverlayView.mHashCode==hashcode)){
			mTipOverlayView.setVisibility(View.GONE);
			drawTip=false;
		}
	}
	/*
	 * 隐藏其他气泡 
	 */
	protected void hideOtherTips  (List<Overlay> arrayOfOverlay){
		// 遍历所有覆盖物，隐藏其他气泡覆盖物的气泡
		for (Overlay overlay : arrayOfOverlay) {
			// The identity check keeps this overlay's own popup visible.
			if (overlay instanceof TipItemizedOverlay&&overlay !=this) {
				TipItemizedOverlay itemizedOverlay = (TipItemizedOverlay) overlay;
				itemizedOverlay.hideTip();
			}
		}
	}
	/**
	 * Unlike hideOtherTips, this also hides this overlay's popup.
	 */
	public void hideAllTips  (List<Overlay> arrayOfOverlay){
		// 遍历所有覆盖物，隐藏所有气泡覆盖物的气泡
		for (Overlay overlay : arrayOfOverlay) {
			if (overlay instanceof TipItemizedOverlay) {
				TipItemizedOverlay itemizedOverlay = (TipItemizedOverlay) overlay;
				itemizedOverlay.hideTip();
			}
		}
	}
	/* (non-Javadoc)
	 * @see com.autonavi.minimap.map.ItemizedOverlay#size()
	 */
	@Override
	public int size()
	{
		return mOverlays.size(); 
	}
	/**
	 * Only the non-shadow pass reaches the base class; shadow passes draw nothing.
	 */
	@Override
	public void draw(Canvas  canvas, MapView mapView, boolean shadow){
		if (!shadow){
			super.draw(canvas, mapView, shadow);
		}
	}
	/**
	 *获取气泡的最大位移量:rc是气泡在移动前的区域
	 */
	protected Point encodeRect(Rect rc){
		if (rc == null){
			return null;
		}
		Point offPoint =null;
		int encodeOffset =20;
		encodeOffset=setEncodeOffset(encodeOffset,rc.bottom);
		if (rc.left<0){
			offPoint             =new Point();
			offPoint.x           =rc.left-encodeOffset;
			if(rc.top<0){
				offPoint.y       =rc.top-encodeOffset;
			}else if(rc.bottom>mMapView.getHeight()){
				offPoint.y       =rc.bottom-mMapView.getHeight()+encodeOffset;
			}else{
				offPoint.y       =0;
			}
		}else if (rc.right> mMapView.getWidth()){
			offPoint             =new Point();
			offPoint.x           =rc.right-mMapView.getWidth()+encodeOffset;
			if(rc.top<0){
				offPoint.y       =rc.top-encodeOffset;
			}else if(rc.bottom>mMapView.getHeight()){
				offPoint.y       =rc.bottom-mMapView.getHeight()+encodeOffset;
			}else{
				offPoint.y       =0;
			}
		}
		return offPoint;
	}
	
	/**
	 * Scales the margin by the ratio of getGLUnitWithWinByY at row y to its value at mid height.
	 * Example: if the value at y is 1.5 times the middle one, 20 becomes 30; the int cast
	 * truncates.
	 */
	private int setEncodeOffset(int offset,int y){
		float perPixel1   =mMapView.getGLUnitWithWinByY(offset,y);
		float perPixelMid =mMapView.getGLUnitWithWinByY(offset,mMapView.getHeight()/2);
		float mulInt =perPixel1/perPixelMid;
		int encodeOffset =(int)(offset*mulInt);
		return encodeOffset;
	}
	
	/* 
	 * 获取Item数量
	 * @return  返回Item的数量
	 */
	@Override
	public int getSize(){
		return size();
	}
	
	/*
	 * 清空容器
	 */
	public void clear(){
  		// The count is taken before clearing, because the GL overlay only needs clearing when
  		// items existed.
  		final int numItem = getSize();
		mOverlays.clear();
		clearFocus();
		// Resets the inherited last-focus index to -1 as well as clearing focus.
		mLastFocusedIndex = -1;
		if (numItem > 0 && MapContainer.mMode == MapContainer.MODE_GLMAP) {
			mMapView.ClearOverlay(inst);
		}
		hideTip();
	}
	
	/**
	 * 返回tip的layoutid
	 */
     public int getLayoutID(){
    	 // TipOverlayView reads this on every setItem to choose its content layout class.
    	 return mLayoutID;
     }
	 
     /**
      *设置tip的layout
      */
     public void setLayoutId(int layoutId){
    	 // Takes effect the next time an item is bound to the popup.
    	 this.mLayoutID=layoutId;
     }
     
     /**
      * 调整TipView到地图中心
      */
     
     protected void adjustPosition(){
 		// Uses the popup's current layout bounds, so it must run after layout. Here it runs at
 		// animation end. The map animates to the pixel at center plus offset; for x = -50 on a
 		// 480-wide map that is pixel 190.
 		if (mOverlays.size()>0&&mNeedAdjustTip) {
 			Rect rt =new Rect(mTipOverlayView.getLeft(), mTipOverlayView.getTop(), mTipOverlayView.getRight(), mTipOverlayView.getBottom());
 			Point offPoint =encodeRect(rt);
 			if (offPoint!=null){
 				GeoPoint p= mMapView.fromPixels(mMapView.getWidth()/2+offPoint.x,mMapView.getHeight()/2+offPoint.y);
 				mMapView.animateTo(p) ;
 			}
 		}
     }

		/**
		 * Scales both axes from 0 to 1 over 200 ms with acceleration. The pivot is horizontally
		 * centered at the view's bottom, matching the popup's bottom-center anchor.
		 */
		protected Animation initAnim() {
			
			AnimationSet anim = new AnimationSet(false);
			int dur = 200;
			ScaleAnimation scaleAnim = new ScaleAnimation(0.0f, 1f, 0.0f, 1f, Animation.RELATIVE_TO_SELF,
					0.5f, Animation.RELATIVE_TO_SELF, 1f);
			scaleAnim.setDuration(dur);
			scaleAnim.setInterpolator(new AccelerateInterpolator());

			// The listener sits on the scale animation, not the set, and supplies the
			// onAnimationEnd callback.
			scaleAnim.setAnimationListener(this);

			anim.addAnimation(scaleAnim);
			
			return anim;
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Panning waits until the popup has reached full size, so encodeRect sees its real
			// bounds.
			this.adjustPosition();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

	/*
	 * TipItemizedOverlay的Render函数
	 * 
	 */
	@Override
	public void doTipViewRender(MapView mapView){
		// Runs only while the tip is shown and an item has focus. The focused item's geo point is
		// projected to pixels and posted as message 2 with x and y in arg1 and arg2; nothing is
		// sent when MapContainer has no handler.
		if (drawTip) {
			TipItemizedOverlayItem item =(TipItemizedOverlayItem)this.getFocus();
			if(item !=null){
				Projection projection = mapView.getProjection(); 
				Point pt = new Point(); 
				projection.toPixels(item.getPoint(),pt);
				
				if(MapContainer.mMapHandler!=null){
					Message m = MapContainer.mMapHandler.obtainMessage(2, null);
					m.arg1 = pt.x;
					m.arg2 = pt.y;
					MapContainer.mMapHandler.sendMessage(m);
				}
				
			}
		}
	}   
	
	/**
	 * 隐藏气泡并清除焦点
	 */
    public void setTipViewGone(){
		//气泡隐藏
		if ((mTipOverlayView!=null)&&
			(mTipOverlayView.getVisibility()== View.VISIBLE)){
			// Acts only on a visible popup and, unlike hideTip, also clears focus.
			mTipOverlayView.setVisibility(View.GONE);
			drawTip=false;
			clearFocus();
		}
    }
    
    @Override
	public void setVisible(boolean isVisible) {
    	// Hiding the overlay hides its popup first; making it visible again does not bring the
    	// popup back.
    	if (!isVisible) {
			hideTip();
		}
		super.setVisible(isVisible);
	}
    
    @Override
	public void setLastFocusedIndex(int lastFocusedIndex) {
		// Writes the inherited field directly.
		this.mLastFocusedIndex = lastFocusedIndex;
	}
    
};
