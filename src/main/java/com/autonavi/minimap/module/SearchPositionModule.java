/*
 * Runs a paged place search and delivers the filled result through the module's handler. A
 * PositionSearchResult is either passed in or created on demand. Before each request it is stamped
 * with the current keyword and page, then handed to the responsor as its parse target.
 * startAssQuestTask cancels any earlier provider. It then either builds a requestor from the
 * keyword and the shared MapStatic city code or map rectangle, or uses one supplied by the caller.
 * Success posts message 1001 with the result object, failure posts 1002 with the base class error
 * text, and both close the progress bar.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.graphics.Rect;
import android.os.Message;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssPositionSearchRequestor;
import com.autonavi.minimap.protocol.ass.AssPositionSearchResponsor;

public class SearchPositionModule extends BaseModule implements MNNetDataCallBack {
	/**
	 * Shared with the caller: the responsor writes into this object, and getPositionSearchResult
	 * returns the same instance.
	 */
	PositionSearchResult position_search_result;

	private String mSearchName = null;

	final int SHOW_NUM_ONCE = 10;// 每次显示结果的条目个数

	private int mPage;// 第几页

	private Rect mMapRect;

	public SearchPositionModule(Context context) {
		super(context);
	}

	public SearchPositionModule(Context context, String searchName, int page) {
		super(context);

		mSearchName = searchName;
		mPage = page;

		setProgessMessage("正在搜索:", mSearchName);
	}

	/**
	 * position_result must be non-null, because it is written to at once.
	 */
	public SearchPositionModule(Context context, String searchName, int page, PositionSearchResult position_result) {
		super(context);

		mSearchName = searchName;
		mPage = page;

		position_search_result = position_result;

		position_search_result.setSearchName(mSearchName);
		position_search_result.setCurPoiPage(mPage);
		setProgessMessage("正在搜索:", mSearchName);
	}

	private void newPositionSearchResult() {
		position_search_result = new PositionSearchResult();
		position_search_result.setSearchName(mSearchName);
		setProgessMessage("正在搜索:", mSearchName);
		position_search_result.setCurPoiPage(mPage);
	}

	/**
	 * A null argument is ignored and the current result is kept, still carrying its old keyword
	 * and page.
	 */
	public void setPositionSearchResult(PositionSearchResult positionSearchResult) {
		if (positionSearchResult != null) {
			position_search_result = positionSearchResult;
			position_search_result.setSearchName(mSearchName);
			position_search_result.setCurPoiPage(mPage);
		}
	}

	public PositionSearchResult getPositionSearchResult() {
		return position_search_result;
	}

	/**
	 * 启动网络请求线程
	 */
	public void startAssQuestTask(Requestor requestor, int searchType) {
		startAssQuestTask(requestor, searchType, false);
	}

	/**
	 * 启动网络请求线程
	 */
	public void startAssQuestTask(Requestor requestor, int searchType, boolean isVoiceSearch) {
		// 停止之前的网络线程
		if (netDataProvider != null) {
			// Unlike the bus module, a running request is always replaced rather than kept.
			cancelNetwork();
		}
		AssPositionSearchResponsor rsp = new AssPositionSearchResponsor();
		AssPositionSearchRequestor assRequestor;
		if (requestor == null) {
			assRequestor = new AssPositionSearchRequestor();
			if (mSearchName != null) {
				assRequestor.setName(mSearchName);// 关键字
			}
			// A non-empty city code wins: the search is limited to that city, city suggestions are
			// turned off and mMapRect is cleared. Only when there is no city code is the visible
			// map rectangle sent instead.
			if (MapStatic.cityCode != null && MapStatic.cityCode.length() != 0) {// 如果有城市编码，则查询城市范围内
				mMapRect = null;
				assRequestor.setCityCode(MapStatic.cityCode);
				assRequestor.setCitySuggestionEnable(false);
			} else {
				mMapRect = MapStatic.mMapRect;
				assRequestor.setGeoobj(mMapRect);// 地图范围
			}
			assRequestor.setSize(SHOW_NUM_ONCE);// 每页结果数
			assRequestor.setPage(mPage);// 第几页
		} else {
			// A caller-built requestor is used as it is, apart from the search type and voice flag
			// set below. It must be an AssPositionSearchRequestor, or the cast throws
			// ClassCastException.
			assRequestor = (AssPositionSearchRequestor) requestor;
		}

		if (position_search_result == null) {
			newPositionSearchResult();
		} else {
			position_search_result.setSearchName(mSearchName);
			position_search_result.setCurPoiPage(mPage);
		}
		// These two are set on both paths, so they override whatever a caller-supplied requestor
		// held.
		assRequestor.setSearchType(searchType);
		assRequestor.setVoiceSearch(isVoiceSearch);
		
		

		rsp.setNetResultParse(position_search_result);

		// 初始化MNAssDataProvider
		netDataProvider = new MNAssDataProvider(mContext);
		netDataProvider.setRequestor(assRequestor);
		netDataProvider.setResponseor(rsp);
		netDataProvider.setNetDataCallBack(this);
		createProgressBar();
		netDataProvider.start();
	}

	@Override
	public void onNetCanceled(Requestor requestor) {

	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor responsor) {
		Message m = mHandler.obtainMessage(1002, getErrorMessage());
		mHandler.sendMessage(m);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor responsor) {

		Message m = mHandler.obtainMessage(1001);
		m.obj = position_search_result;
		mHandler.sendMessage(m);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor responsor, int total, int curPos) {

	}

	public void setPage(int page) {
		mPage = page;
	}

	public int getPage() {
		return mPage;
	}
}
