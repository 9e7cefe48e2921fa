/*
 * FrameLayout that is the popup itself, attached to the map by TipItemizedOverlay. Each setItem
 * clears its children and rebuilds the content. The two-argument form delegates to a TipLayout
 * subclass chosen by the overlay's layout id. The ranks form shows a ListView whose row clicks go
 * to the overlay's event listener. Both forms record the item's hashCode for hideTip(int) and pad
 * the bottom by the marker height so the popup sits above the marker.
 */
package com.autonavi.minimap.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.autonavi.amap.R;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.util.ResUtil;

/**
 * 气泡显示层
 * 
 * 
 */

public class TipOverlayView extends FrameLayout {

	/**
	 * 上下文环境
	 */
	protected Context mContext;
	/**
	 * 地图
	 */
	protected MapView mMapView;
	/**
	 * 内容层
	 */
	protected FrameLayout layout;
	/**
	 * 气泡图
	 */
	protected TipLayout mTipLayout = null;
	/**
	 * Overlay
	 */
	private TipItemizedOverlay mOverlay;
	/**
	 * 为了区分不同的Item,采用这个数
	 */
	public int mHashCode;
	
	/**
	 * Bottom padding in pixels: the marker height, halved for a center anchor, or 0 when no marker
	 * is found.
	 */
	private int mBalloonBottomOffset;

	/**
	 * 构造器
	 * 
	 * @param mapview
	 *            地图视图
	 */
	public TipOverlayView(MapView mapview, Context context,
			TipItemizedOverlay overlay) {
		super(context);
		this.mContext = context;
		this.mMapView = mapview;
		this.mOverlay = overlay;
	}

	/**
	 * 设置相应的气泡
	 */
	public void setItem(TipItemizedOverlay overlay, TipItemizedOverlayItem item) {
		// Old content is dropped and a fresh FrameLayout is built on every call.
		this.removeAllViews();
		layout = new FrameLayout(mContext);
		int layoutId = mOverlay.getLayoutID();
		// For overlay_tip and text_tip, a cached layout of another kind is replaced. For the other
		// ids, a layout is created only when none exists, so any cached one is reused. An unlisted
		// id needs mTipLayout to be set already.
		switch (layoutId) {
		case R.layout.overlay_tip:
			if (mTipLayout == null || !(mTipLayout instanceof SimpleTipLayout)) {
				mTipLayout = new SimpleTipLayout(mMapView);
			}
			break;
		case R.layout.text_tip: // 文字气泡
			if (mTipLayout == null || !(mTipLayout instanceof TextTipLayout)) {
				mTipLayout = new TextTipLayout(mMapView);
			}
			break;
		case R.layout.sns_overlay_item: //SNS气泡
			if (mTipLayout == null) {
				mTipLayout = new SnsTipLayout(mMapView);
			}
			break;
		case R.layout.overlay_position_tip: //我的位置气泡
			if (mTipLayout == null) {
				mTipLayout = new LocationTipLayout(mMapView, this);
			}
			break;
			
		case R.layout.overlay_layer_tip: //图层气泡
			if (mTipLayout == null) {
				mTipLayout = new LayerTipLayout(mMapView);
			}
			break;
			
		case R.layout.myposition_tip: //GPS气泡
			if (mTipLayout == null) {
				mTipLayout = new GpsTipLayout(mMapView);
			}
			break;
		case R.layout.overlay_poly_tip: //Poly气泡
			if (mTipLayout == null) {
				mTipLayout = new PolyTipLayout(mMapView);
			}
			break;
		}
		mTipLayout.setItem(mOverlay, item, layoutId, layout);
		mHashCode = item.hashCode();
		int markerID = item.markerID;
		// Falls back to the overlay's default marker id; if both are -1 there is no offset.
		if (markerID == -1) {
			markerID = mOverlay.defaultMarkerID;
		}
		if (markerID == -1) {
			mBalloonBottomOffset = 0;
		} else {
			Drawable marker = OverlayMarker.getIconDrawable(
					mContext, markerID);
			if (marker == null) {
				mBalloonBottomOffset = 0;
			} else {            
				// Example: a marker whose bounds are 40 px tall gives padding 20 with
				// ANCHOR_CENTER and 40 with ANCHOR_BOTTOMCENTER.
				mBalloonBottomOffset = marker.getBounds().height();
				if (item.getAnchor() == TipItemizedOverlayItem.ANCHOR_CENTER) {
					mBalloonBottomOffset /= 2;
				}
			}
		}

		Point off = new Point();
		mMapView.toPixels(item.getPoint(), off);
		this.setPadding(0, 0, 0, mBalloonBottomOffset);

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		
		// NO_GRAVITY places the content at the top-left inside this frame.
		params.gravity =  Gravity.NO_GRAVITY;
		addView(layout, params);
	}

