/*
 * A Handler that drives two map layers: the traffic topic overlay passed in, and an optional point
 * overlay for a chosen layer. onResume, zoom changes and fetchTrafficTopic post WHAT_SHOW_TOPIC or
 * WHAT_SHOW_LAYER_TOPIC, mostly after a one-second debounce. handleMessage then fills the overlays
 * from cached tiles through TrafficTile and LayerList and sends server queries through
 * SnsWithMessage. addTraffictTopic and addLayerTopic refresh only given tile ids, and
 * setPointOverlay, initOverlay and bindOverlayToMap manage the point overlay. Each overlay item
 * carries its tile id, so a tile's items are removed together before being re-added.
 */
package com.autonavi.minimap.traffic;

import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;

import com.autonavi.amap.R;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.layer.cache.LayerItem;
import com.autonavi.minimap.layer.cache.LayerItemList;
import com.autonavi.minimap.layer.cache.LayerList;
import com.autonavi.minimap.layer.cache.TagItem;
import com.autonavi.minimap.layer.cache.TagItemMap;
import com.autonavi.minimap.layer.cache.Tile;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.map.MapContainer;
import com.autonavi.minimap.map.PointOverlay;
import com.autonavi.minimap.map.PointOverlayItem;
import com.autonavi.minimap.map.TrafficOverlay;
import com.autonavi.minimap.map.TrafficOverlayItem;
import com.autonavi.minimap.map.mapinterface.MapView;
import com.autonavi.minimap.sns.cache.BaseTile;
import com.autonavi.minimap.sns.cache.TrafficTile;
import com.autonavi.minimap.sns.data.Topic;
import com.autonavi.minimap.sns.data.TrafficTopic;
import com.autonavi.minimap.sns.snsinterface.LayerCallback;
import com.autonavi.minimap.sns.snsinterface.SnsWithMessage;
import com.autonavi.minimap.sns.snsinterface.TrafficCallback;
import com.autonavi.minimap.util.AsynImageLoader;
import com.autonavi.minimap.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TrafficManager extends Handler {
	/**
	 * Debounce delay of one second in milliseconds, used by fetchTrafficTopic.
	 */
	public static final int DELAYED_MILLIS = 1*1000;
	public static final int WHAT_SHOW_TOPIC = 1000;
	public static final int WHAT_SHOW_LAYER_TOPIC = 1001;
	
	public static final String LAYER_SATELLITE = "卫星视图";
	public static final String LAYER_TRAFFIC = "实时交通";
	public static final String LAYER_FAVORITES = "收藏的点";
	public static final String LAYER_TRAFFIC_UGC = "交通互动图层";
	public static final String LAYER_LOCATION = "位置共享";
	
	/*
	 * 记录qurey 出的tileId
	 */
	public ArrayList<String> tileIdsQueried = new ArrayList<String>();
	
	/**
	 * Each WHAT_SHOW_LAYER_TOPIC replaces this with a plain ArrayList, so the synchronized wrapper
	 * lasts only until the first such message.
	 */
	public List<String> mTileIdsQueried = Collections.synchronizedList(new ArrayList<String>());
	/*
	 * 用户在点击图层后，本地查询出的图层中有多少个有效topic
	 */
	public int mLocalLayerCount = 0;
	public TagItemMap mTagItemMap;
	public LayerItemList mLayerItemList;
	public PointOverlay mPointOverlay;
	public final int TRAFFIC_ROAD_ID = 256;
	public final int TRAFFIC_SAVE_ID = 257;
	public final int LOCATION_ID = 258;
	public final int SATELLITE_ID = 259;

	
	/*
	 * 图层信息
	 */
	public SparseArray<String> mLayers = new SparseArray<String>();
	private AsynImageLoader mImageLoader;
	private MapActivity mActivity;
	private MapView mMapView;
	private TrafficOverlay mTrafficOverlay;
	private SharedPreferences mSharedPreferences;

	public TrafficManager(MapActivity activity, MapView mapView,
			TrafficOverlay trafficOverlay) {
		mActivity = activity;
		mMapView = mapView;
		mTrafficOverlay = trafficOverlay;
		mLayers.put(0, LAYER_SATELLITE);
		mLayers.put(1, LAYER_TRAFFIC);
		mLayers.put(2, LAYER_FAVORITES);
		mLayers.put(3, LAYER_TRAFFIC_UGC);
		mLayers.put(4, LAYER_LOCATION);
		// Keys 0 to 4 name the selectable layers; key 0, satellite, is dropped unless the map runs
		// in GL mode.
		if(!(MapContainer.mMode==MapContainer.MODE_GLMAP)){
			mLayers.remove(0);
		}
		
		// Traffic and layer callbacks are set on the shared SnsWithMessage instance using the
		// application context.
		SnsWithMessage.getInstance(mActivity).setTrafficCallback(
				new TrafficCallback(mActivity.getApplicationContext()));
		SnsWithMessage.getInstance(mActivity).setLayerCallback(
				new LayerCallback(mActivity.getApplicationContext()));
		mImageLoader = new AsynImageLoader(mActivity);
		mSharedPreferences = mActivity.getSharedPreferences("SharedPreferences", 0);
	}

	public void onResume() {
		// Sent at once rather than debounced, so returning to the screen refreshes traffic topics
		// immediately.
		sendMessage(this.obtainMessage(WHAT_SHOW_TOPIC));
	}

	public void onMapLevelChanged() {
		mTrafficOverlay.removeSpecificItems(mMapView.getZoomLevel());
		// The point overlay is emptied below its minimum zoom, since fetchTrafficTopic schedules
		// layer loads only at or above that level.
		if (mPointOverlay != null && mPointOverlay.isVisible()) {
			if (mMapView.getZoomLevel() < mPointOverlay.mMinZoom) {
				mPointOverlay.clear();
			}
		}
		fetchTrafficTopic();
	}

	public void fetchTrafficTopic() {
		/*
		 * 交通互动
		 */
		if (mTrafficOverlay.isVisible()) {
			// Removing pending messages before posting collapses rapid calls: three zoom changes
			// within a second yield one WHAT_SHOW_TOPIC a second after the last. A visible traffic
			// overlay takes precedence, so no layer message is posted then.
			this.removeMessages(WHAT_SHOW_TOPIC);
			Message msg = this.obtainMessage(WHAT_SHOW_TOPIC);
			this.sendMessageDelayed(msg, DELAYED_MILLIS);
		} else if (mPointOverlay != null && mPointOverlay.isVisible()
				&& mMapView.getZoomLevel() >= mPointOverlay.mMinZoom) {
			/*
			 * 显示图层，延迟1s
			 */
			this.removeMessages(WHAT_SHOW_LAYER_TOPIC);
			Message msg = this.obtainMessage(WHAT_SHOW_LAYER_TOPIC);
			// arg1 carries the layer id that handleMessage reads back.
			msg.arg1 = mPointOverlay.mLayerId;
			this.sendMessageDelayed(msg, DELAYED_MILLIS);
		}
	}

	/********************************************************************************
	 * 交通<br><br>
	 * 从缓存读取数据
	 * 
	 * @param requestedTileIdList
	 *            请求的一些TileId 如："1","2",("0",()->(0,0),(1,0))
	 * 
	 ********************************************************************************/
	public void addTraffictTopic(ArrayList<String> requestedTileIdList) {
		// 判断返回来的请求是否处于当前mapView的层级上
		if (requestedTileIdList.get(0).length() == mMapView.getZoomLevel()) {
			// The check above treats a tile id's length as its zoom level, so results for another
			// level are ignored; the list must not be empty or get(0) throws.
			ArrayList<String> tiles = mMapView.getScreenTiles();
			if (tiles != null) {
				/*
				 * 解析数据，显示
				 */
				mTrafficOverlay.removeSpecificItems(requestedTileIdList);
				// Stale items of the requested tiles are removed first; when the overlay is
				// hidden, only that removal is redrawn.
				if (!mTrafficOverlay.isVisible()) {
					mMapView.postInvalidate();
					return;
				}
				// Only the requested tiles are reloaded from cache, not every screen tile.
				ArrayList<BaseTile> cachedTileList = TrafficTile
						.getCachedTiles(this, requestedTileIdList);
				if (cachedTileList != null) {
					addToOverlay(cachedTileList);
				}
				mMapView.postInvalidate();
			}
		}
	}

	/********************************************************************************
	 * 图层<br><br>
	 * 添加图层tile缓存的topic点<br><br>
	 * 
	 * @param requestedTileIdList
	 *            请求的一些TileId 如："1","2",("0",()->(0,0),(1,0))
	 ********************************************************************************/
	public void addLayerTopic(int layerId, ArrayList<String> requestedTileIdList) {
		// -1 means no layer is selected.
		if (layerId == -1)
			return;
		ArrayList<String> tiles = mMapView.getScreenTiles();
		if (tiles != null) {
			/*
			 * 解析数据，显示
			 */
			if (mPointOverlay == null
					|| mMapView.getZoomLevel() < mPointOverlay.mMinZoom) {
				// With no point overlay, or a zoom below its minimum, there is nothing to show.
				return;
			}
			// Items are removed from mPointOverlay, while addOverlayItem adds to whatever overlay
			// the map view returns for layerId.
			mPointOverlay.removeSpecificItems(requestedTileIdList);
			ArrayList<Tile> cacheTiles = LayerList
					.getCachedTiles(this, layerId, requestedTileIdList);
			if (cacheTiles != null) {
				addOverlayItem(cacheTiles, layerId);
			}
			mMapView.postInvalidate();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		switch (msg.what) {
		/*
		 * 显示交通数据
		 */
		case WHAT_SHOW_TOPIC:
			// When traffic is visible, the report button is shown and cached topics load for every
			// screen tile. All ids in tileIdsQueried then go in one server query with a fixed
			// pipe-separated list of data layer ids. Otherwise the button is hidden.
			if (mTrafficOverlay.isVisible()) {
				mActivity.mReportButton.setVisibility(View.VISIBLE);
				ArrayList<String> tileIds = mMapView.getScreenTiles();
				if (tileIds != null) {

					ArrayList<BaseTile> cachedTileList = TrafficTile
							.getCachedTiles(this, tileIds);
					if (cachedTileList != null) {
						addToOverlay(cachedTileList);
					}
					if (tileIdsQueried.size() > 0) {
						String dataLayerIds = "1040" + "|" + "1050" + "|" + "1055" + "|" + "1060";
						
						SnsWithMessage.getInstance(mMapView.getContext())
								.queryTrafficTopic(tileIdsQueried,dataLayerIds);
					}

					mMapView.postInvalidate();
				}
				break;
			}else {
				mActivity.mReportButton.setVisibility(View.GONE);
				mActivity.mMapContainer.postInvalidate();
				break;
			}
		/*
		 * 显示图层数据
		 */
		case WHAT_SHOW_LAYER_TOPIC:
			if (mMapView.getScreenTiles() != null) {
				List<String> tiles = mMapView.getScreenTiles();
				int layerId = msg.arg1;
				List<ArrayList<String>> tileListQueried = new ArrayList<ArrayList<String>>();
				// A fresh list is assigned before the cache lookup, so any ids it holds afterwards
				// belong to this pass; if there are any, they go to queryLayerList as one batch
				// with the layer id as a string.
				mTileIdsQueried = new ArrayList<String>();

				ArrayList<Tile> cacheTiles = LayerList.getCachedTiles(this,
						layerId, tiles);

				/*
				 * 把缓存瓦片里的Topic添加到图层
				 */
				if (cacheTiles != null) {
					addOverlayItem(cacheTiles, layerId);
				}
				if (mTileIdsQueried.size() > 0) {
					tileListQueried.add((ArrayList<String>) mTileIdsQueried);
				}
				if (tileListQueried.size() > 0) {
					SnsWithMessage.getInstance(mMapView.getContext())
							.queryLayerList(tileListQueried,
									String.valueOf(layerId));
				}
				mMapView.postInvalidate();
			}
			break;
		}
	}

	/********************************************************************************
	 * 交通<br><br>
	 * 往交通图层上添加topic点<br><br>
	 ********************************************************************************/
	private void addToOverlay(ArrayList<BaseTile> cachedTileList) {
		for (BaseTile tile : cachedTileList) {
			// Tiles already on the overlay are skipped, so topics are not duplicated; otherwise
			// leftover items for that tile are cleared before its topics are added.
			if (mTrafficOverlay.contains(tile.getTileId())) {
				continue;
			}
			mTrafficOverlay.removeSpecificItem(tile.getTileId());
			ArrayList<Topic> topicList = tile.getTopicList();
			if (topicList.size() == 0) {
				continue;
			}
			for (Topic topic : topicList) {
				// Each topic is cast to TrafficTopic, so the traffic cache must hold only that
				// type or a ClassCastException follows.
				TrafficOverlayItem item = new TrafficOverlayItem(mMapView
						.getContext(), (TrafficTopic) topic, new GeoPoint(
						topic.getX(), topic.getY()), tile.getTileId());
				mTrafficOverlay.addItem(item);
			}
		}
	}

	/********************************************************************************
	 * 图层<br><br>
	 * 往图层overlay上添加topic点<br><br>
	 ********************************************************************************/
	private void addOverlayItem(ArrayList<Tile> cachedTiles, int layerId) {
		// When the map view has no overlay for layerId, nothing is added; tiles with a null or
		// empty topic list are skipped.
		PointOverlay overlay = (PointOverlay) mMapView.getOverlay(layerId);
		if (overlay != null) {
			for (Tile tile : cachedTiles) {
				if (overlay.contains(tile.mTileId)) {
					continue;
				}
				overlay.removeSpecificItem(tile.mTileId);
				if (tile.mTopicList == null
						|| tile.mTopicList.size() == 0) {
					continue;
				}
				for (com.autonavi.minimap.layer.cache.Topic topic : tile.mTopicList) {
					PointOverlayItem item = new PointOverlayItem(mMapView
							.getContext(), (com.autonavi.minimap.layer.cache.Topic) topic,
							new GeoPoint(topic.mX, topic.mY),
							tile.mTileId, layerId, overlay.mLayerName);
					overlay.addItem(item);
				}
			}
		}
	}

	public TrafficOverlay getTrafficOverlay() {
		return mTrafficOverlay;
	}

	/*
	 * add tileIds which already queried.
	 */
	public void addQueriedTileId(String tileId) {
		// The contains check keeps each tile id in the list only once.
		if (!tileIdsQueried.contains(tileId)) {
			tileIdsQueried.add(tileId);
		}
	}

	public void registerReceiver(IntentFilter intentFilter) {
		// Only adds the two parse-completed actions to the caller's filter; registering the
		// receiver is left to the caller.
		intentFilter
				.addAction("com.autonavi.minimap.sns.snsinterface.PARSE_TRAFFIC_TILE_COMPLETED");
		intentFilter.addAction("com.autonavi.minimap.sns.snsinterface.PARSE_LAYER_TILE_COMPLETED");
	}

	/**
	 * 上报延时处理
	 * @param geoPoint
	 */
	public void dealDelayedReport(GeoPoint geoPoint, int type) {
		// A non-positive type or a null point returns before any toast or state change.
		if (type <= 0) {
			return;
		}
		
		if (geoPoint == null) {
			return;
		}

		if (geoPoint == null) {
			return;
		}	

		ToastUtil.makeToast(mActivity, mActivity.getString(R.string.delayed_report), 0).show();

		String tileId = mActivity.getTileId(geoPoint.x, geoPoint.y);

		SharedPreferences.Editor editor = mSharedPreferences.edit();
		BaseTile tile = TrafficTile.getSingleTile(tileId);
		// Stores the current traffic overlay visibility under traffic_ugc.
		editor.putBoolean("traffic_ugc", mTrafficOverlay.isVisible());
		// Backdates the tile's last active time to one hour minus one minute ago: now − 3,600,000
		// + 60,000 = now − 3,540,000 ms.
		tile.setLastActiveTime((System.currentTimeMillis() - 60*60*1000)
				+ 60*1000);
		editor.commit();
		// An immediate WHAT_SHOW_TOPIC reloads traffic from cache without the debounce.
		this.sendMessage(this.obtainMessage(WHAT_SHOW_TOPIC));
	}
	
	public void setPointOverlay(LayerItem layerItem, TagItem tagItem){
		// The previous overlay is emptied and taken off the map first, so at most one point layer
		// stays in the overlay list; a null layer or tag then leaves none.
		if(mPointOverlay!=null){
			mPointOverlay.clear();
			mMapView.getOverlays().remove(mPointOverlay);
		}
		if (layerItem == null || tagItem == null ) {
			mPointOverlay = null;
			return;
		}
		mPointOverlay = new PointOverlay(mActivity,
				mMapView,new BitmapDrawable(mActivity.getResources(),
						mImageLoader.loadBitmap(tagItem.mTagIcon)), layerItem.mIconId);
		mPointOverlay.setWebIconDrawable(layerItem.mIconId, tagItem.mTagIcon);
		// Integer.valueOf throws NumberFormatException when mLayerId is not numeric.
		mPointOverlay.mLayerId = Integer
				.valueOf(layerItem.mLayerId);
		mPointOverlay.mMinZoom = layerItem.mMinZoom;
		mPointOverlay.mMaxZoom = layerItem.mMaxZoom;
		mPointOverlay.mBestZoom = layerItem.mBestZoom;
		mPointOverlay.mBestX = layerItem.mBestX;
		mPointOverlay.mBestY = layerItem.mBestY;
		mPointOverlay.mSingleUrl = layerItem.mSingleUrl;
		mPointOverlay.mPolyUrl = layerItem.mPolyUrl;
		mPointOverlay.mBannerUrl = layerItem.mBannerUrl;
		mPointOverlay.mType = layerItem.mType;
		mPointOverlay.setOverlayEventListener(mActivity.mPointOverlayListener);
		mPointOverlay.setOverlayDetailsEventListener(mActivity.mDetailsEventListener);
		mPointOverlay.mLayerName = tagItem.mName;
		mPointOverlay.setVisible(true);
		/*
		 * 加载图层的横幅页面
		 */
		mActivity.mBannerView.loadUrl(mPointOverlay.mBannerUrl);
		
		// The first load of the new layer is posted without the one-second delay; this method does
		// not add the overlay to getOverlays(), which initOverlay and bindOverlayToMap do.
		Message msg = this.obtainMessage(WHAT_SHOW_LAYER_TOPIC);
		msg.arg1 = mPointOverlay.mLayerId;
		this.sendMessage(msg);
		clearShowFlag("");
	}
	
	/*
	 * 重新初始化覆盖物，并绑定到地图
	 */
	public void initOverlay(){
		if(mPointOverlay!=null){
			// add2Native runs before the overlay is added to the map's overlay list and given the
			// map view.
			mPointOverlay.add2Native(mMapView);
			mMapView.getOverlays().add(mPointOverlay);
			mPointOverlay.setMapView(mMapView);
		}
	}
	
	/*
	 * 清理图层后重新把数据绑定到地图
	 */
	public void bindOverlayToMap() {
		if (mPointOverlay != null) {
			// Unlike initOverlay, this empties the overlay's items and skips add2Native before
			// adding it back to the list.
			mPointOverlay.clear();
			mMapView.getOverlays().add(mPointOverlay);
			mPointOverlay.setMapView(mMapView);
		}
	}
	
	public void clearShowFlag(String chosedLayer) {
		// An empty layer name makes this a no-op.
		if (chosedLayer.equals("")) {
			return;
		}
		// For any non-empty name, this hides the banner and report button, hides and clears the
		// traffic overlay, and stores its now-false visibility under traffic_ugc.
		mActivity.mBannerView.setVisibility(View.GONE);
		if (LAYER_TRAFFIC_UGC.equals(LAYER_TRAFFIC_UGC)) {
			mActivity.mReportButton.setVisibility(View.GONE);
			this.mTrafficOverlay.setVisible(false);
			SharedPreferences.Editor edit = mActivity.getSharedPreferences("SharedPreferences",
					0).edit();
			edit.putBoolean("traffic_ugc", mTrafficOverlay.isVisible());
			edit.commit();
			this.mTrafficOverlay.clear();
		} else {
			MapActivity.bLocationLayer = false;
			SharedPreferences.Editor edit = mActivity.getSharedPreferences("SharedPreferences",
					0).edit();
			edit.putBoolean("locationlayer",MapActivity.bLocationLayer);
			edit.commit();
		}
	}
}
