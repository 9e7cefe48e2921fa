/*
 * Runs map searches for a search dialog and routes each reply to the right screen or chooser.
 * Keyword, category and page requests go through SearchPositionModule, and each one fills the
 * shared position_search_result. One of three Handlers reads that result when the module posts
 * 1001 for a reply or 1002 for an error. Depending on the reply, the keyword flow locates a city,
 * offers suggestion dialogs, shows POI or bus-line results, or picks start and end POIs and starts
 * a BusRouteModule request. Chooser dialogs write their choice back into mKeyword, mStartPoi or
 * mEndPoi and post the internal codes 1008, 1009 or 1010 to mHandlerKeyWord to continue the flow.
 */
package com.autonavi.minimap.search.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.autonavi.amap.MapStatic;
import com.autonavi.amap.R;
import com.autonavi.amap.mapdata.BusLineSearchResult;
import com.autonavi.amap.mapdata.BusPathSearchResult;
import com.autonavi.amap.mapdata.CarPathSearchResult;
import com.autonavi.amap.mapdata.PositionSearchResult;
import com.autonavi.minimap.MapActivity;
import com.autonavi.minimap.base.HistoryCookie;
import com.autonavi.minimap.base.LocationActivity;
import com.autonavi.minimap.data.Bus;
import com.autonavi.minimap.data.BusPaths;
import com.autonavi.minimap.data.CitySuggestion;
import com.autonavi.minimap.data.POI;
import com.autonavi.minimap.map.GeoPoint;
import com.autonavi.minimap.module.BusRouteModule;
import com.autonavi.minimap.module.SearchBuslineModule;
import com.autonavi.minimap.module.SearchPositionModule;
import com.autonavi.minimap.protocol.MNAssDataProvider;
import com.autonavi.minimap.util.DialogUtil;
import com.autonavi.minimap.util.IllegalStringUtil;
import com.autonavi.minimap.util.ToastUtil;
import com.autonavi.minimap.widget.CustomDialog;
import com.autonavi.minimap.widget.ListDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchViewDataProvider {

	/**
	 * Copied into MapStatic.cityCode by each keyword search and by openSearchModule.
	 */
	public String mCityCode;
	public String mCityName;
	/**
	 * Candidate start and end points for a route, filled from the result when the query type is 4.
	 */
	public List<POI> mStartPOIs;
	public List<POI> mEndPOIs;

	final int SHOW_NUM_ONCE = 10;
	private final int PAGE_ID = 2;

	/**
	 * Keyword of the current search. It is trimmed on entry and then rewritten in place by the
	 * suggestion dialogs before a search is re-run.
	 */
	String mKeyword = "";

	/**
	 * Written to the "Distance" preference before each keyword or category request.
	 */
	final int DISTANCE = 0;

	/**
	 * Paged list view that mHandlerPage refreshes. Its map_activity is used when startPageNetwork
	 * has to create a module.
	 */
	SearchResultDialog mListView;
	protected CarPathSearchResult car_path_search_result;
	protected SearchPositionModule position_search_module;
	protected SearchBuslineModule busline_search_module;
	BusRouteModule mbusRouteModule;
	protected PositionSearchResult position_search_result;
	protected BusPathSearchResult bus_path_search_result;
	protected BusLineSearchResult busline_search_result;
	private MNAssDataProvider netDataProvider;
	private ArrayList<PositionSearchResult> hisSearchRes;
	private MapActivity map_activity;

	/**
	 * Chooses how results are shown: 1 opens the map view and any other value opens the list view.
	 * The handlers set it just before they call startIntentToResult.
	 */
	private int pageView;
	/**
	 * Static, so it is shared by every instance. When it is non-null, its point becomes
	 * MapStatic.centerPt before a keyword search.
	 */
	public static POI mCenterPoi;
	private SearchBaseDialog searchBaseDialog;

	public PositionSearchResult getPositionSearchResult() {
		return position_search_result;
	}

	/**
	 * Returns null for any index outside 0..size-1 instead of throwing, for example -1 or size.
	 */
	public PositionSearchResult getPositionSearchResultPage(int curpage) {
		if (curpage >= 0 && curpage < hisSearchRes.size())
			return hisSearchRes.get(curpage);			
		else
			return null;
	}

	public void setSearchListView(SearchResultDialog view) {
		mListView = view;
	}

	public void startKeyWordSearch(String keyword) {
		startKeyWordSearch(keyword,false);
	}
	/**
	 * The trimmed keyword is checked in order: illegal characters, then empty, and each failure
	 * shows an error dialog and sends no request. On success the page is set to 1, the global
	 * search state is set, and a non-empty city code is saved under "CityCode" before the request
	 * starts. Any exception is printed and swallowed.
	 */
	public void startKeyWordSearch(String keyword,boolean isVoiceSearch) {
		resetResult();
		mKeyword = keyword.trim();

		if (IllegalStringUtil.IllegalString(mKeyword)) {
			showDialog(R.string.alert_errortip, R.string.alter_illegal_string);
		} else if (mKeyword.length() == 0) {
			showDialog(R.string.alert_errortip,
					R.string.act_search_error_searchcontempty);
		} else if (IllegalStringUtil.IllegalString(mKeyword)) {
			showDialog(R.string.alert_errortip, R.string.alter_illegal_string);
		} else {
			position_search_result.mCurPoiPage = 1;
			try {
				if (mCenterPoi != null) {
					MapStatic.centerPt = mCenterPoi.mPoint;
				}
				MapStatic.keyword = mKeyword;

				MapStatic.cityCode = mCityCode;
				if (MapStatic.cityCode != null
						&& MapStatic.cityCode.length() > 0) {
					SharedPreferences sharedPreferences = map_activity
							.getSharedPreferences("SharedPreferences",
									Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString("CityCode", MapStatic.cityCode);
					editor.commit();
				}

				startKeywordNetWork(true,isVoiceSearch);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	



	/**
	 * The result object passed in is the one that searches reset and refill. resetResult
	 * dereferences it, so a null here fails on the first keyword or category search.
	 */
	public SearchViewDataProvider(PositionSearchResult searchResult,
			MapActivity mapactivity, SearchBaseDialog searchBaseDlg) {
		this.searchBaseDialog = searchBaseDlg;
		position_search_result = searchResult;
		map_activity = mapactivity;
		hisSearchRes = new ArrayList<PositionSearchResult>();
	}

	/**
	 * Closes open dialogs, saves the distance preference and records MapStatic.keyword in the
	 * keyword history, then clears MapStatic.keywordCode. It reuses the result object after reset,
	 * or creates one if it is null, and starts a request for the current page whose reply goes to
	 * mHandlerKeyWord.
	 */
	void startKeywordNetWork(boolean isFirst,boolean isVoiceSearch) {
		map_activity.clearDialogs(4);
		setDistance(DISTANCE);
		HistoryCookie cookie = new HistoryCookie(map_activity);
		cookie.saveHistory(MapStatic.keyword,HistoryCookie.KeyWord_HistoryCookieTag);
		MapStatic.keywordCode = null;

		if (position_search_result != null) {
			position_search_result.reset();
		} else {
			position_search_result = new PositionSearchResult();
		}

		position_search_module = new SearchPositionModule(map_activity,
				MapStatic.keyword, position_search_result.mCurPoiPage,
				position_search_result);
		position_search_module.setHandler(mHandlerKeyWord);
		position_search_module.startAssQuestTask(null, 0,isVoiceSearch);

	}

	/**
	 * Starts a request only when no module exists, when the module is on another page, or when it
	 * is not running. For example, if mCurPoiPage is 3 and a running module is already on page 3,
	 * nothing is sent. A new module takes its activity from mListView, so setSearchListView must
	 * come first.
	 */
	public void startPageNetwork() {  
		if (position_search_module == null
				|| position_search_module.getPage() != position_search_result.mCurPoiPage
				|| !position_search_module.isRunning()) {
			if (position_search_module == null) {
				position_search_module = new SearchPositionModule(
					mListView.map_activity,
					position_search_result.getSearchName(),
					position_search_result.mCurPoiPage,
					position_search_result);
			} else {
				position_search_module
						.setPage(position_search_result.mCurPoiPage);
			}
			position_search_module.setShowProgress(true);
			position_search_module.setHandler(mHandlerPage);
			position_search_module.startAssQuestTask(null, 0);
		}
	}

	/**
	 * Uses the same "SharedPreferences" file that the city code is stored in.
	 */
	public void setDistance(int Distance) {

		SharedPreferences sharedPreferences = map_activity
				.getSharedPreferences("SharedPreferences",
						Context.MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();

		editor.putInt("Distance", Distance);
		editor.commit();
	}

	/**
	 * A null list means locate the user: the latest GPS point is stored and the app returns to the
	 * root map, or a failure dialog is shown when there is no fix. One city is opened directly,
	 * and several cities go to a chooser. An empty list matches none of the branches and does
	 * nothing.
	 */
	private void onLocate(List<POI> poilist) {

		if (poilist == null) {
			if (LocationActivity.mGpsController != null
					&& LocationActivity.mGpsController.mLocation != null) {
				GeoPoint mGpsPoint = LocationActivity.mGpsController
						.getLatestLocation();
				if (mGpsPoint != null) {
					SharedPreferences sharedPreferences = map_activity
							.getSharedPreferences("SharedPreferences",
									Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();

					// The GPS position is written under "X" and "Y", with 15 under "Z", before
					// goToRootMap runs.
					editor.putInt("X", mGpsPoint.x);
					editor.putInt("Y", mGpsPoint.y);
					editor.putInt("Z", 15);
					editor.commit();
					HistoryCookie cookie = new HistoryCookie(map_activity);
					cookie.saveHistory(mKeyword,HistoryCookie.KeyWord_HistoryCookieTag);
					MapStatic.mSwitchCity = map_activity
							.getString(R.string.LocationMe);

					goToRootMap();
				}

			} else {
				showDialog(R.string.alert_errortip, R.string.ic_loc_fail);
			}
		} else if (poilist != null && poilist.size() == 1) {
			POI poi = poilist.get(0);
			openMapLocate(poi.mPoint, poi.getmName());
		} else if (poilist != null && poilist.size() > 1) {
			showSelectCityDialog(poilist,
					map_activity.getString(R.string.Title_SelectLocate), 0);
		}

	}

	/**
	 * Saves the point under "X" and "Y" with 11 under "Z", records the keyword, and returns to the
	 * root map. Only then does it name the city, center and zoom the map view to level 11, and
	 * show a toast.
	 */
	public void openMapLocate(GeoPoint point, String name) {
		Editor editor = map_activity.mSharedPreferences.edit();

		editor.putInt("X", point.x);
		editor.putInt("Y", point.y);
		editor.putInt("Z", 11);
		editor.commit();

		HistoryCookie cookie = new HistoryCookie(map_activity);
		cookie.saveHistory(mKeyword,HistoryCookie.KeyWord_HistoryCookieTag);

		goToRootMap();
		MapStatic.mSwitchCity = name;
		map_activity.mMapView.getController().setCenter(
				new GeoPoint(point.x, point.y));
		map_activity.mMapView.getController().setZoom(11);
		map_activity.setZoomButtonState(11);

		map_activity.unLock();

		ToastUtil.makeToast(map_activity,
				map_activity.getString(R.string.switch_city_to) + name,
				Toast.LENGTH_LONG).show();
	}

	/**
	 * Handles keyword replies (1001 and 1002) and the internal steps of the route flow. 1008 comes
	 * after a start POI is picked, 1009 after a start suggestion is picked, and 1010 after an end
	 * POI is picked.
	 */
	private Handler mHandlerKeyWord = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				ArrayList<POI> cities = position_search_result
						.getCitySuggestions();

				String[] wordSuggestions = position_search_result
						.getWordSuggestions();
				// Copied into fields because the chooser dialogs and setEndSuggestion read them
				// later, after this message has been handled.
				mStartSuggestion = position_search_result.getStartSuggestions();
				mEndSuggestion = position_search_result.getEndSuggestions();
				mStartOld = position_search_result.getStartOld();
				mEndOld = position_search_result.getEndOld();

				boolean isPrompt = position_search_result.isPrompt();
				int querytype = position_search_result.getQueryType();

				pageView = position_search_result.getSuggestionView();

				// -1 shows the "no result" dialog. Unless a prompt is pending, it then reaches the
				// default branch of the switch below and returns.
				if (querytype == -1)
					DialogUtil.resultNull(map_activity);

				// A prompt always ends handling here. If POI results exist as well, the
				// suggestions get the original keyword appended as a last entry, which redelivers
				// this reply. Without POI results only the suggestions are offered.
				if (isPrompt == true) {
					assert (wordSuggestions.length > 0);
					POI[] pois = position_search_result.getPoiResultsArray();
					if (pois != null && pois.length > 0) {
						// the last entry keeps the original keyword
						String[] mSuggestion = new String[wordSuggestions.length + 1];
						System.arraycopy(wordSuggestions, 0, mSuggestion, 0,
								wordSuggestions.length);
						mSuggestion[wordSuggestions.length] = MapStatic.keyword
								+ "";

						position_search_result.clearWordSuggestions();
						showSelectSuggestionDialogEx(mSuggestion, map_activity
								.getString(R.string.is_find).toString(), 0,
								mHandlerKeyWord);
					}else
					showSelectSuggestionDialog(wordSuggestions,
							map_activity.getString(R.string.is_find), 0);
					return;
				}

				// Type 1 locates a city. Types 2, 3 and 5 go straight to the city suggestions or
				// results below. Type 4 resolves a route, and any other type returns.
				switch (querytype) {
				case 1:
					// Priority: locate the user, then cities. An empty city list shows the
					// results, and a null list shows a network error dialog.
					if (position_search_result.isLocSelf() == true) {
						onLocate(null);
					} else if (cities != null) {
						if (cities.size() > 0) {
							onLocate(cities);
						} else {
							openAroundResultActivity(msg);
						}
					} else {
						new AlertDialog.Builder(map_activity)
								.setTitle(R.string.alert_tip)
								.setMessage(R.string.ic_net_error_noresult)
								.setPositiveButton(R.string.alert_button_confirm,
										null).show();
					}
					return;
				case 2:
				case 3:
				case 5:
					break;
				case 4:
					// With only end suggestions, it goes straight to the end chooser. With start
					// suggestions, the start chooser opens and posts 1009, which leads to
					// setEndSuggestion. With neither, the route points are resolved.
					if (mStartSuggestion == null && mEndSuggestion != null
							&& mEndSuggestion.length > 0) {
						setEndSuggestion();
						return;
					} else {
						if (mStartSuggestion != null
								&& mStartSuggestion.length > 0) {
							showSelectStartSuggestionDialog(mStartSuggestion,
									mStartOld,
									map_activity
											.getString(R.string.Title_SuggestFromto_Start),
									this,
									1009, 0);
							return;
						} else if (mStartSuggestion == null
								&& mEndSuggestion == null) {
							mStartPOIs = position_search_result
									.getStartPOIs();
							mEndPOIs = position_search_result.getEndPOIs();
							mStartPoi = null;
							mEndPoi = null;
							
							// Route type 1 replaces the end list with a single POI named for the
							// user's location. This happens only when a GPS fix exists; otherwise
							// the list from the result stays.
							if(position_search_result
							.getEndTypeForRoute()==1){
								POI endPoi = new POI();
								if (LocationActivity.mGpsController != null
										&& LocationActivity.mGpsController.mLocation != null) {
									endPoi.mPoint = LocationActivity.mGpsController
										.getLatestLocation();
									endPoi.setmName(map_activity.getString(R.string.LocationMe),true);
									mEndPOIs = null;
									mEndPOIs = new ArrayList<POI>();
									mEndPOIs.add(endPoi);
								}
							}
							
							if(position_search_result
							.getStartTypeForRoute()==1){
								POI startPoi = new POI();
								if (LocationActivity.mGpsController != null
										&& LocationActivity.mGpsController.mLocation != null) {
									startPoi.mPoint = LocationActivity.mGpsController
										.getLatestLocation();
									startPoi.setmName(map_activity.getString(R.string.LocationMe),true);
									mStartPOIs = null;
									mStartPOIs = new ArrayList<POI>();
									mStartPOIs.add(startPoi);
								}
							}
							
							// A null start list leaves mStartPoi null, so searchCarBusEx will show
							// the "no start" dialog. More than one start opens a chooser that
							// posts 1008.
							if (mStartPOIs == null) {
								setEndPoiOfRoute();
							} else if (mStartPOIs.size() == 1) {
								mStartPoi = mStartPOIs.get(0);
								setEndPoiOfRoute();
							} else {
								handleSelectPoi(
										mStartPOIs,
										map_activity
												.getString(R.string.Title_SetStart),
										this,
										1008);
							}
							return;
						}
					}
					// Reached when the suggestion arrays are non-null but empty. For example,
					// start null and end of length 0 fail both returns, so flow continues to the
					// city suggestions below.
					break;
				default:
					return;
				}

				// offer the cities with matches, otherwise show the results directly
				ArrayList<CitySuggestion> cs = position_search_result
						.getCitySuggestion();
				if (cs != null && cs.size() > 0) {
					// The title is a fixed literal, not a string resource.
					showCitySugesstionDlg(cs, "在以下城市找到相关");
				} else {
					openAroundResultActivity(msg);
				}
				break;
			case 1002:
				// msg.obj must be non-null here, because its toString() is called.
				DialogUtil.resultError(map_activity, msg.obj.toString());
				if (position_search_module != null)
					position_search_module.cancelNetwork();
				break;
			case 1008:
				setEndPoiOfRoute();
				break;
			case 1009:
				setEndSuggestion();
				break;
			case 1010:
				startIntentForFromToActivity(mStartPoi, mEndPoi);
				break;
			default:
				break;
			}
		}

		// Forwards explicitly to the outer method: inside this anonymous class, an unqualified
		// setEndSuggestion() resolves to this private method.
		private void setEndSuggestion() {
			SearchViewDataProvider.this.setEndSuggestion();
		}
	};

	public String[] mStartSuggestion = null;
	public String[] mEndSuggestion = null;

	public String mStartOld = null;
	public String mEndOld = null;

	public POI mStartPoi = null;
	public POI mEndPoi = null;

	/**
	 * Re-runs the keyword search on page 1 with the current mKeyword. Unlike startKeyWordSearch,
	 * it does not validate the keyword or save "CityCode".
	 */
	public void openSearchModule() {
		position_search_result.mCurPoiPage = 1;
		try {
			if (mCenterPoi != null) {
				MapStatic.centerPt = mCenterPoi.mPoint;
			}
			MapStatic.keyword = mKeyword;
			MapStatic.cityCode = mCityCode;

			setDistance(DISTANCE);
			startKeywordNetWork(false,false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Several ends open a chooser that posts 1010. One end is used directly. A null or empty list
	 * leaves mEndPoi null, which leads to the "no end" dialog.
	 */
	private void setEndPoiOfRoute() {
		if (mEndPOIs != null && mEndPOIs.size() > 1) {
			handleSelectPoi(mEndPOIs,
							map_activity
									.getString(R.string.Title_SetEnd),
							mHandlerKeyWord,
							1010);
		} else if (mEndPOIs != null && mEndPOIs.size() == 1) {
			mEndPoi = mEndPOIs.get(0);
			startIntentForFromToActivity(mStartPoi, mEndPoi);
		} else {
			mEndPoi = null;
			startIntentForFromToActivity(mStartPoi, mEndPoi);
		}
	}

	public String[] history_array = null;
	public String[] input_suggest_array = null;
	
	/**
	 * Priority order: POI results, then bus lines, then word suggestions, then the "no result"
	 * dialog. For example, poiTotal 0 with one bus line opens that line directly, while two lines
	 * open the normal result view.
	 */
	private void openAroundResultActivity(Message msg) {

		POI[] mPoiResults = position_search_result.getPoiResultsArray();
		Bus[] mLineResults = position_search_result.getBusResults();
		String[] wordSuggestions = position_search_result.getWordSuggest();
		pageView = position_search_result.getSuggestionView();

		int poiTotal = position_search_result.getPoiTotalSize();
		int lineSize = position_search_result.getBusSize();
		int lineTotal = position_search_result.getBusTotalSize();

		int pageCount = (lineTotal + this.SHOW_NUM_ONCE)
				/ this.SHOW_NUM_ONCE;

		if ((mPoiResults != null && poiTotal > 0)
				|| (mLineResults != null && lineSize != 0)) {
			if (mPoiResults != null && poiTotal > 0) {
				startIntentToResult();
			} else if (mLineResults != null && lineSize > 0) {
				// The city code that came back with the bus results replaces the global one and is
				// saved when it is non-empty.
				String city_code = position_search_result.getCityCode();
				MapStatic.cityCode = city_code;
				if (city_code != null && city_code.length() > 0) {
					SharedPreferences sharedPreferences = map_activity
							.getSharedPreferences("SharedPreferences",
									Context.MODE_PRIVATE);
					Editor editor = sharedPreferences.edit();
					editor.putString("CityCode", city_code);
					editor.commit();
				}

				if (mLineResults.length != 1) {
					startIntentToResult();
				} else {
					startIntentToBusResult(new Intent());
				}
			}
		} else if (wordSuggestions != null && wordSuggestions.length > 0) {

			startIntentToResult();
		} else {
			DialogUtil.resultNull(map_activity);
		}
	}

	/**
	 * Wraps the first bus line into a new result, focused at index 0 and named after the keyword,
	 * with type 1. It is set on the activity as well as passed in the intent.
	 */
	private void startIntentToBusResult(final Intent intent) {
		busline_search_result = new BusLineSearchResult();
		busline_search_result.addBusLine(position_search_result.getBusResults()[0], true);
		busline_search_result.setFocusBusLineIndex(0);
		busline_search_result.setSearchName(MapStatic.keyword);
		intent.putExtra("busline", busline_search_result);
		intent.putExtra("type", 1);
		if (searchBaseDialog != null) {
			searchBaseDialog.dismissViewDlg();
		}
		map_activity.busline_search_result = busline_search_result;
		map_activity.showBuslineView(intent);
	}

	private void startIntentToResult() {
		if (pageView == 1) {
			showPoiInMap();
		} else {
			showPoiInList();
		}
	}

	/**
	 * End suggestions open the end chooser. Otherwise, if start suggestions exist, the search is
	 * re-run with the keyword already rewritten by the start chooser. With neither, nothing
	 * happens.
	 */
	private void setEndSuggestion() {
		if (mEndSuggestion != null
				&& mEndSuggestion.length > 0) {
			showSelectEndSuggestionDialog(mEndSuggestion, mEndOld,
			map_activity
			.getString(R.string.Title_SuggestFromto_End),0);
		} else if (mStartSuggestion != null
				&& mStartSuggestion.length > 0) {
			openSearchModule();
		}
	}

	
	
	/**
	 * On 1001, msg.obj replaces bus_path_search_result, so it must be a BusPathSearchResult. An
	 * empty or null path set shows the "no bus" dialog.
	 */
	public Handler mHandlerBusRoute = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:

				bus_path_search_result = (BusPathSearchResult)msg.obj;
				BusPaths mBusPathsResults = null;

				mBusPathsResults = bus_path_search_result.getBusPathsResult();
				pageView = bus_path_search_result.getSuggestionView();

				if (mBusPathsResults != null && mBusPathsResults.mPathNum > 0) {
					if (pageView == 1)
						showBusLineInMap();
					else
						showBusLineInList();
				} else {
					new AlertDialog.Builder(map_activity)
							.setTitle(R.string.alert_errortip)
							.setMessage(R.string.act_fromto_error_nonebus)
							.setPositiveButton(R.string.alert_button_confirm,
									null).show();
				}
				break;
			case 1002:
				DialogUtil.resultError(map_activity, msg.obj.toString());
				// Relies on mbusRouteModule having been created by searchCarBusEx before the
				// request.
				mbusRouteModule.cancelNetwork();
				break;
			default:
				break;
			}
		}

		// Same as showBusLineInMap, except that "isList" is set to true.
		private void showBusLineInList() {
			if (searchBaseDialog != null) {
				searchBaseDialog.dismissViewDlg();
			}

			Intent i = new Intent(map_activity, MapActivity.class);
			i.putExtra("BusPathSearchResult", bus_path_search_result);
			i.putExtra("isList", true);
			map_activity.showFromToView(i);
		}

	};

	private void startIntentForFromToActivity(POI startpoint, POI endpoint) {
		searchCarBusEx(startpoint, endpoint);
	}

	/**
	 * Checks run in order: missing start, missing end, then identical coordinates, which are
	 * compared exactly on x and y. Each failure shows a dialog and sends no request. The route
	 * result is reused after reset, or created if it is null.
	 */
	private void searchCarBusEx(POI startpoi, POI endpoi) {
		if (startpoi == null)
			new AlertDialog.Builder(map_activity)
					.setTitle(R.string.alert_tip)
					.setMessage(R.string.act_fromto_error_nonestart)
					.setPositiveButton(R.string.alert_button_confirm, null)
					.show();
		else if (endpoi == null)
			new AlertDialog.Builder(map_activity)
					.setTitle(R.string.alert_tip)
					.setMessage(R.string.act_fromto_error_noneend)
					.setPositiveButton(R.string.alert_button_confirm, null)
					.show();
		else if (startpoi.mPoint.x == endpoi.mPoint.x
				&& startpoi.mPoint.y == endpoi.mPoint.y)
			new AlertDialog.Builder(map_activity)
					.setTitle(R.string.alert_tip)
					.setMessage(R.string.act_frposconfirm_error_sampleposition)
					.setPositiveButton(R.string.alert_button_confirm, null)
					.show();
		else {
			if (bus_path_search_result == null) {
				bus_path_search_result = new BusPathSearchResult();
			}
			bus_path_search_result.reset();

			mbusRouteModule = new BusRouteModule(map_activity, startpoi,
					endpoi, 0, bus_path_search_result);
			mbusRouteModule.setHandler(mHandlerBusRoute);
			mbusRouteModule.startQuestTask();
		}
	}

	

	public void showBusLineInMap() {
		if (searchBaseDialog != null) {
			searchBaseDialog.dismissViewDlg();
		}

		Intent i = new Intent(map_activity, MapActivity.class);
		i.putExtra("BusPathSearchResult", bus_path_search_result);
		map_activity.showFromToView(i);
	}

	/**
	 * Searches by MapStatic.cateName and sets MapStatic.keyword to null. It also clears the
	 * dialogs in front of the current one. Replies go to mHandlerArround.
	 */
	public void startCategoryNetWork() {
		resetResult();
		map_activity.clearDialogs(4);
		map_activity.search_manager.clearCurDlgFrontDlgs();
		setDistance(DISTANCE);

		MapStatic.keyword = null;

		if (position_search_result != null) {
			position_search_result.reset();
		} else {
			position_search_result = new PositionSearchResult();
		}

		position_search_module = new SearchPositionModule(map_activity,
				MapStatic.cateName, position_search_result.mCurPoiPage,
				position_search_result);
		position_search_module.setHandler(mHandlerArround);
		position_search_module.startAssQuestTask(null, 0);
	}

	/**
	 * The view is chosen by count: a total of exactly 1 opens the map, and any other total,
	 * including 0 with word suggestions, opens the list.
	 */
	private Handler mHandlerArround = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:

				POI[] posElementBuf = position_search_result
						.getPoiResults(position_search_result.mCurPoiPage);
				String[] wordSuggestions = position_search_result
						.getWordSuggest();

				int itemTotal = position_search_result.getPoiTotalSize();
				if (itemTotal == 1) {
					pageView = 1;
				} else {
					pageView = 0;
				}

				if (posElementBuf != null && itemTotal > 0) {
					startIntentToResult();
				} else if (wordSuggestions != null && wordSuggestions.length > 0) {

					startIntentToResult();
				} else {
					DialogUtil.resultNull(map_activity);
				}
				break;
			case 1002:
				DialogUtil.resultError(map_activity, msg.obj.toString());
				if (position_search_module != null)
					position_search_module.cancelNetwork();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only refreshes mListView for the page in mCurPoiPage. It never opens a new view.
	 */
	private Handler mHandlerPage = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				POI[] posElementBuf = position_search_result
						.getPoiResults(position_search_result.mCurPoiPage);

				int itemTotal = position_search_result.getPoiTotalSize();

				if (posElementBuf != null && itemTotal > 0)
					mListView.setData();
				else {
					DialogUtil.resultNull(mListView.map_activity);
				}
				break;
			case 1002:
				DialogUtil
						.resultError(mListView.map_activity, msg.obj.toString());
				if (position_search_module != null)
					position_search_module.cancelNetwork();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Picking an entry replaces mKeyword and re-runs the search from page 1. The parameter which
	 * is not read.
	 */
	public void showSelectSuggestionDialog(String[] mSuggestion,
			String title, int which) {

		int size = mSuggestion.length;
		String[] SELECT_ACTION = new String[size];
		for (int x = 0; x < size; x++) {
			SELECT_ACTION[x] = mSuggestion[x];
		}
		final String[] F_SELECT_ACTION = SELECT_ACTION;

		final ListDialog ld = new ListDialog(map_activity);
		ld.setDlgTitle(title);

		ListAdapter la = new ArrayAdapter<String>(map_activity,
				R.layout.list_dialog_item_1, SELECT_ACTION);
		ld.setAdapter(la);
		ld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				mKeyword = F_SELECT_ACTION[position];
				openSearchModule();
				ld.dismiss();
			}

		});
		ld.show();
	}
	
	/**
	 * Expects the last entry to be the original keyword appended by mHandlerKeyWord.
	 */
	public void showSelectSuggestionDialogEx(String[] mSuggestion,
			String title, int which, final Handler handler) {

		int size = mSuggestion.length;
		String[] SELECT_ACTION = new String[size];
		for (int x = 0; x < size; x++) {
			SELECT_ACTION[x] = mSuggestion[x];
		}
		final String[] F_SELECT_ACTION = SELECT_ACTION;

		final ListDialog ld = new ListDialog(map_activity);
		ld.setDlgTitle(title);

		ListAdapter la = new ArrayAdapter<String>(map_activity,
				R.layout.list_dialog_item_1, SELECT_ACTION);
		ld.setAdapter(la);
		ld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Posts 1001 to the given handler, which reads the same result again.
				if (position == F_SELECT_ACTION.length-1) {
					// the last entry keeps the original keyword: redeliver the result
					Message msg = handler.obtainMessage(1001);
					msg.sendToTarget();
				} else {
					mKeyword = F_SELECT_ACTION[position];
					openSearchModule();
				}
				ld.dismiss();
			}

		});
		ld.show();
	}

	/**
	 * After rewriting mKeyword, posts the code msg to handler. mHandlerKeyWord passes 1009 so that
	 * the end suggestions follow.
	 */
	public void showSelectStartSuggestionDialog(String[] mSuggestion,
			final String oldstring, String title, final Handler handler,
			final int msg, int which) {

		final String[] F_SELECT_ACTION = mSuggestion;

		final ListDialog ld = new ListDialog(map_activity);
		ld.setDlgTitle(title);

		ListAdapter la = new ArrayAdapter<String>(map_activity,
				R.layout.list_dialog_item_1, mSuggestion);
		ld.setAdapter(la);
		ld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				String newstr = F_SELECT_ACTION[position];
				// oldstring and newstr are quoted before replaceFirst, so '.', '(' , '$' and '\'
				// are taken literally. With keyword "x to y",
				// old "x" and new "z", the result is "z to y".
				mKeyword = mKeyword.replaceFirst(Pattern.quote(oldstring),
						Matcher.quoteReplacement(newstr));

				Message message = new Message();
				message.what = msg;
				handler.sendMessage(message);

				ld.dismiss();
			}

		});

		ld.show();
	}
	
	public void showSelectEndSuggestionDialog(String[] mSuggestion,
			final String oldstring, String title, int which) {
		final String[] F_SELECT_ACTION = mSuggestion;

		final ListDialog ld = new ListDialog(map_activity);
		ld.setDlgTitle(title);

		ListAdapter la = new ArrayAdapter<String>(map_activity,
				R.layout.list_dialog_item_1, mSuggestion);
		ld.setAdapter(la);
		ld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// replace the last occurrence of oldstring by working on reversed strings
				String newstr = F_SELECT_ACTION[position];
				String oldkeystr = mKeyword;
				StringBuffer sb = new StringBuffer(oldstring);
				String oldstr = sb.reverse().toString();
				StringBuffer sb1 = new StringBuffer(newstr);
				newstr = sb1.reverse().toString();
				StringBuffer sb2 = new StringBuffer(oldkeystr);
				oldkeystr = sb2.reverse().toString();
				
				// Replacing the first match in the reversed strings replaces the last match in the
				// keyword. For example, with keyword "a to a", oldstring "a" and newstr "bc", "a
				// ot a" becomes "cb ot a", which reverses to "a to bc". The text is matched
				// literally.
				StringBuffer sb3 = new StringBuffer(oldkeystr.replaceFirst(Pattern.quote(oldstr),
						Matcher.quoteReplacement(newstr)));
				mKeyword = sb3.reverse().toString();
				
				// The search is re-run only if start or end suggestions are non-empty; otherwise
				// the dialog just closes.
				if (mStartSuggestion == null || mStartSuggestion.length <= 0) {
					if (mEndSuggestion == null || mEndSuggestion.length <= 0) {
						ld.dismiss();
						return;
					} else {
						openSearchModule();
					}
				} else {
					openSearchModule();
				}

				ld.dismiss();
			}

		});
		ld.show();
	}

	/**
	 * Each label is the city name followed by its result count in parentheses, for example a name
	 * "A" with 12 results gives "A(12)". Picking a city re-runs with MapStatic.keyword, not
	 * mKeyword.
	 */
	public void showCitySugesstionDlg(final ArrayList<CitySuggestion> cs,
			String title) {

		String[] text = new String[cs.size()];
		for (int i = 0; i < text.length; i++) {
			CitySuggestion item = cs.get(i);
			text[i] = item.name + "(" + item.resultnum + ")";
		}

		final ListDialog ld = new ListDialog(map_activity);
		ld.setDlgTitle(title);
		ListAdapter la = new ArrayAdapter<String>(map_activity,
				R.layout.list_dialog_item_1, text);
		ld.setAdapter(la);
		ld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CitySuggestion item = cs.get(position);
				MapStatic.cityCode = item.citycode;
				startKeywordNetWork(false,false);
				ld.dismiss();
			}

		});
		ld.show();
	}

	/**
	 * Each row binds "name" and "address" to the poiName and poiAddr views. Code 1008 stores the
	 * pick as mStartPoi and any other code stores it as mEndPoi, then the code is posted to
	 * handler.
	 */
	public void handleSelectPoi(final List<POI> pois, String title,
			final Handler handler, final int msg) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();

		for (int i = 0, size = pois.size(); i < size; i++) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("name", pois.get(i).getmName());
			map.put("address", pois.get(i).getmAddr());
			data.add(map);
		}
		SimpleAdapter simpleAdataper = new SimpleAdapter(map_activity, data,
				R.layout.qii_address_selecte_list_item, new String[] { "name",
						"address" }, new int[] { R.id.poiName, R.id.poiAddr });
		final ListDialog ld = new ListDialog(map_activity);
		ld.setDlgTitle(title);
		ld.setAdapter(simpleAdataper);
		ld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (msg == 1008) {
					mStartPoi = pois.get(position);
				} else {
					mEndPoi = pois.get(position);
				}

				Message message = new Message();
				message.what = msg;
				handler.sendMessage(message);

				ld.dismiss();
			}

		});
		ld.show();
	}

	/**
	 * Labels are the POI names. Picking one opens it at zoom 11 through openMapLocate.
	 */
	public void showSelectCityDialog(final List<POI> poilist, String title,
			int which) {

		int size = poilist.size();
		String[] SELECT_ACTION = new String[size];
		for (int x = 0; x < size; x++) {
			SELECT_ACTION[x] = poilist.get(x).getmName();
		}

		final ListDialog ld = new ListDialog(map_activity);
		ld.setDlgTitle(title);

		ListAdapter la = new ArrayAdapter<String>(map_activity,
				R.layout.list_dialog_item_1, SELECT_ACTION);
		ld.setAdapter(la);
		ld.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				POI poi = poilist.get(position);
				openMapLocate(poi.mPoint, poi.getmName());

				ld.dismiss();
			}

		});
		ld.show();
	}

	public void connectFail() {
	}
	
	public void setBaseDialog(SearchBaseDialog base){
		searchBaseDialog = base;
	}

	/**
	 * The base dialog is kept only when it already shows the list view. The old list view is
	 * removed before showing it again, so it is rebuilt from the current result.
	 */
	public void showPoiInList() {
		if (searchBaseDialog != null && !"SHOW_SEARCH_LIST_VIEW".equals(searchBaseDialog.GetViewDlgType())) {
			searchBaseDialog.dismissViewDlg();
		}
		
		map_activity.search_manager.removeDlg("SHOW_SEARCH_LIST_VIEW");
		map_activity.search_manager.showView("SHOW_SEARCH_LIST_VIEW", new Intent(), true);
	}

	public void showPoiInMap() {
		if (searchBaseDialog != null) {
			searchBaseDialog.dismissViewDlg();
		}
		map_activity.search_manager.showView("SHOW_SEARCH_TO_MAP", null, true);
	}

	public void showDialog(int title, int msg) {
		new CustomDialog(map_activity).setDlgTitle(title).setMsg(msg)
				.setPositiveButton(R.string.alert_button_confirm, null).show();
	}

	
	/**
	 * Closes every dialog and view, then reloads the map state through the activity.
	 */
	public void goToRootMap() {
		map_activity.clearAllDialogs();
		map_activity.clearAllViews();
		map_activity.loadMapState();
	}



	/**
	 * The handlers read this field when a message arrives, so later replies use the object set
	 * here.
	 */
	public void setPOIResult(PositionSearchResult poiResult) {
		position_search_result = poiResult;
	}
	
	
	public PositionSearchResult getPOIResult(){
		return position_search_result;
	}
	
	/**
	 * Requires a non-null result. It is called first by both startKeyWordSearch and
	 * startCategoryNetWork.
	 */
	public void resetResult(){
		position_search_result.reset();
	}


}
