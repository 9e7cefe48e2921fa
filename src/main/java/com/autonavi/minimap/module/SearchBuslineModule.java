/*
 * Runs one paged bus search over the network and reports the outcome through the module's handler.
 * The caller builds the module with a keyword, a city code, a page and optionally a result object
 * to reuse, may adjust page and type through the setters, and then calls startQuestTask. That
 * method fills a requestor and points a responsor at the shared result, so parsing writes into
 * that object. It then starts the provider with this module as callback. A received reply posts
 * message 1001 carrying the result, a failed one posts 1002 with the responsor's error text, and
 * both close the progress bar.
 */
package com.autonavi.minimap.module;

import android.content.Context;
import android.os.Message;

import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.protocol.MNNetDataCallBack;
import com.autonavi.minimap.protocol.Requestor;
import com.autonavi.minimap.protocol.Responsor;
import com.autonavi.minimap.protocol.ass.AssBuslineSearchRequestor;
import com.autonavi.minimap.protocol.ass.AssBuslineSearchResponsor;
import com.autonavi.minimap.util.ConfigerHelper;

/**
 * 公交查询
 * 
 */
public class SearchBuslineModule extends BaseModule implements MNNetDataCallBack {
	private String mCityCode;

	private BusLineSearchResult busline_result;// 公交查询结果
	private String mSearchName;// 查询名称
	public static final int SHOW_NUM_ONCE = 10;// 每次显示结果的条目个数
	private int mPage;// 第几页
	/**
	 * Sent as the request type. It stays 0, the value of Busline_Line, until setType is called
	 * with one of the three constants below.
	 */
	private int mType;

	private void newBusLineResult() {
		busline_result = new BusLineSearchResult();
		busline_result.setCityCode(mCityCode);
		busline_result.setSearchName(mSearchName);
	}

	public SearchBuslineModule(Context context, String searchName, String cityCode, int page, BusLineSearchResult result) {
		super(context);

		mSearchName = searchName;
		mCityCode = cityCode;
		mPage = page;

		busline_result = result;
	}

	/**
	 * 启动网络请求线程
	 */
	public void startQuestTask() {
		// A request that is still running and not canceled is left alone, so calling this twice
		// only shows the dialog again instead of starting a second fetch.
		if (netDataProvider != null && netDataProvider.isRunning() && !netDataProvider.isCanceled()) {// 如果当前有网络访问，直接显示
			if (mProgressDialog != null) {
				mProgressDialog.show();
			}
		} else {
			destroyProgressBar();
			AssBuslineSearchRequestor requestor = new AssBuslineSearchRequestor();
			requestor.setCityCode(mCityCode);// 城市编码
			requestor.setName(mSearchName);// 关键字
			requestor.setSize(SHOW_NUM_ONCE);// 每页结果数
			requestor.setPage(mPage);// 第几页
			requestor.setType(mType);

			AssBuslineSearchResponsor rsp = new AssBuslineSearchResponsor();
			// The result is reused when present, so the caller keeps one object across pages. Its
			// city and keyword are refreshed to match this request.
			if (busline_result == null) {
				newBusLineResult();
			} else {
				busline_result.setCityCode(mCityCode);
				busline_result.setSearchName(mSearchName);
			}
			rsp.setNetResultParse(busline_result);
			// 初始化MNAssDataProvider
			netDataProvider = new MNAssDataProvider(mContext);
			netDataProvider.setRequestor(requestor);
			netDataProvider.setResponseor(rsp);
			netDataProvider.setNetDataCallBack(this);
			netDataProvider.setBaseUrl(ConfigerHelper.getInstance(mContext).getKeyValue(ConfigerHelper.Ass_Url_Key));
			createProgressBar();
			netDataProvider.start();
		}
	}

	@Override
	public void onNetCanceled(Requestor requestor) {

	}

	@Override
	public void onNetDataError(Requestor requestor, Responsor responsor) {
		Message m = mHandler.obtainMessage(1002, responsor.getErrorDesc());
		mHandler.sendMessage(m);
		destroyProgressBar();
	}

	@Override
	public void onNetDataFinished(Requestor requestor) {

	}

	@Override
	public void onNetDataReceived(Requestor requestor, Responsor responsor) {
		Message m = mHandler.obtainMessage(1001);
		// The responsor has already parsed into busline_result, so that same object is sent rather
		// than anything read from responsor.
		m.obj = busline_result;
		mHandler.sendMessage(m);
		destroyProgressBar();
	}

	@Override
	public void onNetProcess(Requestor requestor, Responsor responsor, int total, int curPos) {

	}

	public void setPage(int page) {
		mPage = page;
	}

	public static final int Busline_Line = 0;
	public static final int Busline_station = 1;
	public static final int Busline_both = 2;

	public void setType(int type) {
		mType = type;
	}

}