	/**
	 * 设置相应的气泡 类型为全部显示类型的气泡
	 */
	public void setItem(TipItemizedOverlay overlay, TipItemizedOverlayItem item, int[] ranks) {
		// The list variant does not use mTipLayout, so setTitle and setSnippet still act on
		// whatever layout was bound before.
		this.removeAllViews();
		View v = View.inflate(mContext, R.layout.overlay_list_tip, null);
		ListView listView = (ListView) v.findViewById(R.id.item_list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each row holds a TipItemizedOverlayItem; a click is passed to the overlay's
				// event listener when both the overlay and the listener exist.
				TipItemizedOverlayItem overlayItem = (TipItemizedOverlayItem)parent.getItemAtPosition(position);
				if (overlayItem != null) {
					if (mOverlay != null) {
						if (mOverlay.mOverlayEventListener != null) {
							mOverlay.mOverlayEventListener.onTipItemizedItem(mMapView, overlayItem);
						}
					}
				}
			}
		});
		TipListAdapter listAdapter = new TipListAdapter(mContext, overlay);
		listAdapter.add(ranks);
		listView.setAdapter(listAdapter);
		mHashCode = item.hashCode();
		int markerID = item.markerID;
		if (markerID == -1) {
			markerID = mOverlay.defaultMarkerID;
		}
		if (markerID == -1) {
			mBalloonBottomOffset = 0;
		} else {
			Drawable marker = OverlayMarker.getIconDrawable(mContext, markerID);
			if (marker == null) {
				mBalloonBottomOffset = 0;
			} else {            
				mBalloonBottomOffset = marker.getBounds().height();
				if (item.getAnchor() == TipItemizedOverlayItem.ANCHOR_CENTER) {
					mBalloonBottomOffset /= 2;
				}
			}
		}

		Point off = new Point();
		mMapView.toPixels(item.getPoint(), off);
		this.setPadding(0, 0, 0, mBalloonBottomOffset);
		// Rows are 48 dp with 10 dp padding, and the height is capped at a third of the map
		// height. At density 1 with 3 ranks that is 154 px, cut to 100 on a 300-px map. The width
		// is 200 dp.
		int itmeHeight = 48;
		itmeHeight = ResUtil.dipToPixel(mContext, itmeHeight);
		int padding = 10;
		padding = ResUtil.dipToPixel(mContext, padding);
		//控制气泡列表的高度最多只能是地图高度的1／3
		int height = Math.min(mMapView.getHeight() / 3, ranks.length * itmeHeight + padding);
		//控制气泡列表的宽度
		int width = 200;
		width = ResUtil.dipToPixel(mContext, width);
		LayoutParams params = new LayoutParams(width, height);
		
		params.gravity =  Gravity.NO_GRAVITY;
		addView(v, params);
	}
	
	/**
	 * 设置补充信息
	 */
	public void setSnippet(String snippet) {
		// Null until the two-argument setItem has run once; until then the call does nothing.
		if (mTipLayout != null)
			mTipLayout.setSnippet(snippet);
	}

	/**
	 * 设置标题
	 */
	public void setTitle(String title) {
		if (mTipLayout != null)
			mTipLayout.setTitle(title);
	}

	/**
	 * 气泡可见性改变
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Reacts only when this view itself turns GONE, not its ancestors. A cancelled
		// java.util.Timer accepts no further tasks.
		super.onVisibilityChanged(changedView, visibility);
		if ((changedView == this) && (visibility == View.GONE)) {
			if (mOverlay.mRefreshTimer != null) {
				mOverlay.mRefreshTimer.cancel();
			}
		}
	}

}
